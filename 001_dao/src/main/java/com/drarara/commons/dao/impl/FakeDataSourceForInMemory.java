/*
 * DataSource whose only working method is the no-argument getConnection, which returns a new
 * FakeConnectionForInMemory on each call. The logging, timeout and wrapping methods either do
 * nothing or return null, 0 or false.
 */
package com.drarara.commons.dao.impl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class FakeDataSourceForInMemory implements DataSource {

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public void setLogWriter(PrintWriter pWriter) throws SQLException {

	}

	@Override
	public void setLoginTimeout(int pSeconds) throws SQLException {

	}

	@Override
	public boolean isWrapperFor(Class<?> pIface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> pIface) throws SQLException {
		return null;
	}

	/**
	 * The new connection is returned rather than closed, so closing it is up to the caller.
	 */
	@SuppressWarnings("resource")
	@Override
	public Connection getConnection() throws SQLException {
		return new FakeConnectionForInMemory();
	}

	/**
	 * Credentials are ignored and null is returned, so callers must use the no-argument
	 * getConnection.
	 */
	@Override
	public Connection getConnection(String pUser, String pPassword) throws SQLException {
		return null;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

}
