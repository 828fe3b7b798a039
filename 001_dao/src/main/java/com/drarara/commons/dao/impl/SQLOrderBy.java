/*
 * Builds a SQL order-by list from an order definition, mapping each property name to its column
 * through the class mapping and adding DESC to descending entries. The clause is computed once in
 * the constructor; a null definition gives an empty string, and the getter returns the stored
 * result.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IOrderByDefinition;
import com.drarara.commons.dao.IOrderByProp;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.util.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the process of converting an order by definition into a SQL order by clause.
 * 
 */
public class SQLOrderBy
{
    private IDAOClassMapping mClassMapping;
    private String mSQLClause;

    public SQLOrderBy(IOrderByDefinition pOrderBy, IDAOClassMapping pClassMapping)
    {
        super();
        mClassMapping = pClassMapping;
        mSQLClause = createSQL(pOrderBy);
    }

    public String getSQLClause()
    {
        return mSQLClause;
    }

    /**
     * Keeps the definition's order, e.g. name ascending then age descending gives "name_col,
     * age_col DESC" with the mapped column names.
     */
    private String createSQL(IOrderByDefinition pOrderBy)
    {
        StringBuilder sb = new StringBuilder();
        if (pOrderBy != null)
        {
            // create list of clauses per prop name
            List<String> clauses = new ArrayList<String>();
            for (IOrderByProp prop : pOrderBy.getOrderByProps())
            {
                // An unknown property name is reported here by the mapping's lookup.
                IDAOPropertyMapping pm = mClassMapping.getPropertyMapping(prop.getPropName());
                clauses.add(pm.getColumnName() + (prop.isDescending()?" DESC":""));
            }
            
            // join the clauses
            sb.append(StringUtils.join(clauses, ", "));
        }
        return sb.toString();
    }
}
