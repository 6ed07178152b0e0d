package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * About screen: the about texts, the check for updates and the buy buttons. The check runs
 * mBackgroundRunnable on its own thread, which posts mResultRunnable to show the answer.
 */
public class AboutActivity extends SideNavActivity {
	AlertDialog dialog = null;
	View dialogView = null;
	String dialogTitle = null;
	String dialogDetails = null;
	String url = null;
	boolean updatesAvailable = false;
	boolean mResult = false;

	final Handler mHandler = new Handler();
	final Runnable mBackgroundRunnable = new AboutInitRunnable(this);
	final Runnable mResultRunnable = new AboutUpdatesRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		setActionBarTitle(R.string.about_title, R.drawable.storelogo);

		// The texts are HTML whose inline images are drawables of this package.
		((TextView) findViewById(R.id.abouttext)).setText(Html.fromHtml(getString(R.string.about_text), new AboutImageGetter(this), null));
		((TextView) findViewById(R.id.aboutupdatestext)).setText(Html.fromHtml(getString(R.string.about_updates_text), new AboutImageGetter3(this), null));
		((TextView) findViewById(R.id.aboutbuytext)).setText(Html.fromHtml(getString(R.string.about_buy_text), new DrawableImageGetter(this), null));

		((Button) findViewById(R.id.btn_checkupdates)).setOnClickListener(new AboutWaitClickListener(this));

		// Amazon installs buy from Amazon, every other edition from the web shop.
		Button buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(new AboutBuyClickListener(this));
		Button amazonButton = (Button) findViewById(R.id.btn_amazon);
		amazonButton.setOnClickListener(new AmazonClickListener2(this));
		if (mPkgReseller == 1) {
			buyButton.setVisibility(View.GONE);
		} else {
			amazonButton.setVisibility(View.GONE);
		}

		initSideNavigation(R.id.side_navigation_view, R.id.lowestlayout, R.id.sidebar);
	}

	@Override
	protected boolean canNavigateTo(int itemId) {
		return true;
	}

	/**
	 * Asks the update server named by update_check_url. It answers with two lines: the newest
	 * version code, then the url to download it from. updatesAvailable is set when that code is
	 * above this app's own version code. Returns false when no answer could be read.
	 */
	boolean fetchResult() {
		boolean retVal = false;
		updatesAvailable = false;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(getString(R.string.update_check_url));
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String[] lines = EntityUtils.toString(response.getEntity()).trim().split("\\s*\n\\s*");
				if (lines.length >= 2) {
					int newestVersion = Integer.parseInt(lines[0]);
					int ownVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					url = lines[1];
					updatesAvailable = newestVersion > ownVersion;
					retVal = true;
				}
			}
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}

		return retVal;
	}
}
