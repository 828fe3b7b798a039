/*
 * Converts property values between Java objects and database values through IDBConverter classes
 * named in each property mapping. Converter classes are loaded by name through the configured
 * class loader and built with their no-argument constructor. Each converter is cached per class
 * name in a HashMap for the registry's lifetime. Mappings without a converter pass values through
 * unchanged. Conversion failures surface as SQLCoreException conversion errors.
 */
package com.drarara.commons.dao.impl;

import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.sql.conversion.IDBConverter;
import com.drarara.commons.sql.exception.SQLCoreException;

import java.util.HashMap;
import java.util.Map;

public class ConverterRegistry {

	private Map<String, IDBConverter> mConvertersByClassName = new HashMap<String, IDBConverter>();
	private ClassLoader mClassLoader;

	/**
	 * Uses the loader that loaded this class; the other constructor lets converter and property
	 * classes come from a different loader.
	 */
	public ConverterRegistry() {
		mClassLoader = this.getClass().getClassLoader();
	}

	public ConverterRegistry(ClassLoader pClassLoader) {
		mClassLoader = pClassLoader;
	}

	/**
	 * A cache hit returns the same instance, so every property naming a converter shares it. On a
	 * miss the class must implement IDBConverter and be instantiable. Failures are rethrown as
	 * RuntimeException, and nothing is cached then.
	 */
	private IDBConverter getConverter(String pConverterClassName) {
		if (mConvertersByClassName.containsKey(pConverterClassName)) {
			return mConvertersByClassName.get(pConverterClassName);
		}
		try {
			Class<?> converterClass = this.getClassForName(pConverterClassName);
			if (!IDBConverter.class.isAssignableFrom(converterClass)) {
				throw new RuntimeException(
						"Class " + pConverterClassName + " is not a super class of " + IDBConverter.class.getName());
			}
			IDBConverter converter = (IDBConverter) converterClass.newInstance();
			mConvertersByClassName.put(pConverterClassName, converter);
			return converter;
		} catch (InstantiationException e) {
			throw new RuntimeException("Class " + pConverterClassName + " could not be instantiated", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Class " + pConverterClassName + ": illegal Access", e);
		}
	}

	/**
	 * Primitive names and byte[] are resolved by hand because Class.forName cannot load them; for
	 * example, Class.forName("int") throws ClassNotFoundException. Any other name is loaded and
	 * initialized through mClassLoader.
	 */
	private Class<?> getClassForName(String pClassName) {
		if (pClassName.equals("byte")) {
			return Byte.TYPE;
		}
		if (pClassName.equals("short")) {
			return Short.TYPE;
		}
		if (pClassName.equals("int")) {
			return Integer.TYPE;
		}
		if (pClassName.equals("long")) {
			return Long.TYPE;
		}
		if (pClassName.equals("char")) {
			return Character.TYPE;
		}
		if (pClassName.equals("float")) {
			return Float.TYPE;
		}
		if (pClassName.equals("double")) {
			return Double.TYPE;
		}
		if (pClassName.equals("boolean")) {
			return Boolean.TYPE;
		}
		if (pClassName.equals("void")) {
			return Void.TYPE;
		}
		if (pClassName.equals("byte[]")) {
			return byte[].class;
		}
		try {
			return Class.forName(pClassName, true, mClassLoader);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Class " + pClassName + " not found", e);
		}
	}

	public Object convertFromDB(IDAOPropertyMapping pPropMap, Object pValue) {
		// Reading needs both the converter and the target property type; if either is missing, the
		// raw database value is returned unchanged.
		if (pPropMap.getConverterClassName() == null || pPropMap.getPropertyTypeName() == null) {
			return pValue;
		}
		try {
			return getConverter(pPropMap.getConverterClassName()).convertFromDB(pValue,
					getClassForName(pPropMap.getPropertyTypeName()));
		} catch (RuntimeException e) {
			// Any RuntimeException is wrapped with the value, its class and the converter name,
			// including those getConverter raises for a bad class name.
			throw SQLCoreException.conversionError(e, pValue, getObjectClass(pValue), pPropMap.getConverterClassName());
		}
	}

	/**
	 * A null value has no class, so error messages get a placeholder instead.
	 */
	private static String getObjectClass(Object pValue) {
		if (pValue == null) {
			return "N/A";
		}
		return pValue.getClass().getName();

	}

	public Object convertToDB(IDAOPropertyMapping pPropMap, Object pValue) {
		// Only the converter name is checked here, since writing passes no target type to the
		// converter.
		if (pPropMap.getConverterClassName() == null) {
			return pValue;
		}
		try {
			return getConverter(pPropMap.getConverterClassName()).convertToDB(pValue);
		} catch (RuntimeException e) {
			throw SQLCoreException.conversionError(e, pValue, getObjectClass(pValue), pPropMap.getConverterClassName());
		}
	}
}
