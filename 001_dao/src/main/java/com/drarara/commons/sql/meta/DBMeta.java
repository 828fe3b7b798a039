/*
 * Reads the connection's database product name once and keeps the matching DBType, whose dialect
 * getDialect exposes.
 */
package com.drarara.commons.sql.meta;

import com.drarara.commons.sql.exception.SQLCoreException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What a connection's database is, read from its metadata.
 */
public class DBMeta {

    private final DBType mDBType;

    private DBMeta(DBType pDBType) {
        mDBType = pDBType;
    }

    public static DBMeta getMeta(Connection pConnection) {
        String productName;
        try {
            // Metadata failures are rethrown unchecked.
            productName = pConnection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            throw new SQLCoreException("Cannot read the database metadata", e);
        }
        // The name must equal a known product name, ignoring case; anything else fails here, so an
        // instance never holds a null type.
        DBType type = DBType.fromProductName(productName);
        if (type == null) {
            throw new SQLCoreException("Unsupported database: " + productName);
        }
        return new DBMeta(type);
    }

    public DBType getDBType() {
        return mDBType;
    }

    public SQLDialect getDialect() {
        return mDBType.getDialect();
    }
}
