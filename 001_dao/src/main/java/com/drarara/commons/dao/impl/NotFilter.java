/*
 * Holds one filter definition and stands for its negation. The in-memory DAO applies it by
 * inverting the wrapped filter's result. Equality and hash depend only on the wrapped filter, so
 * two NotFilters over equal filters are equal.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IFilterDefinition;
import com.drarara.commons.dao.INotFilterDefinition;

public class NotFilter implements INotFilterDefinition {
    /**
     * May be null; the in-memory DAO treats a null filter as match-all, so its negation matches
     * nothing.
     */
    private IFilterDefinition mFilter;

    public NotFilter(IFilterDefinition pFilter) {
        super();
        mFilter = pFilter;
    }

    public IFilterDefinition getFilter() {
        return mFilter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mFilter == null) ? 0 : mFilter.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses exact class comparison, so an instance of a subclass never equals a NotFilter.
        if (getClass() != obj.getClass()) {
            return false;
        }
        NotFilter other = (NotFilter) obj;
        if (mFilter == null) {
            if (other.mFilter != null) {
                return false;
            }
        } else if (!mFilter.equals(other.mFilter)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders as "not (" followed by the wrapped filter's own text and ")".
        return "not (" + mFilter + ")";
    }

}
