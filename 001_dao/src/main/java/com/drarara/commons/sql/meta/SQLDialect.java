/*
 * Gives each supported database its text for paging a query, reading the current time and shifting
 * a date by a duration. Paging clauses refer to offset and limit as :NAME parameters, the same
 * form SQLStmt parses, so their values are bound at run time and not written into the SQL.
 */
package com.drarara.commons.sql.meta;

/**
 * The SQL that differs from one database to another.
 */
public enum SQLDialect {

    ORACLE {
        @Override
        public String appendPagination(String pQuery, String pOffsetVariable, String pLimitVariable) {
            return pQuery + "\noffset :" + pOffsetVariable + " rows fetch next :" + pLimitVariable + " rows only";
        }

        @Override
        public String currentTimestampFunction() {
            return "SYSTIMESTAMP";
        }

        @Override
        public String getInterval(String pDate, String pOperator, long pSeconds, long pMilliseconds) {
            // With seconds 5 and milliseconds 7 this gives (d + NUMTODSINTERVAL(5.007, 'SECOND'));
            // the operator is inserted as given.
            return "(" + pDate + " " + pOperator + " NUMTODSINTERVAL(" + seconds(pSeconds, pMilliseconds) + ", 'SECOND'))";
        }
    },
    POSTGRESQL {
        @Override
        public String appendPagination(String pQuery, String pOffsetVariable, String pLimitVariable) {
            // Limit comes before offset in this form; Snowflake uses the same text.
            return pQuery + "\nlimit :" + pLimitVariable + " offset :" + pOffsetVariable;
        }

        @Override
        public String currentTimestampFunction() {
            return "current_timestamp";
        }

        @Override
        public String getInterval(String pDate, String pOperator, long pSeconds, long pMilliseconds) {
            // The same seconds text inside an interval literal, e.g. (d - interval '5.007
            // seconds').
            return "(" + pDate + " " + pOperator + " interval '" + seconds(pSeconds, pMilliseconds) + " seconds')";
        }
    },
    SQLSERVER {
        @Override
        public String appendPagination(String pQuery, String pOffsetVariable, String pLimitVariable) {
            // OFFSET ... FETCH needs an order by.
            String ordered = pQuery.contains("\norder by ") ? pQuery : pQuery + "\norder by (select null)";
            // The order-by test matches only a lowercase 'order by ' at the start of a line;
            // otherwise the appended constant ordering satisfies OFFSET without fixing any row
            // order.
            return ordered + "\noffset :" + pOffsetVariable + " rows fetch next :" + pLimitVariable + " rows only";
        }

        @Override
        public String currentTimestampFunction() {
            return "CURRENT_TIMESTAMP";
        }

        @Override
        public String getInterval(String pDate, String pOperator, long pSeconds, long pMilliseconds) {
            // SQL Server and Snowflake both use nested DATEADD calls, built in dateAdd.
            return dateAdd(pDate, pOperator, pSeconds, pMilliseconds);
        }
    },
    SNOWFLAKE {
        @Override
        public String appendPagination(String pQuery, String pOffsetVariable, String pLimitVariable) {
            return pQuery + "\nlimit :" + pLimitVariable + " offset :" + pOffsetVariable;
        }

        @Override
        public String currentTimestampFunction() {
            return "CURRENT_TIMESTAMP()";
        }

        @Override
        public String getInterval(String pDate, String pOperator, long pSeconds, long pMilliseconds) {
            return dateAdd(pDate, pOperator, pSeconds, pMilliseconds);
        }
    };

    /**
     * Wraps or extends a complete query so that it returns one page, from the row whose 0-based index
     * is bound to {@code :pOffsetVariable}, at most {@code :pLimitVariable} rows.
     */
    public abstract String appendPagination(String pQuery, String pOffsetVariable, String pLimitVariable);

    /**
     * The expression for the current date and time.
     */
    public abstract String currentTimestampFunction();

    /**
     * The expression for {@code pDate} plus or minus ({@code pOperator} "+" or "-") a duration.
     */
    public abstract String getInterval(String pDate, String pOperator, long pSeconds, long pMilliseconds);

    private static String seconds(long pSeconds, long pMilliseconds) {
        // Pads milliseconds to three digits, so 5 s and 7 ms read 5.007 and not 5.7, which would
        // mean 700 ms.
        return pSeconds + "." + String.format("%03d", pMilliseconds);
    }

    private static String dateAdd(String pDate, String pOperator, long pSeconds, long pMilliseconds) {
        // Any operator other than "-" adds; the sign goes on both parts, so ("d", "-", 5, 7) gives
        // DATEADD(millisecond, -7, DATEADD(second, -5, d)).
        String sign = "-".equals(pOperator) ? "-" : "";
        return "DATEADD(millisecond, " + sign + pMilliseconds + ", DATEADD(second, " + sign + pSeconds + ", " + pDate + "))";
    }
}
