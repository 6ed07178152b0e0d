package com.lantenia.ultrasync;

/**
 * Android drawable resource ID. Its value must match the resource table.
 */
public final class R$drawable {
		public static final int ic_launcher=0x7f0200ea;
	}
