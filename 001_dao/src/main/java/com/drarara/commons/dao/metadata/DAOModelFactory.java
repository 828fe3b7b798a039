/*
 * Reads DAO mapping XML into an in-memory model of class and property mappings. The bytes are
 * parsed by a StAX reader with DTD and external-entity support turned off, unmarshalled by JAXB
 * into generated mapping objects, and then copied into DAOModel, DAOClassMapping and
 * DAOPropertyMapping instances. The JAXB context is created on first use and kept in a static
 * field shared by all instances of the factory.
 */
package com.drarara.commons.dao.metadata;

import com.drarara.commons.dao.metadata.impl.DAOClassMapping;
import com.drarara.commons.dao.metadata.impl.DAOModel;
import com.drarara.commons.dao.metadata.impl.DAOPropertyMapping;
import com.drarara.commons.dao.metadata.jaxb.ClassMapping;
import com.drarara.commons.dao.metadata.jaxb.DAOMapping;
import com.drarara.commons.dao.metadata.jaxb.ObjectFactory;
import com.drarara.commons.dao.metadata.jaxb.PKProperty;
import com.drarara.commons.dao.metadata.jaxb.PropertyMapping;
import com.drarara.commons.util.io.IOUtil;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DAOModelFactory
{
	private static JAXBContext sJaxbContext = null;
	
	public JAXBContext getJaxbContext() throws JAXBException
	{
		if (sJaxbContext==null)
		{
			sJaxbContext = JAXBContext.newInstance(ObjectFactory.class);
		}
		return sJaxbContext;
	}

	/**
	 * JAXB and stream errors are rethrown unchecked.
	 */
	public IDAOModel createDAOModel(byte [] pXMLContent)
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(pXMLContent);

		try
		{
			JAXBContext jaxbContext = getJaxbContext();
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(stream);
			// The cast expects the document root to unmarshal to DAOMapping; a different root ends
			// in a ClassCastException, which is not wrapped.
			return createDAOModelFromJaxb((DAOMapping) unmarshaller.unmarshal(reader));
		}
		catch (JAXBException | XMLStreamException e)
		{
			// Wraps both checked exceptions so callers need no throws clause.
			throw new RuntimeException(e);
		}
		finally
		{
			// Closes the stream on success and on failure alike.
			IOUtil.closeQuietly(stream);
		}

	}
	
	private IDAOModel createDAOModelFromJaxb(DAOMapping pDAOMapping)
	{
		DAOModel model = new DAOModel();
		
		for (ClassMapping cmDef : pDAOMapping.getClassMappings())
		{
			
			// A table name wins over view SQL; a class mapping with neither is skipped and never
			// reaches the model.
			if (cmDef.getTableName() != null)
			{	
					// The class mapping is added to the model first and then filled with its
					// properties and primary key.
					fillClassMapping(model.addTableClassMapping(
											cmDef.getPojoClassName(), 
											cmDef.getTableName(),
											cmDef.getClassIndicatorColumnName(),
											cmDef.getClassIndicatorValue()),
									cmDef);
			}
			else if (cmDef.getViewSQL() != null)
			{
				
					fillClassMapping(model.addViewClassMapping(
											cmDef.getPojoClassName(), 
											cmDef.getViewSQL()),
									cmDef);
			}

		}
		return model;
	}

	private void fillClassMapping(DAOClassMapping pClassMapping, ClassMapping pCmDef)
	{
		// Get properties
		ArrayList<DAOPropertyMapping> propMappings = new ArrayList<>();
		for (PropertyMapping pmDef : pCmDef.getPropertyMappings())
		{
			DAOPropertyMapping pm = new DAOPropertyMapping();
			// Each property records the class name of the mapping just created.
			pm.setClassName(pClassMapping.getClassName());
			pm.setPropertyName(pmDef.getPropName());
			pm.setConverterClassName(pmDef.getConverterClassName());
			pm.setPropertyTypeName(pmDef.getPropTypeClassName());
			pm.setColumnName(pmDef.getColumnName());
			pm.setInsertable(pmDef.isInsertable());
			pm.setUpdatable(pmDef.isUpdatable());
			propMappings.add(pm);
		}
		// Properties are set in the order they appear in the XML.
		pClassMapping.setPropMappings(propMappings);

		// Get primary key
		ArrayList<String> pkProps = new ArrayList<>();
		// Without a primary-key element the class gets an empty key list rather than null.
		if (pCmDef.getPrimaryKey() != null)
		{
			for (PKProperty pkPropDef : pCmDef.getPrimaryKey().getProps())
			{
				pkProps.add(pkPropDef.getName());
			}
		}
		pClassMapping.setPKProps(pkProps);
	}
}
