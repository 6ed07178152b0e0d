/*
 * Static helpers: a path normaliser, a ListView height fitter, two width-based text shorteners and
 * an external storage check. Both shorteners measure text with a Paint at the given size. The
 * space they fit into is the display width minus the left and right padding, converted from dp to
 * pixels.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Path, text and list view helpers
 */


public class ViewUtils {


    /**
     * Null becomes an empty string. A path starting with //?/ loses that prefix and has its
     * forward slashes turned into backslashes, so //?/C:/a/b becomes C:\a\b. Other paths are
     * returned as they are.
     */
    public static String normalizePath (String fileName)
    {

        if ( fileName == null )
        {
            fileName = "";
        }
        else if ( fileName.startsWith ("//?/") )
        {
            fileName = fileName.substring ("//?/".length());
            fileName = fileName.replace ("/", "\\");
        }

        return fileName;
    }

    /**
     * Sizes the list to show every row: each row view is built from the adapter and measured with
     * the list width as its maximum. For example, three 40 px rows with a 2 px divider give h =
     * 120, sh = 124 and a height of 124 + 2*2 = 128. Without an adapter nothing changes.
     */
    static public void fitListViewHeight (ListView lv) {
        ListAdapter la = lv.getAdapter();
        if ( la != null )
        {
            int count = la.getCount();
            int width = View.MeasureSpec.makeMeasureSpec (lv.getWidth(), View.MeasureSpec.AT_MOST);
            int h = 0;
            View c;

            for (int i = 0; i < count; i++) 
            {
                c = la.getView (i, null, lv);
                c.measure (width, View.MeasureSpec.UNSPECIFIED);
                h += c.getMeasuredHeight();
            }

            int sh = h + (lv.getDividerHeight() * 2);
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.height = sh + (lv.getDividerHeight() * ((count > 1) ? count-1 : count));
            lv.setLayoutParams (lp);
            lv.requestLayout();
        }
    }
	
    static public String ellipsizeStart (Context ct, String s, float fontSize, int displayWidth, int leftPad, int rightPad)
    {
        Paint p;
        float itemWidth;
        float ellipsisWidth;
        int effectiveDisplayWidth;
        int calculatedDisplayWidth;
        float scale;


        p = new Paint();
        p.setTextSize (fontSize);
        itemWidth = p.measureText (s);
        ellipsisWidth = p.measureText ("...");
        scale = ct.getResources().getDisplayMetrics().density;
        // Padding is in dp and is converted as pad * density, rounded, so 8 dp at density 2 gives
        // 16 px.
        calculatedDisplayWidth = (int) (leftPad * scale + 0.5f);
        effectiveDisplayWidth = displayWidth - calculatedDisplayWidth;
        calculatedDisplayWidth = (int) (rightPad * scale + 0.5f);
        effectiveDisplayWidth -= calculatedDisplayWidth;
        int start = 0;
        int end = s.length();
        // Leading characters are dropped one at a time until the remainder plus the ellipsis fits.
        // Text that already fits is returned unchanged.
        while ( effectiveDisplayWidth < ellipsisWidth + itemWidth )
        {
            ++start;
            itemWidth = p.measureText (s.subSequence (start, end).toString());
        }
        if ( start > 0 )
        {
            s = "..." + s.subSequence (start, end);
        }

        return s;
    }

    static public String ellipsizeEnd (Context ct, String s, float fontSize, int displayWidth, int leftPad, int rightPad)
    {
        Paint p;
        float itemWidth;
        float ellipsisWidth;
        int effectiveDisplayWidth;
        int calculatedDisplayWidth;
        float scale;

        p = new Paint();
        p.setTextSize (fontSize);
        itemWidth = p.measureText (s);
        ellipsisWidth = p.measureText ("... ");
        scale = ct.getResources().getDisplayMetrics().density;
        calculatedDisplayWidth = (int) (leftPad * scale + 0.5f);
        effectiveDisplayWidth = displayWidth - calculatedDisplayWidth;
        calculatedDisplayWidth = (int) (rightPad * scale + 0.5f);
        effectiveDisplayWidth -= calculatedDisplayWidth;
        int end = s.length();
        // Trailing characters are dropped until the prefix plus the ellipsis allowance fits, and
        // dots are added only if something was cut.
        while ( effectiveDisplayWidth < ellipsisWidth + itemWidth )
        {
            --end;
            itemWidth = p.measureText (s.subSequence (0, end).toString());
        }
        String truncated = (String) s.subSequence (0, end);
        if ( end < s.length() )
        {
            truncated = truncated + "...";
        }
 
        return truncated;
    }
    
    public static boolean isExternalStorageMounted()
    {
        // Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
        if ( android.os.Environment.getExternalStorageState().equals (android.os.Environment.MEDIA_MOUNTED) )
        {
            return true;
        }
        return false;
    }
}
