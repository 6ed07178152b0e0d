package com.lantenia.ultrasync;

/**
 * Values are distinct powers of two, so each flag occupies its own bit.
 */
public enum UltrasyncConnection$ListFlags
{
	DirectoriesOnly(1),
	SummariesOnly(2),
	RunningTotals(4),
	DontListLinkTarget(8),
	SaveResultsOnCancel(16),
	ExcludeReadOnly(32),
	ExcludeHidden(64),
	ExcludeSystem(128);
	
	public int value() { return val;}
	private final int val;
	UltrasyncConnection$ListFlags(int value) { val = value;}
}
