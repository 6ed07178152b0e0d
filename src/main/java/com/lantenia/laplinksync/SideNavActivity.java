/*
 * Base for screens with a slide-out side menu, opened by the action bar home button, by swipes and
 * by a shadow overlay. Subclasses call initSideNavigation once their layout is set. That call
 * loads the menu, attaches a SwipeTouchListener to the content layout and attaches a
 * SideNavTouchListener to the shadow view. sideNavigation and shadowView stay null until then, so
 * the home, back and menu-click handlers depend on that call coming first. Menu clicks pass
 * through the subclass's canNavigateTo and open the sync, settings or about screen.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationView;

public abstract class SideNavActivity extends SyncBaseActivity implements
		ISideNavigationCallback {

	ImageView shadowView;
	SideNavigationView sideNavigation;
	private RelativeLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the home button as up, so selecting android.R.id.home toggles the menu in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void initSideNavigation(int sideNavigationId, int contentLayoutId, int shadowViewId) {
		sideNavigation = (SideNavigationView) findViewById(sideNavigationId);
		sideNavigation.setMenuItems(R.menu.side_navigation_menu);
		sideNavigation.setMenuClickCallback(this);		
		
		SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this);
		
		contentLayout = (RelativeLayout) findViewById(contentLayoutId);
		contentLayout.setOnTouchListener(swipeTouchListener);

		shadowView = (ImageView) findViewById(shadowViewId);
		shadowView.setOnTouchListener(new SideNavTouchListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			sideNavigation.toggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSideNavigationItemClick(int itemId) {
		if (canNavigateTo(itemId)) {
			Intent intent;
			switch (itemId) {
			case R.id.side_navigation_menu_item1:
				if (mbSmallScreenDevice)
					intent = new Intent(this, DevicesActivitySmall.class);			
				else
					intent = new Intent(this, DevicesActivity.class);
				
				// These extras give the devices screen its title and icon. CLEAR_TOP closes the
				// activities above an existing instance instead of stacking a new one.
				intent.putExtra("EXTRA_TITLE", getString(R.string.title_tab_sync));
				intent.putExtra("EXTRA_RESOURCE_ID", R.drawable.ic_sync);		
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// Passing 0, 0 turns off the transition animation.
				overridePendingTransition(0, 0);
				break;
			case R.id.side_navigation_menu_item2:
				intent = new Intent(this, SettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
				overridePendingTransition(0, 0);
				break;
			case R.id.side_navigation_menu_item3:
				intent = new Intent(this, AboutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
				overridePendingTransition(0, 0);
				break;
			// An unknown id restores the shadow but does not finish this activity.
			default:
				shadowView.setVisibility(View.VISIBLE);
				return;
			}

			// After a launch the shadow is restored and this activity finishes, so a menu jump
			// replaces the current screen instead of stacking on it.
			shadowView.setVisibility(View.VISIBLE);
			finish();
		} else {
			// When canNavigateTo returns false, nothing opens and only the shadow is made visible.
			shadowView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Lets each subclass refuse a menu item; a refused item only restores the shadow view.
	 */
	protected abstract boolean canNavigateTo(int itemId);

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and leaves the screen only when the menu is hidden.
		if (sideNavigation.isShown()) {
			sideNavigation.hideMenu();
		} else {
			super.onBackPressed();
		}
	}

	protected void setActionBarTitle(int titleResId, int iconResId) {
		// The title is wrapped in a font tag and parsed with Html.fromHtml so it shows in white.
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>" + getString(titleResId)
						+ "</font>"));

		getSupportActionBar().setIcon(iconResId);
	}

	public void openMenu() {
		sideNavigation.showMenu();
	}

	public void closeMenu() {
		sideNavigation.hideMenu();
	}
	
	/**
	 * SwipeTouchListener calls these empty hooks for vertical swipes; subclasses can override
	 * them.
	 */
	public void onSwipeUp() {
		
	}
	
	public void onSwipeDown() {
		
	}
}
