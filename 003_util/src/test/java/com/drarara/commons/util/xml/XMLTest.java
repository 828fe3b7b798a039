/*
 * Checks the XML helpers: XSD and Base64 conversions, including round trips, and a StAX walk that
 * filters events, skips a subtree, reads text and peeks without consuming. It also checks that a
 * reader refuses input with no declared encoding. Last, it tests a map-backed namespace context
 * used by XPath and a byte-array data source that can be read more than once.
 */
package com.drarara.commons.util.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarara.commons.util.activation.ByteArrayDataSource;
import com.drarara.commons.util.conversion.XMLConversionUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class XMLTest {

    @Test
    void conversions() {
        TimeZone zone = TimeZone.getDefault();
        // XSD date-time output follows the default zone, so it is pinned to UTC for the Z form and
        // restored afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-01T00:00:01Z", XMLConversionUtils.convertToXSDDateTime(new Date(1000)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 01:00:01 at +01:00 is one second past the epoch, so the offset is applied when parsing.
        assertEquals(new Date(1000), XMLConversionUtils.convertFromXSDDateTime("1970-01-01T01:00:01+01:00"));
        assertEquals("aGVsbG8=", XMLConversionUtils.convertToBase64("hello".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), XMLConversionUtils.convertFromXSDBase64("aGVsbG8="));
        // A single byte encodes to two characters plus two padding signs, and decoding drops the
        // padding.
        assertArrayEquals(new byte[] {'a'}, XMLConversionUtils.convertFromXSDBase64("YQ=="));
        assertEquals(LocalDate.of(2024, 2, 29), XMLConversionUtils.convertFromXSDDate(XMLConversionUtils.convertToXSDDate(LocalDate.of(2024, 2, 29))));
        assertEquals(true, XMLConversionUtils.convertFromXSDBoolean(XMLConversionUtils.convertToXSDBoolean(true)));
    }

    @Test
    void staxHelpers() throws Exception {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><skip><a>1</a></skip><name>Bob &amp; co</name></root>";
        // The declaration names UTF-8, which this reader requires; the assertThrows case below
        // drops the encoding attribute and fails.
        XMLEventReader reader = XMLUtils.createXMLEventReaderAssertDeclaredEncoding(factory,
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        XMLUtils.assertStartElement(XMLUtils.nextEvent(reader, EventFilters.START_ELEMENT, false), "root");
        XMLUtils.assertStartElement(XMLUtils.nextEvent(reader, EventFilters.START_ELEMENT, false), "skip");
        // Consumes the rest of the skip subtree, including its nested a element, so the next
        // start-element search lands on name and not on a.
        XMLUtils.consumeAllSubElements(reader);
        XMLUtils.assertStartElement(XMLUtils.nextEvent(reader, EventFilters.startElement("name"), false), "name");
        // The entity is decoded, and reading the text also consumes name's end tag.
        assertEquals("Bob & co", XMLUtils.getElementText(reader));
        // Peeks without consuming and finds root's end tag, because getElementText has already
        // moved past name.
        XMLUtils.assertEndElement(XMLUtils.peekNextStartOrEndElement(reader), "root");

        assertThrows(XMLStreamException.class, () -> XMLUtils.createXMLEventReaderAssertDeclaredEncoding(factory,
                new ByteArrayInputStream("<?xml version=\"1.0\"?><a/>".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void namespacesAndDataSource() throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Only prefix m is mapped to urn:m, while the document uses x. The match works because
        // XPath compares namespace URIs, not prefixes.
        xpath.setNamespaceContext(new MapNamespaceContext(Map.of("m", "urn:m")));
        // A namespace-aware builder is used so the elements carry urn:m for the XPath to match.
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new InputSource(new java.io.StringReader("<x:a xmlns:x=\"urn:m\"><x:b>v</x:b></x:a>")));
        assertEquals("v", xpath.evaluate("/m:a/m:b", doc));
        // The reverse lookup maps the URI back to its prefix.
        assertEquals("m", new MapNamespaceContext(Map.of("m", "urn:m")).getPrefix("urn:m"));

        ByteArrayDataSource source = new ByteArrayDataSource(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, source.getInputStream().readAllBytes());
        // A second read returns the same bytes, so each getInputStream call starts a fresh stream
        // over the array.
        assertArrayEquals(new byte[] {1, 2, 3}, source.getInputStream().readAllBytes());
    }
}
