/*
 * Row-by-row table source; callers check hasNext before each readRow.
 */
package com.drarara.commons.util.tableexp;

public interface ITableReader {

	Object[] readRow();

	boolean hasNext();
}
