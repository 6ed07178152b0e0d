/*
 * Supplies DeviceEntry items to a grid. Each cell shows the entry's name shortened to fit the
 * column width, a thumbnail or the folder icon, and its folder count, file count and size once
 * these are known. The selected cell gets a thick border. The list is also kept in the public
 * items field, which the selection listeners read by position.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class FileItemAdapter extends ArrayAdapter {

	final private FilesystemChooserActivity activity;

	public FileItemAdapter(FilesystemChooserActivity owner, Context context,
			int resource, ArrayList itemsArrayList, boolean clearSelection) {
		super(context, resource, itemsArrayList);
		activity=owner;
		items=itemsArrayList;
		// When clearSelection is true, every entry's selected flag is reset, so no cell starts
		// marked. AdapterRefresher passes false, so existing marks stay.
		if (clearSelection) {
			Iterator<DeviceEntry> it=itemsArrayList.iterator();
			DeviceEntry entry;
			while (it.hasNext()) {
				entry=it.next();
				entry.selected=false;
			}
		}
	}

	/**
	 * It is the same list given to the superclass. getCount and getView read it directly instead
	 * of going through ArrayAdapter's methods.
	 */
	public ArrayList items = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps its tagged ViewHolder. Only a null view is inflated and
		// given a new holder.
		View view = inflateItemView(convertView);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		DeviceEntry item = null;
		if (items != null)
			item = (DeviceEntry) items.get(position);
		bindItem(view, viewHolder, item);
		// Both branches set the background, because a recycled view may still carry the previous
		// cell's border.
		if (item.selected)
			setSelectedBackground(view);
		else
			setUnselectedBackground(view);
		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Uses the thick border drawable, which marks the selected cell.
	 */
	private void setSelectedBackground(View view) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.background);
		layout.setBackgroundResource(R.drawable.lls_item_clear_background_with_border);
	}

	private void setUnselectedBackground(View view) {
		if (view != null) {
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.background);
			layout.setBackgroundResource(R.drawable.lls_item_clear_background_with_thin_border);
		}
	}

	/**
	 * The ViewHolder is built once per inflated view, so later binds of a recycled view skip the
	 * findViewById lookups.
	 */
	private View inflateItemView(View view) {
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.fsitem_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.listItemIcon);
			viewHolder.nameText = (TextView) view
					.findViewById(R.id.listItemName);
			viewHolder.folderCountText = (TextView) view
					.findViewById(R.id.itemNFolders);
			viewHolder.fileCountText = (TextView) view
					.findViewById(R.id.itemNFiles);
			viewHolder.sizeText = (TextView) view.findViewById(R.id.itemBytes);
			view.setTag(viewHolder);
		}
		return view;
	}

	private void bindItem(View view, ViewHolder viewHolder, DeviceEntry item) {
		if (item != null) {
			int padLeft = viewHolder.nameText.getTotalPaddingLeft();
			int padRight = viewHolder.nameText.getTotalPaddingRight();
			// The name is shortened with an ellipsis to fit columnWidth, taking the name view's
			// total left and right padding into account.
			float textSize = viewHolder.nameText.getTextSize();
			String text = ViewUtils.ellipsizeEnd(activity.getApplicationContext(), item.getKey(),
					textSize, activity.columnWidth, padLeft, padRight);
			viewHolder.nameText.setText(text);
			if (viewHolder.icon != null) {
				// The thumbnail is used only on large screens and only when the bitmap exists and
				// is not recycled. In every other case the shared folderIcon is shown.
				if (!BaseActivity.mbSmallScreenDevice && item.icon!=null && !item.icon.isRecycled())
					viewHolder.icon.setImageBitmap(item.icon);
				else
					viewHolder.icon.setImageBitmap(activity.folderIcon);
			}
			// Counts and size appear only after setStatus sets busy: folders from count, files
			// from state, bytes from totalBytes. Until then placeholders are shown.
			if (item.busy.get()) {
				viewHolder.folderCountText.setText(activity.getString(R.string.fschooser_nfolders, item.count));
				viewHolder.fileCountText.setText(activity.getString(R.string.fschooser_nfiles, item.state));
				viewHolder.sizeText.setText(Formatter.formatFileSize(activity.getApplicationContext(), item.totalBytes));
			} else {
				viewHolder.folderCountText.setText(activity.getString(R.string.nada));
				viewHolder.fileCountText.setText(activity.getString(R.string.nada));
				viewHolder.sizeText.setText(activity.getString(R.string.nada));
			}
		}
	}

}
