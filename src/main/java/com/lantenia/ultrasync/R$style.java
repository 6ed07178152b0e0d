package com.lantenia.ultrasync;

/**
 * Android style resource IDs. Values must match the resource table.
 */
public final class R$style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
