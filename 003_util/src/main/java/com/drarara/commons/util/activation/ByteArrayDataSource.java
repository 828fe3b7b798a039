/*
 * Exposes a byte array as a read-only jakarta.activation DataSource: each getInputStream call
 * wraps the array in a fresh ByteArrayInputStream, so the data can be read any number of times.
 */
package com.drarara.commons.util.activation;

import jakarta.activation.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayDataSource implements DataSource {

  private final byte[] mByteArray;

  public ByteArrayDataSource(final byte[] pByteArray) {
    // Keeps the caller's array without copying, so later changes to it show up in later reads.
    mByteArray = pByteArray;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    throw new RuntimeException();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream( mByteArray );
  }

  @Override
  public String getContentType() {
    return "application/octet-stream";
  }

}
