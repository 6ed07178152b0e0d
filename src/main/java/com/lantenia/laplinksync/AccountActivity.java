package com.lantenia.laplinksync;

/**
 * Declares nothing of its own; all behaviour comes from SyncBaseActivity.
 */
public class AccountActivity extends SyncBaseActivity {
}
