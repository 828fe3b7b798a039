/*
 * Helpers for pull-parsing XML with StAX event readers: opening a reader that demands a declared
 * encoding, advancing until an event matches a filter, skipping an element's whole subtree,
 * checking a start or end element's local name, and reading an element's text. Methods that peek
 * leave the event they find in the reader, so the next read returns it; the others consume events
 * as they go.
 */
package com.drarara.commons.util.xml;

import java.io.InputStream;

import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.EntityReference;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public abstract class XMLUtils {
	public static final String VERSION = "1.0";
	
	/**
	 * Creates an XMLEventReader asserting the encoding is declared in the XML document<br>
	 * This is to avoid erroneous default encoding management.
	 */
	public static XMLEventReader createXMLEventReaderAssertDeclaredEncoding(final XMLInputFactory pXMLInputFactory, final InputStream pInputStream) throws XMLStreamException {
		// The stream reader is created first so the encoding from the XML declaration can be
		// checked before any event is read; the event reader then wraps that same stream reader.
		final XMLStreamReader streamReader = pXMLInputFactory.createXMLStreamReader(pInputStream);
		
		// A null here means the declaration names no encoding, so the input is rejected rather
		// than decoded with a default.
		if (streamReader.getCharacterEncodingScheme() == null) {
			throw new XMLStreamException("No encoding specified in xml declaration");
		}
		
        return pXMLInputFactory.createXMLEventReader(streamReader);
	}
	
	/**
	 * Return the current event or move to next one according to select condition
	 */
	public static XMLEvent nextEvent(final XMLEventReader pReader, final EventFilter pSelectCondition, final EventFilter pSkippableEvents, final boolean pPeek) throws XMLStreamException {
		// With pPeek true a matching event stays in the reader and skipped events are consumed one
		// by one; with pPeek false every examined event, the match included, is consumed. Example:
		// select START_ELEMENT, skip MATCH_ALL, input whitespace then <a>: the whitespace is
		// dropped and <a> is returned. An event that neither filter accepts, or the end of events,
		// throws.
		while (pReader.hasNext()) {
			// Look for the event that will match condition
			XMLEvent currentEvent = null;
			if (pPeek) {
				currentEvent = pReader.peek();
			} else {
				currentEvent = pReader.nextEvent();
			}
						
			if (pSelectCondition.accept(currentEvent)) {
				return currentEvent;
			} else if (pSkippableEvents.accept(currentEvent)) {
				// Skip event
				if (pPeek) {
					// In peek mode the skipped event was only looked at, so without consuming it
					// here the loop would peek it forever.
					pReader.nextEvent();
				}
			} else {
				throw new XMLStreamException("Unskippable event "+currentEvent+" reached before finding an event matching the select condition");
			}
		}
		throw new XMLStreamException("End of document reached before finding an event matching the select condition");
	}
	
	/**
	 * Every non-matching event counts as skippable, so this throws only when the events run out.
	 */
	public static XMLEvent nextEvent(final XMLEventReader pReader, final EventFilter pSelectCondition, final boolean pPeek) throws XMLStreamException {
		return nextEvent(pReader, pSelectCondition, EventFilters.MATCH_ALL, pPeek);
	}
	
	/**
	 * Consumes the current {@link XMLEventReader} until the {@link javax.xml.stream.XMLStreamConstants#END_ELEMENT} of the current {@link javax.xml.stream.XMLStreamConstants#START_ELEMENT} is reached
	 */
	public static void consumeAllSubElements(XMLEventReader pReader) throws XMLStreamException {
		// Expects the reader just past a start element; nbElement counts nested elements still
		// open. Example after <a>: <b> raises it to 1, </b> lowers it to 0, and </a> at 0 is
		// consumed and ends the call.
		int nbElement = 0;
		XMLEvent nextEvent;
		while (true) {
			nextEvent = pReader.nextEvent();
			if (nextEvent.isStartElement()) {
				nbElement++;
			}
			
			if (nextEvent.isEndElement()) {
				if (nbElement > 0) {
					nbElement--;
				} else {
					return;
				}
			}
		}
	}
	
	/**
	 * Move in XMLEventReader to next {@link javax.xml.stream.XMLStreamConstants#START_ELEMENT} or {@link javax.xml.stream.XMLStreamConstants#END_ELEMENT}
	 */
	public static XMLEvent peekNextStartOrEndElement(final XMLEventReader pReader) throws XMLStreamException {
		XMLEvent event;
		while (true) {
			// Events before the target are consumed, but the start or end element found is only
			// peeked, so it stays next.
			event = pReader.peek();
			if (event.isStartElement()) {
				return event;
			} else if (event.isEndElement()) {
				return event;
			} else {
				pReader.nextEvent();
				continue;
			}
		}
	}
	
	/**
	 * Move in XMLEventReader to next {@link javax.xml.stream.XMLStreamConstants#START_ELEMENT}
	 */
	public static XMLEvent peekNextStartElement(final XMLEventReader pReader) throws XMLStreamException {
		XMLEvent event;
		while (true) {
			event = pReader.peek();
			// peek gives null once no events remain, which ends the search with an exception.
			if (event == null) {
				throw new XMLStreamException("No further start element");
			} else if (event.isStartElement()) {
				return event;
			} else {
				pReader.nextEvent();
				continue;
			}
		}
	}
	
	public static StartElement assertStartElement(final XMLEvent pNextEvent, final String pElementLocalName) {
		if (pNextEvent.isStartElement() && pNextEvent.asStartElement().getName().getLocalPart().equals(pElementLocalName)) {
			return pNextEvent.asStartElement();
		} else {
			throw new RuntimeException("Expecting "+pElementLocalName +" start element but found"+pNextEvent );
		}
	}
	
	public static EndElement assertEndElement(final XMLEvent pNextEvent, final String pElementLocalName) {
		if (pNextEvent.isEndElement() && pNextEvent.asEndElement().getName().getLocalPart().equals(pElementLocalName)) {
			return pNextEvent.asEndElement();
		} else {
			throw new RuntimeException("Expecting "+pElementLocalName +" end element but found"+pNextEvent );
		}
	}
	
	public static String getElementText(final XMLEventReader pReader) throws XMLStreamException {
		final StringBuilder builder = new StringBuilder();
		// Joins character data and entity replacement text up to the enclosing end element, which
		// is consumed; a nested start element throws and stays unconsumed because it was only
		// peeked.
		while (pReader.hasNext()) {
			final XMLEvent e = pReader.peek();
			if(e.isStartElement())
				throw new XMLStreamException("Unexpected START_ELEMENT event");
			if(e.isCharacters()) 
				builder.append(((Characters)e).getData());
			if(e.isEntityReference()) 
				builder.append(((EntityReference)e).getDeclaration().getReplacementText());
			if(e.isEndElement()) {
				pReader.nextEvent();
				return builder.toString();
			}
			pReader.nextEvent();
		}
		throw new XMLStreamException("Unexpected end of Document");
	}
}
