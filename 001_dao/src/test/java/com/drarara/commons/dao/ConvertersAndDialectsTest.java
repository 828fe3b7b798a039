/*
 * Exercises the SQL conversion layer and the per-database dialects without a database. Converters
 * are checked directly in both directions. The converter registry is checked through a property
 * mapping taken from the annotated Person bean. AdaptedDAOModel is checked for the converter and
 * JDBC type it picks for each DBType, and SQLDialect for the exact pagination and interval SQL it
 * writes. Tests share no state; each builds its own model or converter.
 */
package com.drarara.commons.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.dao.impl.ConverterRegistry;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.dao.metadata.annot.AnnotationDAOModelFactory;
import com.drarara.commons.dao.metadata.impl.AdaptedDAOModel;
import com.drarara.commons.sql.conversion.BigDecimal2LongConverter;
import com.drarara.commons.sql.conversion.Blob2ByteArrayConverter;
import com.drarara.commons.sql.conversion.ByteArray2UUIDConverter;
import com.drarara.commons.sql.conversion.Clob2StringConverter;
import com.drarara.commons.sql.conversion.String2UUIDConverter;
import com.drarara.commons.sql.conversion.Varchar2BooleanConverter;
import com.drarara.commons.sql.exception.SQLCoreException;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.sql.meta.SQLDialect;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.UUID;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

class ConvertersAndDialectsTest {

    @Test
    void convertersWorkBothWays() throws Exception {
        // The second argument to convertFromDB is the Java type wanted back, here Long;
        // convertToDB gives the BigDecimal form of the same value.
        assertEquals(42L, new BigDecimal2LongConverter().convertFromDB(new BigDecimal("42"), Long.class));
        assertEquals(new BigDecimal("42"), new BigDecimal2LongConverter().convertToDB(42L));

        UUID uid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        // The UUID is stored as raw bytes. The byte written first in the string, 0x00, lands at
        // index 0 and the last, 0xff, at index 15, so the most significant half comes first in 16
        // bytes.
        byte[] bytes = (byte[]) new ByteArray2UUIDConverter().convertToDB(uid);
        assertEquals(0x00, bytes[0]);
        assertEquals((byte) 0xff, bytes[15]);
        assertEquals(uid, new ByteArray2UUIDConverter().convertFromDB(bytes, UUID.class));
        assertEquals(uid.toString(), new String2UUIDConverter().convertToDB(uid));
        assertEquals(uid, new String2UUIDConverter().convertFromDB(uid.toString(), UUID.class));

        // Booleans are stored in a VARCHAR as "Y" or "N" and read back from the same letters.
        assertEquals("Y", new Varchar2BooleanConverter().convertToDB(true));
        assertEquals("N", new Varchar2BooleanConverter().convertToDB(false));
        assertEquals(true, new Varchar2BooleanConverter().convertFromDB("Y", Boolean.class));
        assertEquals(false, new Varchar2BooleanConverter().convertFromDB("N", Boolean.class));

        // SerialBlob and SerialClob give real java.sql.Blob and Clob values without a connection,
        // so the LOB converters can be run in memory.
        assertArrayEquals(new byte[] {7}, (byte[]) new Blob2ByteArrayConverter().convertFromDB(new SerialBlob(new byte[] {7}), byte[].class));
        assertEquals("text", new Clob2StringConverter().convertFromDB(new SerialClob("text".toCharArray()), String.class));
        // A null database value converts to null rather than failing.
        assertNull(new String2UUIDConverter().convertFromDB(null, UUID.class));
    }

    @Test
    void registryReportsAFailedConversion() {
        IDAOPropertyMapping uid = new AnnotationDAOModelFactory().createDAOModel(Beans.Person.class)
                .getClassMapping(Beans.Person.class.getName()).getPropertyMapping("uid");
        // The registry finds uid's converter from the mapping and feeds it 3 bytes instead of the
        // 16 shown above. The failure comes back as SQLCoreException whose message names
        // ByteArray2UUIDConverter, so the failing converter can be found from the error alone.
        SQLCoreException e = assertThrows(SQLCoreException.class,
                () -> new ConverterRegistry().convertFromDB(uid, new byte[3]));
        assertTrue(e.getMessage().contains(ByteArray2UUIDConverter.class.getName()), e.getMessage());
    }

