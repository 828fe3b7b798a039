package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PKProperty complex type: one {@code prop} element of a primary key, naming a
 * mapped property.
 *
 * <pre>
 *  &lt;complexType name="PKProperty">
 *    &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *  &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PKProperty")
public class PKProperty {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(final String value) {
        this.name = value;
    }
}
