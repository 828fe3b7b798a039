/*
 * Forwards each Reader operation, including equals, hashCode and toString, to a wrapped reader. A
 * subclass that overrides some methods keeps the pass-through behaviour for all the others. The
 * Reader's own lock object is never used, because no inherited method that takes it runs here.
 */
package com.drarara.commons.util.io;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

public class DelegatingReader extends Reader {
    /**
     * Set only by the constructor and never null-checked, so a null delegate fails on the first
     * forwarded call.
     */
    private Reader mDelegate;

    public DelegatingReader(Reader pDelegate) {
        mDelegate = pDelegate;
    }

    @Override
    public int hashCode() {
        return mDelegate.hashCode();
    }

    @Override
    public int read(CharBuffer pTarget) throws IOException {
        // Forwarded directly, like every read overload. A subclass overriding only read(char[],
        // int, int) does not see reads made through the other forms.
        return mDelegate.read(pTarget);
    }

    @Override
    public int read() throws IOException {
        return mDelegate.read();
    }

    @Override
    public int read(char[] pCbuf) throws IOException {
        return mDelegate.read(pCbuf);
    }

    @Override
    public boolean equals(Object pObj) {
        // Equality and hashing follow the delegate rather than the wrapper's identity.
        return mDelegate.equals(pObj);
    }

    @Override
    public int read(char[] pCbuf, int pOff, int pLen) throws IOException {
        return mDelegate.read(pCbuf, pOff, pLen);
    }

    @Override
    public long skip(long pN) throws IOException {
        return mDelegate.skip(pN);
    }

    @Override
    public boolean ready() throws IOException {
        return mDelegate.ready();
    }

    @Override
    public boolean markSupported() {
        return mDelegate.markSupported();
    }

    @Override
    public void mark(int pReadAheadLimit) throws IOException {
        mDelegate.mark(pReadAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        mDelegate.reset();
    }

    @Override
    public String toString() {
        return mDelegate.toString();
    }

    @Override
    public void close() throws IOException {
        // Closing the wrapper closes the delegate.
        mDelegate.close();
    }
}
