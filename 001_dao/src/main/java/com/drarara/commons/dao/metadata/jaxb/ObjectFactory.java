package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.drarara.commons.dao.metadata.jaxb
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.drarara.commons.dao.metadata.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PKProperty }
     * 
     */
    public PKProperty createPKProperty() {
        // JAXB finds this class through @XmlRegistry. Each method only calls the no-argument
        // constructor, so list fields start null until their getter runs.
        return new PKProperty();
    }

    /**
     * Create an instance of {@link ClassMapping }
     * 
     */
    public ClassMapping createClassMapping() {
        return new ClassMapping();
    }

    /**
     * Create an instance of {@link PrimaryKey }
     * 
     */
    public PrimaryKey createPrimaryKey() {
        return new PrimaryKey();
    }

    /**
     * Create an instance of {@link PropertyMapping }
     * 
     */
    public PropertyMapping createPropertyMapping() {
        return new PropertyMapping();
    }

    /**
     * Create an instance of {@link DAOMapping }
     * 
     */
    public DAOMapping createDAOMapping() {
        // DAOMapping is the only type here with @XmlRootElement. The others appear only nested
        // beneath it.
        return new DAOMapping();
    }

}
