package com.drarara.commons.sql;

/**
 * Maps the current row of a result set to an object.
 */
public interface ISQLRowMapper<T> {

    T mapRow(SQLResultSet pRs);
}
