package com.lantenia.ultrasync;

/**
 * Fields left null are not written back to the engine.
 */
public class UltrasyncConnectionCallbacks$AuthenticationPromptData
{
	public String username;
	public String password;
	public UltrasyncConnectionCallbacks$AuthenticationPromptData(){username=null; password=null;}
}
