/*
 * Implements the JDBC Connection interface with no database behind it. Its only state is three
 * flags: close, setAutoCommit and setReadOnly set them, and isClosed, isValid, getAutoCommit and
 * isReadOnly read them back. Commit, rollback without a savepoint and clearWarnings return with no
 * effect, getWarnings reports none and getTransactionIsolation reports TRANSACTION_NONE. Every way
 * to create a statement, large object, savepoint or metadata object throws a new
 * SQLFeatureNotSupportedException, and both setClientInfo overloads throw SQLClientInfoException.
 * Calls behave the same after close, since only isClosed and isValid read that flag.
 */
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

    /**
     * Set by close and never reset; isClosed and isValid are its only readers.
     */
    private boolean closed;
    /**
     * Starts true, the JDBC default for a new connection; commit and rollback ignore it either
     * way.
     */
    private boolean autoCommit = true;
    /**
     * Starts false; setReadOnly stores it and isReadOnly returns it, and nothing else changes with
     * it.
     */
    private boolean readOnly;

    /**
     * Builds a new exception on each call, so each thrower gets its own stack trace; callers write
     * throw unsupported() so the compiler sees that the method ends there.
     */
    private static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("Not supported by the in-memory connection");
    }

    @Override
    public void abort(Executor pExecutor) throws SQLException {
        throw unsupported();
    }

    @Override
    public void clearWarnings() throws SQLException {
        // No warnings are ever raised.
    }

    /**
     * Only marks the connection closed; closing twice just sets the flag again.
     */
    @Override
    public void close() throws SQLException {
        closed = true;
    }

    @Override
    public void commit() throws SQLException {
        // Nothing to commit: InMemoryDao changes its objects at once.
    }

    @Override
    public Array createArrayOf(String pTypeName, Object[] pElements) throws SQLException {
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

    /**
     * Statements of every kind are refused, so code that runs SQL through this connection fails at
     * once with SQLFeatureNotSupportedException.
     */
    @Override
    public Statement createStatement() throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int pResultSetType, int pResultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public Struct createStruct(String pTypeName, Object[] pAttributes) throws SQLException {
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
    public String getClientInfo(String pName) throws SQLException {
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
        // Reported as TRANSACTION_NONE, consistent with commit and rollback doing nothing, while
        // setTransactionIsolation throws instead of storing a level.
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Null is the JDBC way to say there are no warnings, which matches clearWarnings having
        // nothing to clear.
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
    public boolean isValid(int pTimeout) throws SQLException {
        // The timeout is ignored because nothing is contacted; the answer depends only on whether
        // close has been called.
        return !closed;
    }

    @Override
    public boolean isWrapperFor(Class<?> pIface) throws SQLException {
        // True exactly when this object is an instance of the requested type, such as Connection
        // or this class itself; unwrap uses the same test.
        return pIface.isInstance(this);
    }

    @Override
    public String nativeSQL(String pSQL) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String pSQL) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String pSQL, int pResultSetType, int pResultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String pSQL, int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL, int[] pColumnIndexes) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL, String[] pColumnNames) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL, int pAutoGeneratedKeys) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL, int pResultSetType, int pResultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String pSQL, int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public void releaseSavepoint(Savepoint pSavepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback() throws SQLException {
        // Nothing to roll back: InMemoryDao changes its objects at once.
    }

    @Override
    public void rollback(Savepoint pSavepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setAutoCommit(boolean pAutoCommit) throws SQLException {
        // Stored for getAutoCommit only; turning auto-commit off delays no change, since commit
        // and rollback do nothing.
        autoCommit = pAutoCommit;
    }

    @Override
    public void setCatalog(String pCatalog) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClientInfo(Properties pProperties) throws SQLClientInfoException {
        // The interface declares only SQLClientInfoException here, so the shared
        // SQLFeatureNotSupportedException cannot be thrown; the null map gives no per-property
        // failure details.
        throw new SQLClientInfoException("Not supported by the in-memory connection", null);
    }

    @Override
    public void setClientInfo(String pName, String pValue) throws SQLClientInfoException {
        throw new SQLClientInfoException("Not supported by the in-memory connection", null);
    }

    @Override
    public void setHoldability(int pHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNetworkTimeout(Executor pExecutor, int pMilliseconds) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setReadOnly(boolean pReadOnly) throws SQLException {
        readOnly = pReadOnly;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw unsupported();
    }

    @Override
    public Savepoint setSavepoint(String pName) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setSchema(String pSchema) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTransactionIsolation(int pLevel) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> pMap) throws SQLException {
        throw unsupported();
    }

    @Override
    public <T> T unwrap(Class<T> pIface) throws SQLException {
        // A type this object is not an instance of is refused with the unsupported exception; for
        // a matching type such as Connection, the cast returns this same object.
        if (!pIface.isInstance(this)) {
            throw unsupported();
        }
        return pIface.cast(this);
    }
}
