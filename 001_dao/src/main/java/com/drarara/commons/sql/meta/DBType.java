package com.drarara.commons.sql.meta;

/**
 * The databases this library supports, each with its SQL dialect.
 */
public enum DBType {
    ORACLE("Oracle", SQLDialect.ORACLE),
    POSTGRESQL("PostgreSQL", SQLDialect.POSTGRESQL),
    SQLSERVER("Microsoft SQL Server", SQLDialect.SQLSERVER),
    SNOWFLAKE("Snowflake", SQLDialect.SNOWFLAKE);

    private final String productName;
    private final SQLDialect dialect;

    DBType(String pProductName, SQLDialect pDialect) {
        productName = pProductName;
        dialect = pDialect;
    }

    public SQLDialect getDialect() {
        return dialect;
    }

    /**
     * The type whose product name is the given JDBC database product name, or null.
     */
    static DBType fromProductName(String pProductName) {
        for (DBType type : values()) {
            if (type.productName.equalsIgnoreCase(pProductName)) {
                return type;
            }
        }
        return null;
    }
}
