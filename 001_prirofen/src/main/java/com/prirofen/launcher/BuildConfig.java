package com.prirofen.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
