/*
 * Turns a filter tree into a SQL where-clause fragment with named placeholders, plus a map from
 * each placeholder name to its converted value. The constructor builds both at once by calling the
 * recursive builder, so the getters only return what was fixed at construction. Property filters
 * find their column through the class mapping and convert values through the converter registry.
 * And, or and not filters recurse into their children, and boolean conditions become constant true
 * or false tests. The placeholder counter is a field, so names stay distinct across the whole
 * tree.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.BooleanCondition;
import com.drarara.commons.dao.CurrentDateOffset;
import com.drarara.commons.dao.IFilterDefinition;
import com.drarara.commons.dao.IPropFilterDefinition.Operator;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.sql.meta.SQLDialect;
import com.drarara.commons.util.lang.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Handles the process of converting a filter definition into a SQL where clause.
 * 
 */
class SQLFilter
{
	private IDAOClassMapping mClassMapping;
	private Map<String, Object> mSQLBindings = new HashMap<String, Object>();
	private String mSQLClause;
	/**
	 * Number appended to the prefix to form the next placeholder name; starts at zero and only
	 * grows while the clause is built.
	 */
	private int mVariableIncrement;
	private String mVariablePrefix = "V";
	private ConverterRegistry mConverterRegistry;
	private final SQLDialect dialect;

	public SQLFilter(IFilterDefinition pFilter, IDAOClassMapping pClassMapping, ConverterRegistry pConverterRegistry, SQLDialect dialect)
	{
		super();
		mClassMapping = pClassMapping;
		mConverterRegistry = pConverterRegistry;
		this.dialect = dialect;
		// Must run after the assignments above, because the builder reads the mapping, the
		// registry and the dialect.
		mSQLClause = createSQLAndBindings(pFilter);
	}

	public String getSQLClause()
	{
		return mSQLClause;
	}

	public Map<String, Object> getSQLBindings()
	{
		return mSQLBindings;
	}

	/**
	 * Each clause it returns is wrapped in parentheses so a parent can nest it without precedence
	 * problems; a filter of any other type yields an empty string.
	 */
	private String createSQLAndBindings(IFilterDefinition pFilter)
	{
		StringBuilder sb = new StringBuilder();
		if (pFilter instanceof PropFilter)
		{
			PropFilter propFilter = (PropFilter) pFilter;
			// An unknown property name is reported by the mapping through NoSuchPropertyException.
			IDAOPropertyMapping propmap = mClassMapping.getPropertyMapping(propFilter.getPropName());
			String colname = propmap.getColumnName();
			Object val = propFilter.getValue();
			String sqlOp = getSQLOp(propFilter.getOperator());
			
			sb.append("(");
			sb.append(colname);
			// Null only turns into an is-null test with EQUALS or NOT_EQUALS; null with any other
			// operator falls through and is bound like an ordinary value.
			if (val == null && propFilter.getOperator().equals(Operator.EQUALS))
			{
				sb.append(" is null");	// We don't bind null values
			}
			else if (val == null && propFilter.getOperator().equals(Operator.NOT_EQUALS))
			{
				sb.append(" is not null");	// We don't bind null values
			}
			else if (val instanceof CurrentDateOffset)
			{
				sb.append(" ").append(sqlOp).append(" ");
				CurrentDateOffset relativedate = (CurrentDateOffset) val;
				// A date offset is written as SQL against the database clock, so it adds no
				// binding.
				String date = dialect.currentTimestampFunction();
				if (relativedate.getTimeOffset() != 0l)
				{
					String operator;
					if (relativedate.getTimeOffset() < 0l)
					{
						operator = "-";
						
					}
					else
					{
						operator = "+";
					}
					// Splits the offset into whole and remainder parts with a separate sign, e.g.
					// -90500 gives operator "-", seconds 90 and milliseconds 500.
					long seconds = Math.abs(relativedate.getTimeOffset() / 1000l);
					long milliseconds = Math.abs(relativedate.getTimeOffset() % 1000l);
					sb.append(dialect.getInterval(date, operator, seconds, milliseconds));
				}
				else
				{
					sb.append(date);
				}
				
			}
			else
			{
				sb.append(" ").append(sqlOp).append(" ");
				// IN with an Iterable binds one variable per element, e.g. three elements give
				// (:V0,:V1,:V2). IN with any other value binds it as a single variable. An empty
				// Iterable matches no row, as "in ()" is not valid SQL.
				if (propFilter.getOperator().equals(Operator.IN) && val instanceof Iterable<?>)
				{
					Iterator<?> valIterator = ((Iterable<?>)val).iterator();
					if (!valIterator.hasNext())
					{
						// Returns at once, dropping the column name and opening parenthesis
						// already in the builder.
						return "(1=2)";
					}
					sb.append("(");
					while (valIterator.hasNext())
					{
						Object elem = valIterator.next();
						String variablename = mVariablePrefix + mVariableIncrement++;
						mSQLBindings.put(variablename, mConverterRegistry.convertToDB(propmap, elem));
						sb.append(":").append(variablename);
						if (valIterator.hasNext())
						{
							sb.append(",");
						}
					}
					sb.append(")");
				}
				else
				{
					// Example: in an AND of two property filters the first gets V0 and the second
					// V1, each mapped to its converted value.
					String variablename = mVariablePrefix + mVariableIncrement++;
					mSQLBindings.put(variablename, mConverterRegistry.convertToDB(propmap, val));
					sb.append(":").append(variablename);
				}				
			}
			sb.append(")");
		}
		else if (pFilter instanceof AndFilter)
		{
			AndFilter andFilter = (AndFilter) pFilter;
			// The set drops identical child clauses, and the join follows the HashSet's iteration
			// order rather than the child order.
			Set<String> andclauses = new HashSet<String>();
			for (IFilterDefinition childfilter : andFilter.getFilters())
			{
				andclauses.add(createSQLAndBindings(childfilter));
			}
			sb.append("(");
			sb.append(StringUtils.join(andclauses, " and "));
			sb.append(")");
		}
		else if (pFilter instanceof OrFilter)
		{
			OrFilter orFilter = (OrFilter) pFilter;
			// Same as the AND case: duplicate clauses collapse and their order is the set's.
			Set<String> orclauses = new HashSet<String>();
			for (IFilterDefinition childfilter : orFilter.getFilters())
			{
				orclauses.add(createSQLAndBindings(childfilter));
			}
			sb.append("(");
			sb.append(StringUtils.join(orclauses, " or "));
			sb.append(")");
		}
		else if (pFilter instanceof NotFilter)
		{
			NotFilter notFilter = (NotFilter) pFilter;
			// The extra parentheses keep the negation around the whole child clause.
			sb.append("(not (");
			sb.append(createSQLAndBindings(notFilter.getFilter()));
			sb.append("))");
		}
		else if (pFilter instanceof BooleanCondition)
		{
			if (((BooleanCondition)pFilter).getCondition())
			{
				sb.append("(1=1)");
			}
			else
			{
				sb.append("(1=2)");
			}
		}
		return sb.toString();

	}

	/**
	 * Any operator not listed maps to an empty string.
	 */
	private String getSQLOp(Operator pOp)
	{
		switch (pOp)
		{
		case EQUALS:
			return "=";
		case NOT_EQUALS:
			return "<>";
		case GT:
			return ">";
		case LT:
			return "<";
		case GTE:
			return ">=";
		case LTE:
			return "<=";
		case LIKE:
			return "LIKE";
		case IN:
			return "IN";
		default:
			return "";
		}
	}
}
