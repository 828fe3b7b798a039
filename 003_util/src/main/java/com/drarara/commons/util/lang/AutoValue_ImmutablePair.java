package com.drarara.commons.util.lang;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_ImmutablePair<L, R> extends ImmutablePair<L, R> {

  private final L left;

  private final R right;

  AutoValue_ImmutablePair(
      L left,
      R right) {
    if (left == null) {
      throw new NullPointerException("Null left");
    }
    this.left = left;
    if (right == null) {
      throw new NullPointerException("Null right");
    }
    this.right = right;
  }

  @Override
  public L getLeft() {
    return left;
  }

  @Override
  public R getRight() {
    return right;
  }

  @Override
  public String toString() {
    return "ImmutablePair{"
        + "left=" + left + ", "
        + "right=" + right
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ImmutablePair) {
      ImmutablePair<?, ?> that = (ImmutablePair<?, ?>) o;
      return this.left.equals(that.getLeft())
          && this.right.equals(that.getRight());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= left.hashCode();
    h$ *= 1000003;
    h$ ^= right.hashCode();
    return h$;
  }

}
