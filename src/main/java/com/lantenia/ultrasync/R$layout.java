package com.lantenia.ultrasync;

/**
 * Android layout resource ID. Its value must match the resource table.
 */
public final class R$layout {
		public static final int activity_main=0x7f03001e;
	}
