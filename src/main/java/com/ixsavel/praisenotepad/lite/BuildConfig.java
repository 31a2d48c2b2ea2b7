package com.ixsavel.praisenotepad.lite;

public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
