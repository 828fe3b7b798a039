/*
 * Accepts an event when its type code appears in the array given at construction, found by a
 * linear scan; an empty array rejects every event.
 */
package com.drarara.commons.util.xml;

import javax.xml.stream.EventFilter;
import javax.xml.stream.events.XMLEvent;

public class EventTypeFilter implements EventFilter {
	private int[] mEventTypes;
	
	public EventTypeFilter(final int[] pMatchingEventTypes) {
		mEventTypes = pMatchingEventTypes;
	}
	
	@Override
	public boolean accept(XMLEvent pEvent) {
		return isMatching(pEvent.getEventType());
	}
	
	private boolean isMatching(final int pType) {
		for (int i = 0; i < mEventTypes.length; i++) {
			if (pType == mEventTypes[i]) {
				return true;
			}
		}
		return false;
	}
}
