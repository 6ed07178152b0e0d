package com.lantenia.ultrasync;

/**
 * The user list controls which users can connect to the current UltrasyncLib engine instance.
 */
public interface UserList
{
	/**
	 * Adds a new user name to the user list
	 * @param userName User name to add
	 * @param password Password of the given user name
	 * @return True if the given username and password was added to the list
	 */
	boolean addUser(String userName, String password);
	/**
	 * Removes an existing user name from the user list
	 * @param userName The name of the existing user to remove
	 * @return True if the given user name was removed
	 */
	boolean removeUser(String userName);
	/**
	 * Gets the users names of the current user list
	 * @return String array containing all currently valid user names 
	 */
	String[] getUsernames();
	/**
	 * Validates a username and password against the current user list
	 * @return True if the given username is on the list and matches the given password 
	 */
	boolean validateUser(String userName, String password);
}
