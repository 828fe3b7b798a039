/*
 * Forwards each InputStream operation, including equals, hashCode and toString, to a wrapped
 * stream. A subclass that overrides some methods keeps the pass-through behaviour for all the
 * others.
 */
package com.drarara.commons.util.io;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream extends InputStream {
    /**
     * Set only by the constructor and never null-checked, so a null delegate fails on the first
     * forwarded call.
     */
    private InputStream mDelegate;

    @Override
    public int read() throws IOException {
        return mDelegate.read();
    }

    @Override
    public int hashCode() {
        // hashCode and equals follow the delegate rather than the wrapper's identity.
        return mDelegate.hashCode();
    }

    @Override
    public int read(byte[] pB) throws IOException {
        // This overload is forwarded directly, not through read(byte[], int, int). A subclass
        // overriding only that three-argument form does not see reads made through this method.
        return mDelegate.read(pB);
    }

    @Override
    public boolean equals(Object pObj) {
        return mDelegate.equals(pObj);
    }

    @Override
    public int read(byte[] pB, int pOff, int pLen) throws IOException {
        return mDelegate.read(pB, pOff, pLen);
    }

    @Override
    public long skip(long pN) throws IOException {
        return mDelegate.skip(pN);
    }

    @Override
    public String toString() {
        return mDelegate.toString();
    }

    @Override
    public int available() throws IOException {
        return mDelegate.available();
    }

    @Override
    public void close() throws IOException {
        mDelegate.close();
    }

    @Override
    public void mark(int pReadlimit) {
        // Whether mark and reset work depends entirely on the delegate, as markSupported reports.
        mDelegate.mark(pReadlimit);
    }

    @Override
    public void reset() throws IOException {
        mDelegate.reset();
    }

    @Override
    public boolean markSupported() {
        return mDelegate.markSupported();
    }

    public DelegatingInputStream(InputStream pDelegate) {
        mDelegate = pDelegate;
    }
}
