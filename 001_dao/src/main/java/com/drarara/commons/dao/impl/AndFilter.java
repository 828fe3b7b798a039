/*
 * Keeps filter definitions in the order given and compares instances by that list, so the same
 * filters in another order make an unequal AndFilter.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IAndFilterDefintion;
import com.drarara.commons.dao.IFilterDefinition;

import java.util.Arrays;
import java.util.List;

/**
 * Combines filters with AND.
 */
public class AndFilter implements IAndFilterDefintion {
    private final List<IFilterDefinition> mFilters;

    public AndFilter(IFilterDefinition... pFilters) {
        // The list is backed by the varargs array and has a fixed size; with no arguments it is
        // empty.
        mFilters = Arrays.asList(pFilters);
    }

    @Override
    public List<IFilterDefinition> getFilters() {
        return mFilters;
    }

    /**
     * Hash and equality depend only on the combined filters, in order.
     */
    @Override
    public int hashCode() {
        return mFilters.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && mFilters.equals(((AndFilter) obj).mFilters);
    }

    @Override
    public String toString() {
        return "and" + mFilters;
    }
}
