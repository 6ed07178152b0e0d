package com.lantenia.ultrasync;

public final class R {

	/**
	 * Android dimension resource IDs. Values must match the app's resource table.
	 */
	public static final class dimen {
	        public static final int activity_horizontal_margin=0x7f060008;
	        public static final int activity_vertical_margin=0x7f060009;
	    }

	/**
	 * Android drawable resource ID. Its value must match the resource table.
	 */
	public static final class drawable {
			public static final int ic_launcher=0x7f0200ea;
		}

	/**
	 * Android view and menu item IDs that are looked up at runtime.
	 */
	public static final class id {
			public static final int action_settings=0x7f0900f9;
			public static final int connect=0x7f0900fc;
			public static final int quit=0x7f0900fa;
			public static final int refresh=0x7f0900fb;
			public static final int start=0x7f090010;
			public static final int trace=0x7f090087;
		}

	/**
	 * Android layout resource ID. Its value must match the resource table.
	 */
	public static final class layout {
			public static final int activity_main=0x7f03001e;
		}

	/**
	 * Android menu resource ID. Its value must match the resource table.
	 */
	public static final class menu {
			public static final int main=0x7f0c0005;
		}

	/**
	 * Android string resource IDs. Each value must match the app's resource table, or lookups return
	 * the wrong text.
	 */
	public static final class string {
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

	/**
	 * Android style resource IDs. Values must match the resource table.
	 */
	public static final class style {
	        public static final int AppBaseTheme=0x7f080000;
	        public static final int AppTheme=0x7f080001;
	    }
}
