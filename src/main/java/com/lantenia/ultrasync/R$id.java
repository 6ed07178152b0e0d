package com.lantenia.ultrasync;

/**
 * Android view and menu item IDs that are looked up at runtime.
 */
public final class R$id {
		public static final int action_settings=0x7f0900f9;
		public static final int connect=0x7f0900fc;
		public static final int quit=0x7f0900fa;
		public static final int refresh=0x7f0900fb;
		public static final int start=0x7f090010;
		public static final int trace=0x7f090087;
	}
