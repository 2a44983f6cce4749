/*
 * Adapter that shows a list of category names, each in a recycled TextView whose height, text size
 * and background come from values the caller sets. The setters only store values. Rows already on
 * screen pick up the new values only when the list redraws them, for example after
 * notifyDataSetChanged.
 */
package com.dorbetro.inputmethod.pinyin.symbolbox;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.R;

import java.util.ArrayList;

/**
 * The symbol box's category names, one row each, the current category highlighted.
 */
public class LeftListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * The caller's list is kept rather than copied, so changes to it appear once the list
	 * refreshes.
	 */
	private final ArrayList<String> mCategories;
	private final int mHighlightColor;
	private int mRowHeight;
	private float mTextHeight;
	private int mCurrentIndex;

	public LeftListAdapter(Context context, ArrayList<String> categories) {
		mInflater = LayoutInflater.from(context);
		mCategories = categories;
		mHighlightColor = context.getResources().getColor(R.color.symbolbox_inner_color);
	}

	public void setRowHeight(int rowHeight) {
		mRowHeight = rowHeight;
	}

	public void setTextHeight(float textHeight) {
		mTextHeight = textHeight;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	public int getCount() {
		return mCategories.size();
	}

	public Object getItem(int position) {
		return mCategories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list hands one back and inflates a new row otherwise.
		TextView row = (TextView) (null == convertView
				? mInflater.inflate(R.layout.symbolbox_left_listitem, parent, false) : convertView);
		row.setText(mCategories.get(position));
		row.setHeight(mRowHeight);
		// The size is in pixels, so the value from setTextHeight is used without scaling.
		row.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
		// Every row sets its background, so a recycled row that was highlighted loses the
		// highlight. Colour 0 is fully transparent.
		row.setBackgroundColor(position == mCurrentIndex ? mHighlightColor : 0);
		return row;
	}
}
