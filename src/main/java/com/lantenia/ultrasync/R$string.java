package com.lantenia.ultrasync;

/**
 * Android string resource IDs. Each value must match the app's resource table, or lookups return
 * the wrong text.
 */
public final class R$string {
		public static final int action_settings=0x7f070001;
		public static final int app_name=0x7f070000;
		public static final int connect=0x7f070006;
		public static final int hello_world=0x7f070002;
		public static final int quit=0x7f070003;
		public static final int refresh=0x7f070005;
		public static final int start=0x7f070004;
		public static final int timeout_toast_text=0x7f070008;
		public static final int ultrasync_inv_text=0x7f070007;
	}
