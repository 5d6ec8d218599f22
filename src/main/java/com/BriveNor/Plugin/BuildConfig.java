package com.BriveNor.Plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
