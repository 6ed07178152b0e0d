package com.lantenia.ultrasync;

/**
 * Android dimension resource IDs. Values must match the app's resource table.
 */
public final class R$dimen {
        public static final int activity_horizontal_margin=0x7f060008;
        public static final int activity_vertical_margin=0x7f060009;
    }
