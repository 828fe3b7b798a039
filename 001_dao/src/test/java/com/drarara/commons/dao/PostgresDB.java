package com.drarara.commons.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connections to the PostgreSQL test database that .ci/postgres sets up; the system properties
 * db.url, db.user and db.password point elsewhere.
 */
public final class PostgresDB {

    private PostgresDB() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/drarara"),
                System.getProperty("db.user", "drarara"), System.getProperty("db.password", "drarara"));
    }

    public static void execute(Connection connection, String... statements) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
