/*
 * Holds an ordered list of sort properties, where earlier entries take priority and later ones
 * only break ties, as the in-memory DAO's comparator applies them. The list is set from the
 * constructor's arguments and can grow through addProp, which makes equality and hash depend on
 * the contents and order at the time of the call.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IOrderByDefinition;
import com.drarara.commons.dao.IOrderByProp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderBy implements IOrderByDefinition {

    private List<OrderByProp> mOrderByProps = new ArrayList<OrderByProp>();

    public OrderBy(OrderByProp... pOrderByProps) {
        super();
        // Copied into an ArrayList because Arrays.asList alone is fixed-size and would make
        // addProp throw. Called with no arguments, it yields an empty list, and the comparator
        // then treats all objects as equal.
        mOrderByProps = new ArrayList<OrderByProp>(Arrays.asList(pOrderByProps));
    }

    public List<? extends IOrderByProp> getOrderByProps() {
        // Returns the internal list itself, not a copy.
        return mOrderByProps;
    }

    /**
     * An appended property has the lowest priority of all.
     */
    public void addProp(OrderByProp pProp) {
        mOrderByProps.add(pProp);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOrderByProps == null) ? 0 : mOrderByProps.hashCode());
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
        OrderBy other = (OrderBy) obj;
        if (mOrderByProps == null) {
            if (other.mOrderByProps != null) {
                return false;
            }
        } else if (!mOrderByProps.equals(other.mOrderByProps)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "OrderBy [mOrderByProps=" + mOrderByProps + "]";
    }

}
