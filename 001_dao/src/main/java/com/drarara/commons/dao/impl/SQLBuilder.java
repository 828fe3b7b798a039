package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.PageCriteria;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.sql.meta.DBMeta;
import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.function.Function;
import com.drarara.commons.util.lang.Appender;
import com.drarara.commons.util.lang.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for SQL statements. This is a helper class that does not contain any state.
 * 
 */
class SQLBuilder {

    /**
     * Variable name for the pagination limit property.
     */
    public static final String V_LIMIT = "V_LIMIT";

    /**
     * Variable name for the pagination offset property.
     */
    public static final String V_OFFSET = "V_OFFSET";

    /**
     * Builds the SQL SELECT statement for the specified mapping, filter and sort.
     * 
     * @param pDBMeta the database metadata
     * @param pClassMapping the class mapping
     * @param pSQLFilter the filter
     * @param pSQLOrderBy the sort
     * @param pPageCriteria the page boundaries
     * @return the select statement
     */
    public String getSelectSQL(DBMeta pDBMeta, IDAOClassMapping pClassMapping, SQLFilter pSQLFilter, SQLOrderBy pSQLOrderBy, PageCriteria pPageCriteria) {
        // Column names come from every property mapping, in mapping order. The row mapper reads
        // each column back by the same name.
        List<String> colNames = getColNames(pClassMapping);
        StringBuilder sb = new StringBuilder();
        // With a view SQL, the view becomes a derived table named BASE, so the filter, class
        // indicator and order by apply to its output columns. Otherwise the mapped table is
        // queried directly.
        if (pClassMapping.getViewSQL() != null) {
            sb.append("select ");
            StringUtils.appendJoin(sb, colNames, ", ", null);
            sb.append("\n");
            sb.append("from (");
            // This tab indent only affects how the logged SQL looks. The view text itself is
            // unchanged.
            sb.append(pClassMapping.getViewSQL().replaceAll("\n", "\n\t"));
            sb.append("\n) BASE");
        } else {
            sb.append("select ");
            StringUtils.appendJoin(sb, colNames, ", ", null);
            sb.append("\n");
            sb.append("from ");
            sb.append(pClassMapping.getTableName());
        }
        // A where clause is written when there is a filter, a class indicator, or both. With both
        // it reads "where <filter clause> and COL='value'".
        if (pSQLFilter != null || pClassMapping.getClassIndicatorColumnName() != null) {
            sb.append("\n");
            sb.append("where ");
            if (pSQLFilter != null) {
                sb.append(pSQLFilter.getSQLClause());
            }
            if (pClassMapping.getClassIndicatorColumnName() != null) {
                if (pSQLFilter != null) {
                    sb.append(" and ");
                }
                sb.append(pClassMapping.getClassIndicatorColumnName());
                // The class indicator is written as a quoted literal, not a bind variable, so
                // callers never bind a value for it.
                sb.append("=").append("'" + pClassMapping.getClassIndicatorValue() + "'");
            }
        }
        if (pSQLOrderBy != null) {
            sb.append("\n");
            sb.append("order by ");
            sb.append(pSQLOrderBy.getSQLClause());
        }
        String baseQuery = sb.toString();
        // The dialect wraps or extends the complete query, including its order by, using the named
        // variables V_OFFSET and V_LIMIT. Every caller that passes page criteria must bind both
        // names.
        if (pPageCriteria != null) {
            return pDBMeta.getDialect().appendPagination(baseQuery, V_OFFSET, V_LIMIT);
        } else {
            return baseQuery;
        }
    }

    /**
     * Extract the column name of the specified list.
     * 
     * @param pClassMapping the class mapping
     * @return the column names as a list
     */
    protected List<String> getColNames(IDAOClassMapping pClassMapping) {
        return ListUtil.transform(pClassMapping.getPropertyMappings(), new Function<IDAOPropertyMapping, String>() {

            @Override
            public String apply(IDAOPropertyMapping pElement) {
                return pElement.getColumnName();
            }
        });
    }

    /**
     * Append the specified column names to the specified string builder, separating them by ", ".
     * 
     * @param pStringBuilder the string builder to which the list will be appended
     * @param pColList the column names
     * @param pTablePrefix the table prefix
     */
    protected void appendColList(StringBuilder pStringBuilder, List<String> pColList, final String pTablePrefix) {
        // Each column is written as "prefix.col col". For example, prefix T and column NAME give
        // "T.NAME NAME", which aliases the column to its own name.
        StringUtils.appendJoin(pStringBuilder, pColList, ", ", new Appender<String>() {

            @Override
            public void append(Appendable pAppendable, String column) throws IOException {
                pAppendable.append(pTablePrefix).append(".")
                .append(column)
                .append(" ")
                .append(column);
            }
        });
    }

