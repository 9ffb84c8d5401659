package com.belsanex.ganga.yj.sf;

/**
 * Utility container for empty byte arrays.
 */
public final class EmptyBytes {

  /**
   * Static, zero-sized byte arrays.
   */
  public static final byte[] FIRST = new byte[0];
  public static final byte[] SECOND = new byte[0];
  public static final byte[] THIRD = new byte[0];
}
