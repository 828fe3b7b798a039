/*
 * Names one sort key, a property name and a direction, with asc and desc factories for the two
 * directions. Both fields are set once in the constructor and never changed, so equality and hash
 * stay stable for use inside OrderBy.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IOrderByProp;

public class OrderByProp implements IOrderByProp {
    private String mPropName;
    private boolean mDescending;

    public static OrderByProp asc(String pPropName) {
        // Ascending is stored as descending = false.
        return new OrderByProp(pPropName, false);
    }

    public static OrderByProp desc(String pPropName) {
        return new OrderByProp(pPropName, true);
    }

    public OrderByProp(String pPropName, boolean pDescending) {
        super();
        mPropName = pPropName;
        mDescending = pDescending;
    }

    public String getPropName() {
        return mPropName;

    }

    public boolean isDescending() {
        return mDescending;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so direction
        // is part of the hash.
        result = prime * result + (mDescending ? 1231 : 1237);
        result = prime * result + ((mPropName == null) ? 0 : mPropName.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        OrderByProp other = (OrderByProp) obj;
        // Same property in opposite directions is unequal, so asc("a") never equals desc("a").
        if (mDescending != other.mDescending) {
            return false;
        }
        if (mPropName == null) {
            if (other.mPropName != null) {
                return false;
            }
        } else if (!mPropName.equals(other.mPropName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "OrderByProp [mPropName=" + mPropName + ", mDescending=" + mDescending + "]";
    }

}