    /**
     * Builds the SQL insert statement for the specified mapping.
     * 
     * @param pClassMapping the class mapping
     * @return the insert statement
     */
    public String getInsertSQL(IDAOClassMapping pClassMapping) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ");
        sb.append(pClassMapping.getTableName());
        sb.append(" (");
        // Both lists stay in step: each insertable column at position i has its ":COLUMN"
        // placeholder at position i. The callers bind values under those column names.
        List<String> colList = new ArrayList();
        List<String> bindColList = new ArrayList();
        for (IDAOPropertyMapping pm : pClassMapping.getPropertyMappings()) {
            if (pm.isInsertable()) {
                colList.add(pm.getColumnName());
                bindColList.add(":" + pm.getColumnName());
            }
        }
        if (pClassMapping.getClassIndicatorColumnName() != null) {
            colList.add(pClassMapping.getClassIndicatorColumnName());
            // The class indicator column comes last, with its value as a literal, so it needs no
            // binding.
            bindColList.add("'" + pClassMapping.getClassIndicatorValue() + "'");
        }
        sb.append(StringUtils.join(colList, ", "));
        sb.append(") values (");
        sb.append(StringUtils.join(bindColList, ", "));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Builds the SQL update statement for the specified class mapping.
     * 
     * @param pClassMapping the class mapping
     * @param pAdditionalSQLFilter the additional filter (may be null)
     * @return the update statement
     */
    public String getUpdateSQL(IDAOClassMapping pClassMapping, SQLFilter pAdditionalSQLFilter) {
        StringBuilder sb = new StringBuilder();
        sb.append("update ");
        sb.append(pClassMapping.getTableName());
        sb.append(" set ");
        List<String> colList = new ArrayList();
        for (IDAOPropertyMapping pm : pClassMapping.getPropertyMappings()) {
            // Only updatable columns appear in the set clause, each bound to a placeholder named
            // after its column.
            if (pm.isUpdatable()) {
                colList.add(pm.getColumnName() + " = :" + pm.getColumnName());
            }
        }
        sb.append(StringUtils.join(colList, ", "));
        sb.append(" where ");
        List<String> pkColList = new ArrayList();
        for (IDAOPropertyMapping pm : pClassMapping.getPKPropertyMappings()) {
            pkColList.add(pm.getColumnName() + " = :" + pm.getColumnName());
        }
        // The where clause matches on every primary key column, joined by "and".
        sb.append(StringUtils.join(pkColList, " and "));
        if (pAdditionalSQLFilter != null) {
            // The extra filter is wrapped in parentheses so that an "or" inside it cannot widen
            // the primary key match.
            sb.append(" and (").append(pAdditionalSQLFilter.getSQLClause()).append(")");
        }
        return sb.toString();
    }

    /**
     * Builds the SQL delete statement for the specified class mapping.
     * 
     * @param pClassMapping the class mapping
     * @return the delete statement
     */
    public String getDeleteByKeySQL(IDAOClassMapping pClassMapping) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(pClassMapping.getTableName());
        sb.append(" where ");
        List<String> pkColList = new ArrayList();
        for (IDAOPropertyMapping pm : pClassMapping.getPKPropertyMappings()) {
            pkColList.add(pm.getColumnName() + " = :" + pm.getColumnName());
        }
        sb.append(StringUtils.join(pkColList, " and "));
        return sb.toString();
    }

    /**
     * Builds the SQL delete statement for the specified class mapping and filter.
     * 
     * @param pClassMapping the class mapping
     * @param pSQLFilter the filter
     * @return the delete statement
     */
    public String getDeleteByFilterSQL(IDAOClassMapping pClassMapping, SQLFilter pSQLFilter) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(pClassMapping.getTableName());
        // With a null filter there is no where clause, so every row of the table is deleted.
        if (pSQLFilter != null) {
            sb.append(" where ");
            sb.append(pSQLFilter.getSQLClause());
        }
        return sb.toString();
    }

    /**
     * Builds the count SQL statement for the specified class mapping, using the specified filter.
     * 
     * @param pDBMeta the database metadata
     * @param pClassMapping the class mapping
     * @param pSQLFilter the filter
     * @return the count statement
     */
    public String getCountSQL(DBMeta pDBMeta, IDAOClassMapping pClassMapping, SQLFilter pSQLFilter) {
        // The count reuses the plain select with no order by and no pagination. Only the filter
        // bindings are then needed.
        String baseSelectSQL = getSelectSQL(pDBMeta, pClassMapping, pSQLFilter, null, null);
        return wrapForCount(baseSelectSQL);
    }

    /**
     * Wrap the specified query to generate the corresponding count query.
     * 
     * @param pBaseQuery the query to wrap
     * @return the wrapped query
     */
    private String wrapForCount(String pBaseQuery) {
        StringBuilder sb = new StringBuilder();
        // The subquery in the from clause is given this alias.
        String tableAlias = "T$CNT";
        sb.append("select count(*)\n");
        sb.append("from (\n");
        sb.append(pBaseQuery.replaceAll("\n", "\n\t"));
        sb.append("\n\t) ").append(tableAlias).append("\n");
        return sb.toString();
    }

}
