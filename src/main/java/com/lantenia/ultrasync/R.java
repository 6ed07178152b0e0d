package com.lantenia.ultrasync;

public final class R {
}
