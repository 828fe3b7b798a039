package com.drarara.commons.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * To manage Byte Order Marker (BOM) for usual encodings in Java.
 */
public final class ByteOrderMarker implements Serializable {
    /**
     * Must be declared before the constants below, since register() uses it during static
     * initialisation. Reads iterate it without locking, while writes are serialised on the list's
     * monitor.
     */
    private static final List<ByteOrderMarker> BOM_LIST = new CopyOnWriteArrayList<>();

    /**
     * {@link ByteOrderMarker} constant for UTF-8 encoding
     */
    public static final ByteOrderMarker UTF_8 = register(EncodingConstants.UTF_8, new int[] { 0xef, 0xbb, 0xbf });

    /**
     * {@link ByteOrderMarker} constant for UTF-16 encoding with explicit big-endian byte order.
     */
    public static final ByteOrderMarker UTF_16BE = register(EncodingConstants.UTF_16 + "BE", new int[] { 0xfe, 0xff });

    /**
     * {@link ByteOrderMarker} constant for UTF-16 encoding with explicit little-endian byte order.
     */
    public static final ByteOrderMarker UTF_16LE = register(EncodingConstants.UTF_16 + "LE", new int[] { 0xff, 0xfe });

    /**
     * {@link ByteOrderMarker} constant for UTF-32 encoding with big-endian byte order.
     */
    public static final ByteOrderMarker UTF_32BE = register("UTF-32" + "BE", new int[] { 0x00, 0x00, 0xfe, 0xff });

    /**
     * {@link ByteOrderMarker} constant for UTF-32 encoding with little-endian byte order.
     */
    public static final ByteOrderMarker UTF_32LE = register("UTF-32" + "LE", new int[] { 0xff, 0xfe, 0x00, 0x00 });

    /**
     * Each entry is one unsigned byte value, 0 to 255. The array passed to register is stored as
     * is, so callers must not modify it afterwards.
     */
    private final int[] mBOMBytes;
    private final String mCharsetName;

    private ByteOrderMarker(final String pCharsetName, final int[] pBOMBytes) {
        mCharsetName = pCharsetName;
        mBOMBytes = pBOMBytes;
    }

    /**
     * Register a new BOM.
     *
     * @param pCharsetName
     *        Charset name for this BOM
     * @param pBOMBytes
     *        BOM bytes
     * @return The registered {@link ByteOrderMarker}
     */
    public static ByteOrderMarker register(final String pCharsetName, final int[] pBOMBytes) {
        if (pCharsetName == null) {
            throw new IllegalArgumentException("charsetname should not be null");
        }
        if (pBOMBytes == null) {
            throw new IllegalArgumentException("bomBytes should not be null");
        }
        // The check and the add happen under one lock, so concurrent registrations of the same
        // bytes cannot both be added.
        synchronized (BOM_LIST) {
            for (ByteOrderMarker bom : BOM_LIST) {
                // Byte sequences are unique across the registry. Re-registering the same bytes
                // with the same name returns the existing instance, while a different name fails.
                // The same name with different bytes is accepted, and fromCharset then returns the
                // earlier one.
                if (Arrays.equals(bom.mBOMBytes, pBOMBytes)) {
                    if (bom.getCharsetName().equals(pCharsetName)) {
                        return bom;
                    } else {
                        throw new RuntimeException(MessageFormat.format(
                                "Cannot register BOM {0} for charset {1} because they are already registered with charset {2}",
                                toHexaString(pBOMBytes), pCharsetName, bom.getCharsetName()));
                    }
                }
            }
            ByteOrderMarker bom = new ByteOrderMarker(pCharsetName, pBOMBytes);
            BOM_LIST.add(bom);
            return bom;
        }
    }

    /**
     * Return the {@link ByteOrderMarker} for the given charset name.
     *
     * @param pCharsetName
     * @return The {@link ByteOrderMarker} for the given charset name, or <code>null</code> if none.
     */
    public static ByteOrderMarker fromCharset(final String pCharsetName) {
        if (pCharsetName == null) {
            return null;
        }
        for (ByteOrderMarker bom : BOM_LIST) {
            // The match is exact and case-sensitive: "utf-8" does not find UTF_8.
            if (bom.getCharsetName().equals(pCharsetName)) {
                return bom;
            }
        }
        return null;
    }

