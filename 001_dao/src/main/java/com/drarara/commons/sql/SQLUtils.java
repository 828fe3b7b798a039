package com.drarara.commons.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import com.drarara.commons.sql.exception.SQLCoreException;

/**
 * Helpers for one-off queries.
 */
public final class SQLUtils {

    private SQLUtils() {
    }

    /**
     * Runs a query and returns the first column of its first row, or null when there is no row.
     *
     * @param pSQLType the {@link Types} constant to read the value as ({@link Types#NUMERIC} or
     *            {@link Types#DECIMAL} give a BigDecimal, any other the driver's own object)
     * @param pBindings the parameter values by name, or null
     */
    public static Object querySingleValue(Connection pConnection, String pSQL, int pSQLType, Map<String, Object> pBindings) {
        SQLStmt stmt = new SQLStmt(pConnection, pSQL);
        try {
            if (pBindings != null) {
                for (Map.Entry<String, Object> entry : pBindings.entrySet()) {
                    stmt.setParamValue(entry.getKey(), entry.getValue());
                }
            }
            List<Object> values = stmt.queryList(rs -> {
                try {
                    return pSQLType == Types.NUMERIC || pSQLType == Types.DECIMAL ? rs.mResultSet.getBigDecimal(1)
                            : rs.mResultSet.getObject(1);
                } catch (SQLException e) {
                    throw new SQLCoreException("Cannot read the value of " + pSQL, e);
                }
            });
            return values.isEmpty() ? null : values.get(0);
        } finally {
            stmt.close();
        }
    }
}
