package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for PrimaryKey complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *  &lt;complexType name="PrimaryKey">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="prop" type="PKProperty" maxOccurs="unbounded"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrimaryKey", propOrder = { "props" })
public class PrimaryKey {

    // Each prop element becomes one entry, in document order. The schema asks for at least one,
    // but reading does not enforce that.
    @XmlElement(name = "prop", required = true)
    protected List<PKProperty> props;

    /**
     * Gets the value of the prop property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the prop property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getProps().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PKProperty }
     * 
     * 
     */
    public List<PKProperty> getProps() {
        // The list is created on first access, so callers get an empty list instead of null when
        // no prop element was read. Later calls return the same list.
        if (props == null) {
            props = new ArrayList<>();
        }
        return this.props;
    }

}
