/*
 * Turns SQL with :NAME placeholders into a JDBC PreparedStatement and binds values to it by name.
 * The constructor runs parse, which replaces each placeholder with ? and records its name per
 * position in mParamNames, then prepares the result. setParamValue fills two maps keyed by name;
 * executeUpdate and queryList call bind to copy them to positions. SQLExceptions come back as
 * SQLCoreException with the SQL appended, and only close releases the statement.
 */
package com.drarara.commons.sql;

import com.drarara.commons.sql.exception.SQLCoreException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A prepared statement whose SQL names its parameters as {@code :NAME}. A name may stand more than
 * once: its value is bound at every place. Quoted literals, quoted identifiers and {@code ::} casts
 * hold no parameters.
 */
public class SQLStmt {

    private final String mSQL;
    /** Parameter names in the order of the statement's positions. */
    private final List<String> mParamNames = new ArrayList<>();
    private final Map<String, Object> mValues = new HashMap<>();
    private final Map<String, Integer> mJdbcTypes = new HashMap<>();
    private final PreparedStatement mStatement;

    public SQLStmt(Connection pConnection, String pSQL) {
        mSQL = pSQL;
        try {
            mStatement = pConnection.prepareStatement(parse(pSQL));
        } catch (SQLException e) {
            throw error(e);
        }
    }

    private String parse(String pSQL) {
        StringBuilder sb = new StringBuilder(pSQL.length());
        int i = 0;
        int n = pSQL.length();
        while (i < n) {
            char c = pSQL.charAt(i);
            // Copies a quoted run through the next matching quote, so ':x' inside stays text; a
            // doubled quote simply opens the next run, and an unclosed quote copies to the end.
            if (c == '\'' || c == '"') {
                int end = pSQL.indexOf(c, i + 1);
                end = end < 0 ? n : end + 1;
                sb.append(pSQL, i, end);
                i = end;
            } else if (c == ':' && i + 1 < n && pSQL.charAt(i + 1) == ':') {
                // Both colons are copied and skipped together, so a cast like a::text is not taken
                // as a parameter.
                sb.append("::");
                i += 2;
            } else if (c == ':' && i + 1 < n && (Character.isLetter(pSQL.charAt(i + 1)) || pSQL.charAt(i + 1) == '_')) {
                // A name starts with a letter or underscore and continues over letters, digits and
                // underscores; 'A = :id or B = :id' becomes 'A = ? or B = ?' with names [id, id].
                int end = i + 1;
                while (end < n && (Character.isLetterOrDigit(pSQL.charAt(end)) || pSQL.charAt(end) == '_')) {
                    end++;
                }
                mParamNames.add(pSQL.substring(i + 1, end));
                sb.append('?');
                i = end;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    public void setParamValue(String pName, Object pValue) {
        setParamValue(pName, pValue, 0);
    }

    /**
     * @param pJdbcType a {@link Types} constant, or 0 to let the driver choose.
     */
    public void setParamValue(String pName, Object pValue, int pJdbcType) {
        // Unknown names fail at once; a later call replaces the earlier value and type, and values
        // stay set for later executions.
        if (!mParamNames.contains(pName)) {
            throw new SQLCoreException("No parameter :" + pName + " in " + mSQL);
        }
        mValues.put(pName, pValue);
        mJdbcTypes.put(pName, pJdbcType);
    }

    public void setFetchSize(int pRows) {
        try {
            mStatement.setFetchSize(pRows);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public int executeUpdate() {
        try {
            bind();
            return mStatement.executeUpdate();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public <T> List<T> queryList(ISQLRowMapper<T> pRowMapper) {
        try {
            bind();
            List<T> rows = new ArrayList<>();
            try (ResultSet rs = mStatement.executeQuery()) {
                // One wrapper serves every row and reads whichever row rs.next() moved to, so a
                // mapper must not keep it past its call.
                SQLResultSet sqlResultSet = new SQLResultSet(rs);
                while (rs.next()) {
                    rows.add(pRowMapper.mapRow(sqlResultSet));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public void close() {
        try {
            mStatement.close();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    private void bind() throws SQLException {
        for (int i = 0; i < mParamNames.size(); i++) {
            String name = mParamNames.get(i);
            // Each position needs a value, so an unset name stops the run before execution; this
            // unchecked exception passes the SQLException handlers unchanged.
            if (!mValues.containsKey(name)) {
                throw new SQLCoreException("No value bound for parameter :" + name + " in " + mSQL);
            }
            Object value = mValues.get(name);
            // Never null here: setParamValue always stores a type together with the value, 0
            // meaning none.
            int jdbcType = mJdbcTypes.get(name);
            if (value instanceof java.util.Date && !(value instanceof Timestamp || value instanceof java.sql.Date
                    || value instanceof java.sql.Time)) {
                // Drivers take the java.sql date types, not java.util.Date.
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            if (value == null) {
                // JDBC positions count from 1; a null with type 0 is bound as Types.NULL.
                mStatement.setNull(i + 1, jdbcType != 0 ? jdbcType : Types.NULL);
            } else if (jdbcType != 0) {
                mStatement.setObject(i + 1, value, jdbcType);
            } else {
                mStatement.setObject(i + 1, value);
            }
        }
    }

    private SQLCoreException error(SQLException pCause) {
        return new SQLCoreException(pCause.getMessage() + "\nSQL: " + mSQL, pCause);
    }
}
