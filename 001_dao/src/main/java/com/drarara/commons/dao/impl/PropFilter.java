/*
 * Describes one property comparison, made of a property name, an operator and a value. It has a
 * static factory for each operator and a two-argument constructor that defaults to EQUALS. The
 * in-memory DAO reads the three parts through the getters when it applies the filter. Equality and
 * hash cover all three fields, so filters with equal parts are interchangeable as map keys.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.IPropFilterDefinition;
import com.drarara.commons.util.lang.Assert;

public class PropFilter implements IPropFilterDefinition {

    private String propertyName;
    private Operator operator;
    /**
     * For IN this holds an Iterable of candidates, and a CurrentDateOffset here is turned into a
     * concrete date only when the filter is applied.
     */
    private Object value;

    public static PropFilter eq(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.EQUALS, value);
    }

    public static PropFilter notEq(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.NOT_EQUALS, value);
    }

    public static PropFilter greater(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.GT, value);
    }

    public static PropFilter greaterEq(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.GTE, value);
    }

    public static PropFilter less(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.LT, value);
    }

    public static PropFilter lessEq(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.LTE, value);
    }
    
    
    /**
     * The value is stored as given; the in-memory DAO has no case for LIKE and fails when such a
     * filter is applied.
     */
    public static PropFilter like(String propertyName, Object value) {
        return new PropFilter(propertyName, Operator.LIKE, value);
    }

    public static PropFilter in(String propertyName, Iterable<?> value) {
        // Only this factory checks for a null iterable; building an IN filter through the public
        // constructor skips the check.
        Assert.assertArgumentNotNull(value, "Iterable value must not be null");
        return new PropFilter(propertyName, Operator.IN, value);
    }

    public PropFilter(String propertyName, Operator operator, Object value) {
        this.propertyName = propertyName;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Same as eq(propertyName, value).
     */
    public PropFilter(String propertyName, Object value) {
        this(propertyName, Operator.EQUALS, value);
    }

    public String getPropName() {
        return this.propertyName;
    }

    public Operator getOperator() {
        return this.operator;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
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
        PropFilter other = (PropFilter) obj;
        // Operator is compared by identity, which is correct for an enum.
        if (operator != other.operator) {
            return false;
        }
        if (propertyName == null) {
            if (other.propertyName != null) {
                return false;
            }
        } else if (!propertyName.equals(other.propertyName)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins name, operator and value with single spaces, and a null value prints as "null".
        return propertyName + " " + operator + " " + value;
    }

}
