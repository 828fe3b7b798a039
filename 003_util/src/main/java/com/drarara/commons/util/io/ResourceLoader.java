package com.drarara.commons.util.io;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface that looks like a {@link ClassLoader}, but allows to provide resources content
 * from any place (file system, database, memory table, etc.).  
 */
public interface ResourceLoader {
	/**
	 * Returns an input stream for reading the specified resource. 
	 * <p>
	 * The name of a resource is a "/"-separated path name that identifies the resource.  
	 * There is no general constraint on the structure of the resource name (the path) 
	 * may indeed be completely virtual and have no relation with a real file system. 
	 *
	 * @param resourceName the resource name of the desired resource
	 * @return an input stream for reading the resource, or {@code null} if the resource could not be found
	 */
	InputStream getResourceAsStream(String resourceName);

	/**
	 * Return the resource as a {@link ByteSource}, or {@code null} if the resource could not be found.
	 * <p>
	 * Even if there is no propagated I/O exception (declared checked exceptions), there can be runtime I/O 
	 * errors when reading from the byte source.
	 * </p>
	 * 
	 * @param resourceName
	 * @see #getResourceAsStream(String)
	 */
	default public ByteSource getResourceAsByteSource(String resourceName) {
		// The stream is opened only to test existence and is closed at once; an IOException while
		// closing is treated as a missing resource.
		try (InputStream is = getResourceAsStream(resourceName)){
			if (null == is) {
				return null;
			}
		} catch (IOException e) {
			// Assume the resource doesn't exist
			return null;
		}
		return new ByteSource() {
			@Override
			public InputStream openStream() throws IOException {
				// Each call opens a fresh stream, so the returned ByteSource can be read
				// repeatedly.
				return getResourceAsStream(resourceName);
			}
		};
	}

	/**
	 * Return the resource as a byte array.
	 * 
	 * @param resourceName
	 * @see #getResourceAsByteSource(String)
	 */
	default public byte[] getResourceAsBytes(String resourceName) {
		try (InputStream is = getResourceAsStream(resourceName)){
			if (null == is) {
				return null;
			}
			// Read failures arrive as a RuntimeException from IOUtil and are not caught below; the
			// catch only covers closing.
			return IOUtil.toByteArray(is);
		} catch (IOException e) {
			// Assume the resource doesn't exist
			return null;
		}
	}
}
