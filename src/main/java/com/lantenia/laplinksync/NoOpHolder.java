/*
 * An empty package-private class with no fields or methods.
 */
package com.lantenia.laplinksync;

class NoOpHolder {
    
}
