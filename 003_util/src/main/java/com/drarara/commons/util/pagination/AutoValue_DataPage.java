/*
 * Holds the values of one DataPage in final fields and answers each getter from them.
 * DataPage.create copies the element list into an ImmutableList and checks offset, limit and size
 * before calling this constructor, and equals, hashCode and toString all cover the same five
 * values.
 */
package com.drarara.commons.util.pagination;

import com.google.common.collect.ImmutableList;

final class AutoValue_DataPage<T> extends DataPage<T> {

  private final ImmutableList<T> elements;
  private final long offset;
  private final int limit;
  private final boolean previousPageAvailable;
  private final boolean nextPageAvailable;

  AutoValue_DataPage(
      ImmutableList<T> elements,
      long offset,
      int limit,
      boolean previousPageAvailable,
      boolean nextPageAvailable) {
    // Only elements is checked here; the offset and limit ranges are checked by DataPage.create.
    if (elements == null) {
      throw new NullPointerException("Null elements");
    }
    this.elements = elements;
    this.offset = offset;
    this.limit = limit;
    this.previousPageAvailable = previousPageAvailable;
    this.nextPageAvailable = nextPageAvailable;
  }

  @Override
  public ImmutableList<T> getElements() {
    return elements;
  }

  @Override
  public long getOffset() {
    return offset;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  public boolean isPreviousPageAvailable() {
    return previousPageAvailable;
  }

  @Override
  public boolean isNextPageAvailable() {
    return nextPageAvailable;
  }

  @Override
  public String toString() {
    return "DataPage{"
        + "elements=" + elements + ", "
        + "offset=" + offset + ", "
        + "limit=" + limit + ", "
        + "previousPageAvailable=" + previousPageAvailable + ", "
        + "nextPageAvailable=" + nextPageAvailable
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any DataPage, not only this class, and compares through its getters, so two pages
    // with equal elements, offset, limit and flags are equal.
    if (o instanceof DataPage<?>) {
      DataPage<?> that = (DataPage<?>) o;
      return (this.elements.equals(that.getElements()))
           && (this.offset == that.getOffset())
           && (this.limit == that.getLimit())
           && (this.previousPageAvailable == that.isPreviousPageAvailable())
           && (this.nextPageAvailable == that.isNextPageAvailable());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in each field in turn by multiplying by 1000003 and then XORing in the field's hash.
    // The long offset is reduced to an int by XORing its high and low halves, and each boolean
    // maps to 1231 or 1237, as Boolean.hashCode does.
    int h = 1;
    h *= 1000003;
    h ^= elements.hashCode();
    h *= 1000003;
    h ^= (int) (offset >>> 32 ^ offset);
    h *= 1000003;
    h ^= limit;
    h *= 1000003;
    h ^= previousPageAvailable ? 1231 : 1237;
    h *= 1000003;
    h ^= nextPageAvailable ? 1231 : 1237;
    return h;
  }

}
