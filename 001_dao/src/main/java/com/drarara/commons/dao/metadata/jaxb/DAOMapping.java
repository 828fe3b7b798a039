package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for DAOMapping complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *  &lt;complexType name="DAOMapping">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="classMapping" type="ClassMapping" maxOccurs="unbounded"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DAOMapping", propOrder = { "classMappings" })
@XmlRootElement(name = "DAOMapping")
public class DAOMapping {

    // Each classMapping element under the root becomes one entry, in document order. The field
    // name differs from the element name, so propOrder refers to the field.
    @XmlElement(name = "classMapping", required = true)
    protected List<ClassMapping> classMappings;

    /**
     * Gets the value of the classMapping property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the classMapping property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getClassMappings().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassMapping }
     * 
     * 
     */
    public List<ClassMapping> getClassMappings() {
        // The list is created on first access, so an empty list comes back rather than null, even
        // though the schema asks for at least one classMapping. Changes to the returned list are
        // kept.
        if (classMappings == null) {
            classMappings = new ArrayList<>();
        }
        return this.classMappings;
    }

}
