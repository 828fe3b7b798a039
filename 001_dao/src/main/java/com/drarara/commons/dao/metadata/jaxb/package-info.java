/**
 * Puts the XML elements of this package's JAXB classes into this namespace, so mapping documents
 * must use it.
 */
@XmlSchema(namespace = "http://www.vendor.example/xml/daoMapping")
package com.drarara.commons.dao.metadata.jaxb;

import jakarta.xml.bind.annotation.XmlSchema;
