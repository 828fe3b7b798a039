/*
 * Round-trips tables through the CSV writer and readers: CSVTableWriter output is compared byte
 * for byte and read back with CSVReader, FormulaInjectionCellProcessor modes are checked, and
 * CSVReader, ReadAheadBuffer and CSVTableReader run on small inline inputs, malformed ones
 * included. The tests share no state except a system property, which formulaInjectionModes clears
 * again.
 */
package com.drarara.commons.util.tableexp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.tableexp.csv.CSVConfig;
import com.drarara.commons.util.tableexp.csv.CSVReader;
import com.drarara.commons.util.tableexp.csv.CSVTableReader;
import com.drarara.commons.util.tableexp.csv.CSVTableWriter;
import com.drarara.commons.util.tableexp.csv.FormulaInjectionCellProcessor;
import com.drarara.commons.util.tableexp.csv.MalformedCSVRowException;
import com.drarara.commons.util.tableexp.csv.ReadAheadBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CSVTest {

    @Test
    void writesAndReadsBackATable() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CSVTableWriter writer = new CSVTableWriter(out, StandardCharsets.UTF_8);
        writer.initMetaData(new TableMetaData("name", "note"));
        writer.writeHeader();
        writer.writeRow(new Object[] {"a;b", "=1+1"});
        writer.writeRow(new Object[] {"say \"hi\"", null});
        writer.writeFooter();
        byte[] bytes = out.toByteArray();
        // The writer given a charset puts a three-byte prefix before the header; it is checked and
        // skipped before the text is compared.
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, java.util.Arrays.copyOf(bytes, 3));
        String text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        // Worked example: "a;b" contains the separator and gets quoted, "=1+1" gets a leading
        // apostrophe, quotes inside a cell are doubled within surrounding quotes, and null becomes
        // an empty cell.
        assertEquals("name;note\n\"a;b\";'=1+1\n\"say \"\"hi\"\"\";\n", text);

        CSVReader reader = new CSVReader(new StringReader(text), CSVConfig.SEMICOLON_SV);
        assertArrayEquals(new String[] {"name", "note"}, reader.readRow());
        // Reading with SEMICOLON_SV removes the apostrophe again and turns the empty cell into "".
        assertArrayEquals(new String[] {"a;b", "=1+1"}, reader.readRow());
        assertArrayEquals(new String[] {"say \"hi\"", ""}, reader.readRow());
        assertFalse(reader.hasNext());
        assertEquals("=1+1", FormulaInjectionCellProcessor.create().decode("'=1+1"));
    }

    @Test
    void formulaInjectionModes() {
        assertEquals("=cmd", FormulaInjectionCellProcessor.create(FormulaInjectionCellProcessor.Mode.NONE).encode("=cmd"));
        // The default mode leaves a number like -12.5 alone but prefixes -A1; decoding keeps the
        // apostrophe of 'abc, whose rest would not have needed one.
        assertEquals("-12.5", FormulaInjectionCellProcessor.create().encode("-12.5"));
        assertEquals("'-A1", FormulaInjectionCellProcessor.create().encode("-A1"));
        assertEquals("'abc", FormulaInjectionCellProcessor.create().decode("'abc"));
        // STRICT, set around the writer's creation and use, turns the formula cell into an error;
        // the finally block clears the property so it cannot reach other tests.
        System.setProperty("xdm.csv.formulaInjectionProtection", "STRICT");
        try {
            CSVTableWriter strict = new CSVTableWriter(new StringWriter());
            strict.initMetaData(new TableMetaData("a"));
            assertThrows(IllegalArgumentException.class, () -> strict.writeRow(new Object[] {"=cmd"}));
        } finally {
            System.clearProperty("xdm.csv.formulaInjectionProtection");
        }
    }

    @Test
    void readerConfigsAndMalformedInput() {
        // CSV config: comma separator, a quoted comma inside a cell, CRLF line ends, and a last
        // line read without a trailing newline.
        CSVReader csv = new CSVReader(new StringReader("a,\"b,c\"\r\nd,e"), CSVConfig.CSV);
        assertArrayEquals(new String[] {"a", "b,c"}, csv.readRow());
        assertArrayEquals(new String[] {"d", "e"}, csv.readRow());
        assertEquals(2, csv.getColumnCount());

        CSVReader tsv = new CSVReader(new ByteArrayInputStream("x\ty\n1\t2\n".getBytes(StandardCharsets.UTF_8)), "UTF-8", CSVConfig.TSV);
        // Both lines count as rows; the first line is not treated as a header.
        assertEquals(2, tsv.computeNbRows());

        // The one-argument constructor splits on semicolons; the first row fixes three columns, so
        // the two-cell second row fails, and its row number and physical line index are both 1,
        // counting from 0.
        CSVReader incomplete = new CSVReader(new StringReader("a;b;c\nd;e\n"));
        incomplete.readRow();
        MalformedCSVRowException e = assertThrows(MalformedCSVRowException.class, incomplete::readRow);
        assertTrue(e.getMessage().startsWith("Row 1 is incomplete"), e.getMessage());
        assertEquals(1, e.getPosition().getPhysicalLineIndex());

        CSVReader wide = new CSVReader(new StringReader("a;b\nc;d;e\n"));
        wide.readRow();
        // A row with more cells than the first is rejected as well.
        assertThrows(MalformedCSVRowException.class, wide::readRow);
    }

    @Test
    void readAheadBufferReadsUntilATokenOrTheEnd() {
        StringReader source = new StringReader("one\r\ntwo");
        ReadAheadBuffer buffer = new ReadAheadBuffer(16) {
            @Override
            protected int abstractReadFromSource(CharBuffer pBuffer) throws IOException {
                return source.read(pBuffer);
            }
        };
        ReadAheadBuffer.FindTokensCondition newline = new ReadAheadBuffer.FindTokensCondition("\r\n", "\n");
        StringBuilder line = new StringBuilder();
        // The returned 0 and the two characters consumed afterwards fit the first token, \r\n,
        // which the read leaves in the buffer.
        assertEquals(0, buffer.readUntilCondition(line, newline));
        assertEquals("one", line.toString());
        buffer.consume(2);
        line.setLength(0);
        // The end of input ends the second line without any token.
        buffer.readUntilCondition(line, newline);
        assertEquals("two", line.toString());
    }

    @Test
    void tableReaderReadsTheOlderWay() {
        CSVTableReader reader = new CSVTableReader(new StringReader("h1;h2\n1;\"x;y\"\n"));
        assertArrayEquals(new Object[] {"h1", "h2"}, reader.readRow());
        assertArrayEquals(new Object[] {"1", "x;y"}, reader.readRow());
        assertFalse(reader.hasNext());
    }
}
