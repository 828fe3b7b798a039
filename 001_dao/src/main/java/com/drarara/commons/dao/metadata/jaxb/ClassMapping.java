package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ClassMapping complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *  &lt;complexType name="ClassMapping">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="viewSQL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *          &lt;element name="propertyMapping" type="PropertyMapping" maxOccurs="unbounded"/>
 *          &lt;element name="primaryKey" type="PrimaryKey"/>
 *        &lt;/sequence>
 *        &lt;attribute name="pojoClassName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="tableName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="classIndicatorColumnName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *        &lt;attribute name="classIndicatorValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassMapping", propOrder = { "viewSQL", "propertyMappings", "primaryKey" })
public class ClassMapping {

    // This element is optional, so it stays null when absent. propOrder puts it before the
    // property mappings and primary key on output.
    protected String viewSQL;
    // Each repeated propertyMapping element becomes one entry, in document order. propOrder must
    // name this field, not the element name.
    @XmlElement(name = "propertyMapping", required = true)
    protected List<PropertyMapping> propertyMappings;
    // The required flag is not checked when unmarshalling without schema validation. A document
    // that lacks primaryKey leaves this field null.
    @XmlElement(required = true)
    protected PrimaryKey primaryKey;
    // The required flag is not enforced when reading, so this can still be null.
    @XmlAttribute(name = "pojoClassName", required = true)
    protected String pojoClassName;
    @XmlAttribute(name = "tableName")
    protected String tableName;
    // This attribute is optional and stays null when absent, like classIndicatorValue.
    @XmlAttribute(name = "classIndicatorColumnName")
    protected String classIndicatorColumnName;
    @XmlAttribute(name = "classIndicatorValue")
    protected String classIndicatorValue;

    /**
     * Gets the value of the viewSQL property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getViewSQL() {
        return viewSQL;
    }

    /**
     * Sets the value of the viewSQL property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setViewSQL(final String value) {
        this.viewSQL = value;
    }

    /**
     * Gets the value of the propertyMapping property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the propertyMapping property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPropertyMappings().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertyMapping }
     * 
     * 
     */
    public List<PropertyMapping> getPropertyMappings() {
        // The list is created on first access, so callers never get null, even when no
        // propertyMapping element was read. Later calls return the same list, so additions through
        // it are marshalled.
        if (propertyMappings == null) {
            propertyMappings = new ArrayList<>();
        }
        return this.propertyMappings;
    }

    /**
     * Gets the value of the primaryKey property.
     * 
     * @return possible object is {@link PrimaryKey }
     * 
     */
    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Sets the value of the primaryKey property.
     * 
     * @param value
     *            allowed object is {@link PrimaryKey }
     * 
     */
    public void setPrimaryKey(final PrimaryKey value) {
        this.primaryKey = value;
    }

    /**
     * Gets the value of the pojoClassName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPojoClassName() {
        return pojoClassName;
    }

    /**
     * Sets the value of the pojoClassName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPojoClassName(final String value) {
        this.pojoClassName = value;
    }

    /**
     * Gets the value of the tableName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the value of the tableName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTableName(final String value) {
        this.tableName = value;
    }

    /**
     * Gets the value of the classIndicatorColumnName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getClassIndicatorColumnName() {
        return classIndicatorColumnName;
    }

    /**
     * Sets the value of the classIndicatorColumnName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setClassIndicatorColumnName(final String value) {
        this.classIndicatorColumnName = value;
    }

    /**
     * Gets the value of the classIndicatorValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getClassIndicatorValue() {
        return classIndicatorValue;
    }

    /**
     * Sets the value of the classIndicatorValue property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setClassIndicatorValue(final String value) {
        this.classIndicatorValue = value;
    }

}
