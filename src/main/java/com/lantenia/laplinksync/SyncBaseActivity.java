/*
 * Adds nothing to BaseActivity; its body is empty.
 */
package com.lantenia.laplinksync;

public class SyncBaseActivity extends BaseActivity {
}
