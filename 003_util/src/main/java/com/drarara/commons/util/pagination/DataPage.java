package com.drarara.commons.util.pagination;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.drarara.commons.util.collections.GuavaCollectors;

import java.util.List;
import java.util.function.Function;

/**
 * Represents a logical page of data.
 *
 */
@AutoValue
public abstract class DataPage<T> {

   /**
    * The elements are copied into an ImmutableList, so the page does not see later changes to the
    * caller's list.
    */
   public static <T> DataPage<T> create(final List<? extends T> elements, final long offset, final int limit,
         final boolean previousPageAvailable,
         final boolean nextPageAvailable) {
      Preconditions.checkNotNull(elements);
      Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
      Preconditions.checkArgument(limit >= 0, "limit must be >= 0");
      // A page never holds more than its limit, so a page with limit 0 must be empty.
      Preconditions.checkArgument(elements.size() <= limit, "elements size cannot exceed limit");
      return new AutoValue_DataPage<T>(ImmutableList.copyOf(elements), offset, limit, previousPageAvailable,
            nextPageAvailable);
   }

   /**
    * @return current page elements
    */
   public abstract ImmutableList<T> getElements();

   /**
    * @return the logical offset of this page.
    */
   public abstract long getOffset();

   /**
    * @return the maximum number of elements in this page
    */
   public abstract int getLimit();

   /**
    * @return <code>true</code> if the page before this page exists.
    */
   public abstract boolean isPreviousPageAvailable();

   /**
    * @return <code>true</code> if the page after this page exists.
    */
   public abstract boolean isNextPageAvailable();

   /**
    * @return the offset of the next page.
    * @throws IllegalStateException if the next page isn't available.
    */
   public long nextPageOffset() {
      Preconditions.checkState(isNextPageAvailable());
      // Advances by the full limit, whatever the element count. For example, offset 40 with limit
      // 20 gives 60.
      return getOffset() + getLimit();
   }

   /**
    * @return the offset of the previous page.
    * @throws IllegalStateException if the previous page isn't available.
    */
   public long previousPageOffset() {
      Preconditions.checkState(isPreviousPageAvailable());
      // Clamped at zero. For example, offset 10 with limit 20 gives 0 rather than -10, so this
      // previous page overlaps the current one.
      return Math.max(0L, getOffset() - getLimit());
   }

   /**
    * Return a page mapping all elements using the given mapper.
    *
    * @param mapper the element mapper function
    * @param <R>the return type of the mapper function
    *
    * @return The same datapage with mapped elements using provided mapper.
    */
   public <R> DataPage<R> withMappedElements(final Function<T, R> mapper) {
      // Rebuilt through create so the same checks run again. Mapping keeps the element count,
      // offset, limit and both flags.
      return DataPage.<R> create(
            getElements().stream()
                  .map(mapper)
                  .collect(GuavaCollectors.<R> toImmutableList()),
            // Same offset
            this.getOffset(),
            // same limit
            getLimit(),
            // same previous page
            isPreviousPageAvailable(),
            // same next page
            isNextPageAvailable());
   }

}
