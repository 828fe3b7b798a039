package com.drarara.commons.dao.metadata.annot;

import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.impl.DAOClassMapping;
import com.drarara.commons.dao.metadata.impl.DAOModel;
import com.drarara.commons.dao.metadata.impl.DAOPropertyMapping;
import com.drarara.commons.sql.conversion.IDBConverter;
import com.drarara.commons.util.io.IOUtil;
import com.drarara.commons.util.lang.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link IDAOModel} factory that creates models from POJO classes
 * annotated with {@link DAOTableMapping} and {@link DAOColMapping}
 * annotations.
 */
public class AnnotationDAOModelFactory
{
	/**
	 * Creates a {@link IDAOModel} built from the provided pojo classes
	 * @param pPojoClasses
	 * @return An {@link IDAOModel} based on the metadata extracted.
	 */
	public IDAOModel createDAOModel(Class<?>...pPojoClasses)
	{
		// Classes are mapped in argument order; an empty argument list gives an empty model.
		DAOModel model = new DAOModel();
		for (Class<?> mappedClass : pPojoClasses)
		{
			addAnnotBasedMapping(model, mappedClass);
		}
		return model;
	}

	/**
	 * Adds a model mapping built using the DAO mapping annotations
	 * @param pModel The target {@link DAOModel} to which the class must be added.
	 * @param pClass The POJO class to use.
	 */
    public static void addAnnotBasedMapping(DAOModel pModel, Class<?> pClass)
    {
        // A class without DAOTableMapping is still mapped, to a table named after its simple name.
        DAOClassMapping cm = null;
        DAOTableMapping annot = pClass.getAnnotation(DAOTableMapping.class);
        if (annot != null)
        {
        	String viewSQLres = annot.viewSQLRes();
            // A view mapping ignores tableName and the class indicator attributes.
            if (StringUtils.hasText(viewSQLres))
            {
                // The class is based on a view.
                cm = pModel.addViewClassMapping(pClass.getName(), 
                		IOUtil.getResourceAsString(pClass, viewSQLres, "UTF-8"));
            }
            else
            {
                // A blank tableName falls back to the simple name, e.g. class a.b.Order maps to
                // table "Order".
                String tableName = StringUtils.hasText(annot.tableName()) ? annot.tableName() : pClass.getSimpleName();
                // Blank indicator attributes become null, which marks the mapping as not using
                // single table inheritance.
                String classIndicator = StringUtils.hasText(annot.classIndicatorColumnName()) ? annot.classIndicatorColumnName() : null;
                String indicatorValue = StringUtils.hasText(annot.classIndicatorValue()) ? annot.classIndicatorValue() : null;
                cm = pModel.addTableClassMapping(pClass.getName(), tableName, classIndicator, indicatorValue);
            }
        }
        else
        {
            cm = pModel.addTableClassMapping(pClass.getName(), pClass.getSimpleName());
        }
        // Create property mappings based on field annotations.
        List<DAOPropertyMapping> propMappings = new ArrayList<DAOPropertyMapping>();
        List<String> pkProps = new ArrayList<String>();
        // Only fields declared by this class are read, not inherited ones, and reflection gives no
        // guaranteed field order.
        for (Field field : pClass.getDeclaredFields())
        {
            DAOColMapping fieldAnnot = field.getAnnotation(DAOColMapping.class);
            if (fieldAnnot != null)
            {
                DAOPropertyMapping pm = new DAOPropertyMapping();
                pm.setClassName(cm.getClassName());
                pm.setPropertyName(field.getName());
                pm.setColumnName(fieldAnnot.colName());
                pm.setPropertyTypeName(field.getType().getName());
                // IDBConverter.class is the annotation default and means no converter, so the
                // converter name stays null.
                if (!fieldAnnot.converterClass().equals(IDBConverter.class))
                {
                    pm.setConverterClassName(fieldAnnot.converterClass().getName());
                }
                pm.setInsertable(fieldAnnot.insertable());
                pm.setUpdatable(fieldAnnot.updatable());
                if (fieldAnnot.pk())
                {
                    pkProps.add(pm.getPropertyName());
                }
                propMappings.add(pm);
            }
        }
        // Property mappings must be set before the PK names, because setPKProps resolves each name
        // against them.
        cm.setPropMappings(propMappings);
        // Create primary key (inspect field DAOColMapping annotations for pk=true).
        cm.setPKProps(pkProps);
    }
}
