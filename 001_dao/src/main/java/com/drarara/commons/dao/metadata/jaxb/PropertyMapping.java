package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PropertyMapping complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *  &lt;complexType name="PropertyMapping">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;attribute name="propName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="columnName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="converterClassName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="propTypeClassName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="insertable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *        &lt;attribute name="updatable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyMapping")
public class PropertyMapping {

    /**
     * This is required in the schema but not enforced when unmarshalling without validation, so it
     * may be null. The same holds for columnName.
     */
    @XmlAttribute(name = "propName", required = true)
    protected String propName;
    @XmlAttribute(name = "columnName", required = true)
    protected String columnName;
    /**
     * This attribute is optional and stays null when absent, as does propTypeClassName.
     */
    @XmlAttribute(name = "converterClassName")
    protected String converterClassName;
    @XmlAttribute(name = "propTypeClassName")
    protected String propTypeClassName;
    /**
     * Boolean rather than boolean lets an absent attribute, which is null, be told apart from an
     * explicit false. The getter turns null into true.
     */
    @XmlAttribute(name = "insertable")
    protected Boolean insertable;
    @XmlAttribute(name = "updatable")
    protected Boolean updatable;

    /**
     * Gets the value of the propName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPropName() {
        return propName;
    }

    /**
     * Sets the value of the propName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPropName(final String value) {
        this.propName = value;
    }

    /**
     * Gets the value of the columnName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Sets the value of the columnName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setColumnName(final String value) {
        this.columnName = value;
    }

    /**
     * Gets the value of the converterClassName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getConverterClassName() {
        return converterClassName;
    }

    /**
     * Sets the value of the converterClassName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setConverterClassName(final String value) {
        this.converterClassName = value;
    }

    /**
     * Gets the value of the propTypeClassName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPropTypeClassName() {
        return propTypeClassName;
    }

    /**
     * Sets the value of the propTypeClassName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPropTypeClassName(final String value) {
        this.propTypeClassName = value;
    }

    /**
     * Gets the value of the insertable property.
     * 
     * @return the value, or <code>true</code> if not set
     * 
     */
    public boolean isInsertable() {
        // Only an explicit false disables inserting. insertable="false" yields false, while a
        // missing attribute yields true.
        if (insertable == null) {
            return true;
        } else {
            return insertable;
        }
    }

    /**
     * Sets the value of the insertable property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setInsertable(final Boolean value) {
        // Passing null clears the attribute on output and makes isInsertable return true again.
        this.insertable = value;
    }

    /**
     * Gets the value of the updatable property.
     * 
     * @return the value, or <code>true</code> if not set
     * 
     */
    public boolean isUpdatable() {
        // Same rule as isInsertable: only updatable="false" yields false, and absence means true.
        if (updatable == null) {
            return true;
        } else {
            return updatable;
        }
    }

    /**
     * Sets the value of the updatable property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setUpdatable(final Boolean value) {
        // Passing null removes the attribute on output and restores the default of true.
        this.updatable = value;
    }

}
