package com.game.chinchon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
