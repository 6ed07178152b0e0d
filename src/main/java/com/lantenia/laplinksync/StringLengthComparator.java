/*
 * Orders strings longest first and breaks equal lengths with String.compareTo, so "abc" comes
 * before "ab" and "ab" before "ba"; arguments that are not Strings fail the cast.
 */
package com.lantenia.laplinksync;

import java.util.Comparator;

class StringLengthComparator implements Comparator {
	final Object service;
	
	StringLengthComparator(Object serv) {
		service = serv;
	}
	
    @Override
    public int compare(Object s1, Object s2) {
        return compareByLength((String)s1, (String)s2);
    }

    // longer strings first, equal lengths in natural order
    public int compareByLength(String s1, String s2) {
    	int retVal;
    	int s1Length = s1.length();
    	int s2Length = s2.length();
    	
    	
    	if (s1Length == s2Length) {
            retVal = s1.compareTo(s2);
    	}
    	else {
    		retVal = s1Length > s2Length ? -1: 1;
    	}
    	
        return retVal;
    }
}
