package com.drarara.commons.sql;

import com.drarara.commons.sql.exception.SQLCoreException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Read access to the current row of a JDBC result set, with unchecked exceptions.
 */
public class SQLResultSet {

    final ResultSet mResultSet;

    SQLResultSet(ResultSet pResultSet) {
        mResultSet = pResultSet;
    }

    public Object getObject(String pColumnName) {
        try {
            return mResultSet.getObject(pColumnName);
        } catch (SQLException e) {
            throw new SQLCoreException("Cannot read column " + pColumnName, e);
        }
    }
}
