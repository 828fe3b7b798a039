/*
 * Ready-made StAX event filters: shared constants that accept by event type or accept every event,
 * and a factory for filters that pick out a start element by its local name.
 */
package com.drarara.commons.util.xml;

import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.events.XMLEvent;

public abstract class EventFilters  {
	public static final EventFilter START_OR_END_ELEMENT = new EventTypeFilter(new int[]{XMLStreamConstants.START_ELEMENT, XMLStreamConstants.END_ELEMENT});
	
	public static final EventFilter MATCH_ALL = new MatchAll();
	public static final EventFilter START_ELEMENT = new EventTypeFilter(new int[]{XMLStreamConstants.START_ELEMENT});

	
	
	private static class MatchAll implements EventFilter {
		@Override
		public boolean accept(XMLEvent pEvent) {
			return true;
		}
	}
	
	
	
	/**
	 * Only the local part of the name is compared, so a matching start element is accepted in any
	 * namespace or with any prefix, and every other event type is rejected.
	 */
	public static EventFilter startElement(final String pElementNameLocalPart) {
		return new EventFilter() {
			@Override
			public boolean accept(final XMLEvent pEvent) {
				if (pEvent.isStartElement() && pEvent.asStartElement().getName().getLocalPart().equals(pElementNameLocalPart)) {
					return true;
				} else {
					return false;
				}
			}
		};
	}

}
