package com.lantenia.laplinksync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a large screen the folder buttons and the choosers' grids show thumbnails of the folders' pictures. */
@Config(qualifiers = "large")
public class FoldersTabletTest extends FolderScreens {
	private static void png(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static int middle(Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The picture on the first tile of the chooser's grid. */
	private static int tile(Activity chooser) {
		GridView grid = chooser.findViewById(R.id.grid);
		return middle(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.listItemIcon)).getDrawable());
	}

	@Test
	public void thumbnailsShowTheFoldersPictures() throws Exception {
		png(new File(peers, "PC/Pictures/0.png"), Color.RED);
		png(new File(sd, "Pictures/blue.png"), Color.BLUE);
		// The splash, passed as a new user does, sets the app up for a large screen.
		Activity splash = open(WrapperActivity.class);
		type(splash, R.id.firstName, "Ada");
		type(splash, R.id.lastName, "Lovelace");
		type(splash, R.id.email, "ada@example.com");
		click(splash, R.id.btn_register);
		// Taken off the started screens, so that later waits see only what the next screens start.
		waitFor("the splash to move on", () -> shadowOf(splash).getNextStartedActivity() != null);
		Activity folders = folders("");
		waitFor("the PC's libraries to be looked at", () -> BaseActivity.mImageRemoteSummary.icon != null);
		click(folders, R.id.btn_pictures);
		assertEquals(Color.RED, middle(((TextView) row(folders, 1).getChildAt(4)).getCompoundDrawables()[0]));
		Activity chooser = choose(folders, 1, 2);
		waitFor("the local thumbnail", () -> tile(chooser) == Color.BLUE);
		chooser.onBackPressed();
		back(folders, chooser);
		Activity remote = choose(folders, 1, 4);
		waitFor("the PC's thumbnail", () -> tile(remote) == Color.RED);
	}
}