    /**
     * Detect the {@link ByteOrderMarker} for the given fist bytes.
     *
     * <p>If there is many {@link ByteOrderMarker} matching the given first bytes, the one with the longest bytes list
     * will be used.
     *
     * @param pFirstBytes
     * @return The matching {@link ByteOrderMarker}, or <code>null</code> if there is no registered {@link ByteOrderMarker}
     *         matching the given first bytes
     */
    public static ByteOrderMarker detectFromFirstBytes(final int[] pFirstBytes) {
        return detectFromFirstBytes(pFirstBytes, BOM_LIST);
    }

    /**
     * Detect the {@link ByteOrderMarker} for the given fist bytes.
     *
     * <p>If there is many {@link ByteOrderMarker} matching the given first bytes, the one with the longest bytes list
     * will be used.
     *
     * @param pFirstBytes
     * @param pAllowedBOMs
     * @return The matching {@link ByteOrderMarker}, or <code>null</code> if there is no given {@link ByteOrderMarker}
     *         matching the given first bytes
     */
    public static ByteOrderMarker detectFromFirstBytes(final int[] pFirstBytes,
            Iterable<ByteOrderMarker> pAllowedBOMs) {
        if (pFirstBytes == null) {
            return null;
        }
        ByteOrderMarker matchingBom = null;
        for (ByteOrderMarker bom : pAllowedBOMs) {
            if (bom.matchesFirstBytes(pFirstBytes)) {
                // FF FE 00 00 matches both UTF-16LE and UTF-32LE, and the longer UTF-32LE wins. On
                // equal lengths the strict < keeps the first match found.
                if (matchingBom == null || matchingBom.getBOMBytes().length < bom.getBOMBytes().length) {
                    matchingBom = bom;
                }
            }
        }
        return matchingBom;
    }

    /**
     * Check if the given first bytes matches this {@link ByteOrderMarker}.
     *
     * @param pFirstBytes
     * @return
     */
    public boolean matchesFirstBytes(final int[] pFirstBytes) {
        // Values are compared as ints, so callers must pass unsigned 0 to 255 values (as
        // InputStream.read returns), not signed bytes such as -1 for 0xFF. Input bytes beyond the
        // BOM length are ignored.
        if (mBOMBytes.length > pFirstBytes.length) {
            return false;
        } else {
            for (int i = 0; i < mBOMBytes.length; i++) {
                if (mBOMBytes[i] != pFirstBytes[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns a clone of the BOM bytes.
     *
     * @return
     */
    public int[] getBOMBytes() {
        return mBOMBytes.clone();
    }

    /**
     * Returns the charset name.
     *
     * @return
     */
    public String getCharsetName() {
        return mCharsetName;
    }

    /**
     * Return a hexa-string representation for the given bytes: {@link #toString()}.
     *
     * @return
     */
    public static String toHexaString(int[] pBytes) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < pBytes.length; i++) {
            int current = pBytes[i];
            if (res.length() > 0) {
                res.append(" ");
            }
            res.append("0x");
            // No zero padding: {0xef, 0x00} gives "0xEF 0x0".
            res.append(Integer.toHexString(current).toUpperCase());
        }
        return res.toString();
    }

    /**
     * Return a hexa-string representation for the BOM bytes: {@link #toHexaString(int[])}.
     *
     * @return
     */
    @Override
    public String toString() {
        return "ByteOrderMarker(" + getCharsetName() + ", " + toHexaString(mBOMBytes) + ")";
    }

    /**
     * Get the available {@link ByteOrderMarker}.
     *
     * @return
     */
    public static List<ByteOrderMarker> availableBOMs() {
        // Read-only live view; later registrations show up in it.
        return Collections.unmodifiableList(BOM_LIST);
    }

    /**
     * Returns the maximal bytes list length.
     *
     * @return
     */
    public static int longestBOMBytesLength() {
        // Returns 0 if nothing is registered, and 4 with the built-in constants.
        int maxLength = 0;
        for (ByteOrderMarker bom : BOM_LIST) {
            maxLength = Math.max(maxLength, bom.getBOMBytes().length);
        }
        return maxLength;
    }

    /**
     * Write the BOM bytes.
     *
     * @param pOutStream
     * @throws IOException
     */
    public void writeBOMBytes(OutputStream pOutStream) throws IOException {
        for (int bomByte : mBOMBytes) {
            // OutputStream.write(int) writes only the low-order 8 bits of each value.
            pOutStream.write(bomByte);
        }
    }
}