    @Test
    void convertersAndJdbcTypesAreAdaptedPerDatabase() {
        IDAOModel model = new AnnotationDAOModelFactory().createDAOModel(Beans.Person.class);
        String person = Beans.Person.class.getName();
        // The same annotated model is adapted for three databases: uid is stored as bytes on
        // Oracle, gets no converter on PostgreSQL and is stored as a string on SQL Server.
        IDAOPropertyMapping oracleUid = new AdaptedDAOModel(model, DBType.ORACLE).getClassMapping(person).getPropertyMapping("uid");
        IDAOPropertyMapping pgUid = new AdaptedDAOModel(model, DBType.POSTGRESQL).getClassMapping(person).getPropertyMapping("uid");
        IDAOPropertyMapping sqlServerUid = new AdaptedDAOModel(model, DBType.SQLSERVER).getClassMapping(person).getPropertyMapping("uid");
        assertEquals(ByteArray2UUIDConverter.class.getName(), oracleUid.getConverterClassName());
        assertNull(pgUid.getConverterClassName());
        assertEquals(String2UUIDConverter.class.getName(), sqlServerUid.getConverterClassName());
        // id needs BigDecimal2LongConverter on PostgreSQL but no converter on Snowflake.
        assertEquals(BigDecimal2LongConverter.class.getName(),
                new AdaptedDAOModel(model, DBType.POSTGRESQL).getClassMapping(person).getPropertyMapping("id").getConverterClassName());
        assertNull(new AdaptedDAOModel(model, DBType.SNOWFLAKE).getClassMapping(person).getPropertyMapping("id").getConverterClassName());
        // photo is given Types.VARBINARY on SQL Server and is left at 0 on Oracle.
        assertEquals(Types.VARBINARY,
                new AdaptedDAOModel(model, DBType.SQLSERVER).getClassMapping(person).getPropertyMapping("photo").getJdbcPropertyType());
        assertEquals(0, new AdaptedDAOModel(model, DBType.ORACLE).getClassMapping(person).getPropertyMapping("photo").getJdbcPropertyType());
    }

    @Test
    void dialectsWriteTheirOwnSQL() {
        // The parameter names "O" (offset) and "L" (limit) are written as :O and :L on a new line
        // after the query.
        assertEquals("select 1\noffset :O rows fetch next :L rows only", SQLDialect.ORACLE.appendPagination("select 1", "O", "L"));
        // SQL Server needs an ORDER BY before OFFSET, so the dialect adds "order by (select null)"
        // when the query has none and keeps an existing one, as the next assertion shows.
        assertEquals("select 1\norder by (select null)\noffset :O rows fetch next :L rows only",
                SQLDialect.SQLSERVER.appendPagination("select 1", "O", "L"));
        assertEquals("select 1\norder by X\noffset :O rows fetch next :L rows only",
                SQLDialect.SQLSERVER.appendPagination("select 1\norder by X", "O", "L"));
        // Snowflake writes limit before offset.
        assertEquals("select 1\nlimit :L offset :O", SQLDialect.SNOWFLAKE.appendPagination("select 1", "O", "L"));

        // The arguments are seconds and milliseconds. For Oracle, 61 s and 5 ms become 61.005
        // seconds. SQL Server and Snowflake nest two DATEADD calls instead: "-" turns into
        // negative amounts and "+" into amounts with no sign.
        assertEquals("(SYSTIMESTAMP - NUMTODSINTERVAL(61.005, 'SECOND'))",
                SQLDialect.ORACLE.getInterval(SQLDialect.ORACLE.currentTimestampFunction(), "-", 61, 5));
        assertEquals("DATEADD(millisecond, -500, DATEADD(second, -2, CURRENT_TIMESTAMP))",
                SQLDialect.SQLSERVER.getInterval(SQLDialect.SQLSERVER.currentTimestampFunction(), "-", 2, 500));
        assertEquals("DATEADD(millisecond, 500, DATEADD(second, 2, CURRENT_TIMESTAMP()))",
                SQLDialect.SNOWFLAKE.getInterval(SQLDialect.SNOWFLAKE.currentTimestampFunction(), "+", 2, 500));
        // Each DBType returns its dialect.
        assertEquals(SQLDialect.SQLSERVER, DBType.SQLSERVER.getDialect());
    }
}
