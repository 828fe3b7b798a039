/*
 * Static helpers read class-path resources, streams, files and data sources into strings, byte
 * arrays or line lists, and copy or write bytes, wrapping each checked IOException in an unchecked
 * RuntimeException. Resource lookups return null when the resource is not found instead of
 * throwing. Methods that open a stream themselves close it in a finally block; methods given a
 * caller's stream leave it open, except toByteArrayAndClose.
 */
package com.drarara.commons.util.io;

import jakarta.activation.DataSource;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOUtil {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(IOUtil.class);
	
	public static String getResourceAsString( Class<?> pClass , String pResourceName ){
		// The encoding defaults to UTF-8.
		return getResourceAsString(pClass, pResourceName, "UTF-8");
	}

	/**
	 * A null argument is ignored, and an IOException from close is only logged as a warning so
	 * that cleanup never masks the main result.
	 */
	public static void closeQuietly(Closeable pCloseable){
		try {
			if(pCloseable != null) {
				pCloseable.close();
			}
		} catch (IOException ex) {
			LOGGER.warn("Error happend while closing quietly "+pCloseable.getClass().getSimpleName(), ex);
		}
	}
	
	public static String getResourceAsString( Class<?> pClass , String pResourceName, String pEncoding  ){
		InputStream is = pClass.getResourceAsStream( pResourceName );
		if( is == null ){
			return null;
		}
		try {
			return IOUtils.toString(is, pEncoding);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			// This runs after the string is built or after the exception is wrapped, so the
			// resource stream is closed on both paths.
			closeQuietly(is);
		}
	}

	public static void copyStreams(InputStream is, OutputStream os) {
		try {
			IOUtils.copy(is, os);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static List<String> readLines(InputStream pInputStream, String pEncoding) {
		try {
			return IOUtils.readLines(pInputStream, pEncoding);
		} catch (UncheckedIOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] toByteArray(File pFile) {
		InputStream is = null;
		try {
			is = new FileInputStream(pFile);
			return IOUtils.toByteArray(is);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null)
				IOUtils.closeQuietly(is);
		}
	}

	public static String toString(InputStream pInputStream, String pEncoding) {
		try {
			return IOUtils.toString(pInputStream, pEncoding);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] getResourceAsBytes(Class<?> pClass, String pResourceName) {
		InputStream is = pClass.getResourceAsStream( pResourceName );
		if( is == null ){
			return null;
		}
		try {
			return IOUtils.toByteArray(is);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			IOUtils.closeQuietly(is);
		}
	}

	public static byte[] toByteArray(InputStream input) {
		try {
			return IOUtils.toByteArray(input);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The stream is closed even when reading fails, while the wrapped exception still reaches the
	 * caller.
	 */
	public static byte[] toByteArrayAndClose(InputStream input) {
		try {
			return toByteArray(input);
		} finally {
			closeQuietly(input);
		}
	}

	public static void writeBytes(byte[] pData, OutputStream pOutput) {
		try {
			IOUtils.write(pData, pOutput);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}



	public static byte[] toByteArray(DataSource pDatasource) {
		InputStream is = null;
		try {
			is = pDatasource.getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Reading and closing are delegated, so the data source's stream is closed whether or not
		// the read succeeds.
		return toByteArrayAndClose(is);
	}
}
