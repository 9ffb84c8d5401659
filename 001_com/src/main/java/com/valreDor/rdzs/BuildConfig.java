package com.valreDor.rdzs;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
