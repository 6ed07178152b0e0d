/*
 * Stand-in for the SideNavigation library's callback interface (com.devspark.sidenavigation),
 * which no registry serves. Written from the app's callers.
 */
package com.devspark.sidenavigation;

public interface ISideNavigationCallback {
	/** Called with the id of the menu item the user tapped. */
	void onSideNavigationItemClick(int itemId);
}
