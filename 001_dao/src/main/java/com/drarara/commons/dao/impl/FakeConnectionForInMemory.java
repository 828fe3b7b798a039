package com.drarara.commons.dao.impl;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection that {@link FakeDataSourceForInMemory} hands out for use with {@link InMemoryDao},
 * which ignores it. Transaction calls (auto-commit, commit, rollback) and close are accepted and do
 * nothing to the objects; anything that would need a database throws
 * {@link SQLFeatureNotSupportedException}.
 */
public class FakeConnectionForInMemory implements Connection {

    private boolean closed;
    private boolean autoCommit = true;
    private boolean readOnly;

    private static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("Not supported by the in-memory connection");
    }

    @Override
    public void abort(Executor p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void clearWarnings() throws SQLException {
        // No warnings are ever raised.
    }

    @Override
    public void close() throws SQLException {
        closed = true;
    }

    @Override
    public void commit() throws SQLException {
        // Nothing to commit: InMemoryDao changes its objects at once.
    }

    @Override
    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw unsupported();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement() throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int p0, int p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        throw unsupported();
    }

    @Override
    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    @Override
    public String getCatalog() throws SQLException {
        throw unsupported();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw unsupported();
    }

    @Override
    public String getClientInfo(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw unsupported();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        throw unsupported();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw unsupported();
    }

    @Override
    public String getSchema() throws SQLException {
        throw unsupported();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    @Override
    public boolean isValid(int p0) throws SQLException {
        return !closed;
    }

    @Override
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this);
    }

    @Override
    public String nativeSQL(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        throw unsupported();
    }

    @Override
    public void releaseSavepoint(Savepoint p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback() throws SQLException {
        // Nothing to roll back: InMemoryDao changes its objects at once.
    }

    @Override
    public void rollback(Savepoint p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setAutoCommit(boolean p0) throws SQLException {
        autoCommit = p0;
    }

    @Override
    public void setCatalog(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        throw new SQLClientInfoException("Not supported by the in-memory connection", null);
    }

    @Override
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        throw new SQLClientInfoException("Not supported by the in-memory connection", null);
    }

    @Override
    public void setHoldability(int p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setReadOnly(boolean p0) throws SQLException {
        readOnly = p0;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw unsupported();
    }

    @Override
    public Savepoint setSavepoint(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setSchema(String p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTransactionIsolation(int p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        throw unsupported();
    }

    @Override
    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (!p0.isInstance(this)) {
            throw unsupported();
        }
        return p0.cast(this);
    }
}
