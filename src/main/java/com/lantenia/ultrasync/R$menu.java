package com.lantenia.ultrasync;

/**
 * Android menu resource ID. Its value must match the resource table.
 */
public final class R$menu {
		public static final int main=0x7f0c0005;
	}
