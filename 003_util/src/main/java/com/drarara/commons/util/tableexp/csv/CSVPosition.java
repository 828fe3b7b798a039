package com.drarara.commons.util.tableexp.csv;

/**
 * This Object may be used to identify the current reading position of the reader. It identifies :
 * <ul>
 * <li>Physical position : The reading line and column in that) - starting from 0</li>
 * <li>Logical position : The current row and field of the reading cursor.</li>
 * </ul>
 */
public class CSVPosition {

    /**
     * All values are copied in at construction, so a position does not move with the reader. The
     * reader sets every value to -1 before the first row.
     */
    private long mPhysicalLineIndex;

    private long mPhysicalLineStartPos;

    private long mAbsolutePosition;

    private long mRowIndex;

    private long mFieldIndex;

    private long mFieldAbsoluteStartPos;

    /**
     * Constructor
     *
     * @param pPhysicalLineIndex           the current physical line
     * @param pPhysicalLineStartPos        the absolute position of the line start
     * @param pCurrentCharAbsolutePosition the absolute position of the current char
     * @param pCurrentRowIndex             the current logical row index (0 based)
     * @param pCurrentFieldIndex           the current logical field index (0 based)
     * @param pCurrentFieldAbsoluteStartPos the absolute position of the current field start
     */
    CSVPosition(long pPhysicalLineIndex,
                long pPhysicalLineStartPos,
                long pCurrentCharAbsolutePosition,
                long pCurrentRowIndex,
                long pCurrentFieldIndex,
                long pCurrentFieldAbsoluteStartPos) {
        mPhysicalLineIndex = pPhysicalLineIndex;
        mPhysicalLineStartPos = pPhysicalLineStartPos;
        mAbsolutePosition = pCurrentCharAbsolutePosition;
        mRowIndex = pCurrentRowIndex;
        mFieldIndex = pCurrentFieldIndex;
        mFieldAbsoluteStartPos = pCurrentFieldAbsoluteStartPos;
    }

    /**
     * @return the absolute position of the current char
     */
    public long getAbsolutePosition() {
        return mAbsolutePosition;
    }

    /**
     * @return the physical line index
     */
    public long getPhysicalLineIndex() {
        return mPhysicalLineIndex;
    }

    /**
     * @return the index of the current char in the physical line
     */
    public long getCharIndexInLine() {
        // For example, a line starting at absolute 120 with the current char at 127 gives column
        // 7. After a line break inside an escaped field, the line start moves, so the column
        // counts from that inner line.
        return mAbsolutePosition - mPhysicalLineStartPos;
    }

    /**
     * @return the mRowIndex
     */
    public long getRowIndex() {
        return mRowIndex;
    }

    /**
     * @return the mFieldIndex
     */
    public long getFieldIndex() {
        return mFieldIndex;
    }

    /**
     * @return the index of the current char in the field
     */
    private long getCharIndexInField() {
        // For an escaped field, the start is the first char after the opening escape string. For
        // example, start 40 and current 45 give char 5.
        return mAbsolutePosition - mFieldAbsoluteStartPos;
    }

    @Override
    public String toString() {
        final StringBuilder bldr = new StringBuilder();
        bldr.append("Position: ");
        bldr.append("Physical(line:").append(mPhysicalLineIndex).append(", column:").append(getCharIndexInLine()).append(")");
        bldr.append(" / ");
        bldr.append("Logical(row:")
            .append(mRowIndex)
            .append(", field:")
            .append(mFieldIndex)
            .append(", char:")
            .append(getCharIndexInField())
            .append(")");
        return bldr.toString();
    }
}
