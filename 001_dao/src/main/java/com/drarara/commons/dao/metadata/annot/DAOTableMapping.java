package com.drarara.commons.dao.metadata.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that declares a pojo maps to a table or a view.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface DAOTableMapping
{
	/**
	 * Maps to a table
	 */
	String tableName() default "";
	
	/**
	 * Support for single table inheritance based on a column value.
	 * Optional, mapping defaults to {@link #tableName()} or the class simple name.
	 */
	String classIndicatorColumnName() default "";
	
	/**
	 * Support for single table inheritance based on a column value.
	 * Optional, mapping defaults to {@link #tableName()} or the class simple name.
	 */
	String classIndicatorValue() default "";
	
	/**
	 * Maps to a view through a View SQL resource. 
	 * Optional, model defaults to table mapping.
	 */
	String viewSQLRes() default "";
}
