/*
 * Stand-in for the SideNavigation library's panel view (com.devspark.sidenavigation), which no
 * registry serves. Written from the app's callers: a panel listing the items of a menu resource,
 * shown and hidden on request; a tap on an item calls back with its id and hides the panel.
 */
package com.devspark.sidenavigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class SideNavigationView extends LinearLayout {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final LinearLayout menuPanel;
	private ISideNavigationCallback callback;

	public SideNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuPanel = new LinearLayout(context);
		menuPanel.setOrientation(VERTICAL);
		menuPanel.setBackgroundColor(Color.DKGRAY);
		menuPanel.setVisibility(GONE);
		addView(menuPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Lists the items of the menu resource menuId, one row each. */
	public void setMenuItems(int menuId) {
		menuPanel.removeAllViews();
		XmlResourceParser parser = getResources().getXml(menuId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
					continue;
				}
				final int itemId = parser.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
				int titleId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
				TextView row = new TextView(getContext());
				row.setId(itemId);
				row.setText(titleId != 0 ? getResources().getString(titleId) : parser.getAttributeValue(ANDROID_NS, "title"));
				row.setTextColor(Color.WHITE);
				row.setPadding(24, 24, 24, 24);
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hideMenu();
						if (callback != null) {
							callback.onSideNavigationItemClick(itemId);
						}
					}
				});
				menuPanel.addView(row);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("unreadable menu resource " + menuId, e);
		} finally {
			parser.close();
		}
	}

	public void setMenuClickCallback(ISideNavigationCallback callback) {
		this.callback = callback;
	}

	public void showMenu() {
		menuPanel.setVisibility(VISIBLE);
	}

	public void hideMenu() {
		menuPanel.setVisibility(GONE);
	}

	public void toggleMenu() {
		if (isShown()) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	/** True while the menu panel is showing. */
	@Override
	public boolean isShown() {
		return menuPanel.getVisibility() == VISIBLE;
	}
}
