package com.cylazo.ghz;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
