package com.drarara.commons.util.lang;

/**
 * Class providing a pair of values of any types.<br>
 * A {@link Pair} is defined by a left and right values.<br>
 * Simply use the static method :
 * <code>Pair<Integer, Integer> pair = Pair.create(2, 3);</code><br>
 * You can also use the constructor.<br>
 * You can access two values attributes directly using getLeft() and getRight().<br>
 * You can also use the method setLeft() and setRight().<br>
 * <b>Warning</b> : if you set a Pair property to any other user objects,
 * please override hashcode(), equals() and toString() methods to fit your type.
 *
 */
public class Pair<L, R> {
  /**
   * The pair is mutable and hashCode depends on both values. A pair used as a hash key or set
   * element must not be changed while stored.
   */
  private L mLeft;
  private R mRight;

  /**
   * Default constructor (setting both values to null).
   */
  public Pair() {
    super();
  }

  /**
   * Creates a pair with two values and returns it.
   * @param left first value
   * @param right second value
   * @param <L> Type of first value assigned
   * @param <R> Type of second value assigned
   * @return a pair with applied values
   */
  public static <L, R> Pair<L, R> create(L left, R right){
    return new Pair<>(left, right);
  }

  /**
   * Constructor setting two values.
   * @param pLeft left value
   * @param pRight right value
   */
  public Pair(L pLeft, R pRight) {
    super();
    mLeft = pLeft;
    mRight = pRight;
  }

  /**
   * Gets the left value.
   * @return the left value.
   */
  public L getLeft() {
    return mLeft;
  }

  /**
   * Gets the right value.
   * @return the right value.
   */
  public R getRight() {
    return mRight;
  }

  /**
   * Sets the left value.
   * @param pLeft the value to set
   */
  public void setLeft(L pLeft) {
    mLeft = pLeft;
  }

  /**
   * Sets the right value.
   * @param pRight the value to set
   */
  public void setRight(R pRight) {
    mRight = pRight;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null value hashes as 0. Example: a pair of two nulls hashes to 31 * 31 = 961.
    result = prime * result + ((mLeft == null) ? 0 : mLeft.hashCode());
    result = prime * result + ((mRight == null) ? 0 : mRight.hashCode());
    return result;
  }


  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The check uses getClass rather than instanceof, so a subclass instance never equals a plain
    // Pair holding the same values.
    if (getClass() != obj.getClass())
      return false;
    Pair<?, ?> other = (Pair<?, ?>) obj;
    // Each side is compared null-safely, and two nulls on the same side count as equal.
    if (mLeft == null) {
      if (other.mLeft != null)
        return false;
    } else if (!mLeft.equals(other.mLeft))
      return false;
    if (mRight == null) {
      if (other.mRight != null)
        return false;
    } else if (!mRight.equals(other.mRight))
      return false;
    return true;
  }


  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "Pair [mLeft=" + mLeft + ", mRight=" + mRight + "]";
  }



}
