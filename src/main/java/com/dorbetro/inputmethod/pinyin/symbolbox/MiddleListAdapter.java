/*
 * Lays out a flat list of symbol strings as rows of buttons: three per row in portrait, five in
 * landscape, chosen once from Environment at construction. One shared click listener sends the
 * tapped button's text to SymbolBoxListener. Text size and button height come from setters.
 * setSymbolList only swaps the list, so the caller must call notifyDataSetChanged.
 */
package com.dorbetro.inputmethod.pinyin.symbolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dorbetro.inputmethod.pinyin.Environment;
import com.dorbetro.inputmethod.pinyin.R;

import java.util.ArrayList;

public class MiddleListAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> symbolList;
	LayoutInflater inflater;
	SymbolBoxListener mListener;

	final int COLUMN_NUM_PORTRAIT = 3;
	final int COLUMN_NUM_LANDSCAPE = 5;
	/**
	 * Fixed at construction and must match the row layout inflated in getView.
	 */
	private int mSymbolColNum;
	private float mSymbolTextSize;
	private int mButtonHeight;
	private boolean mSymbolBoxPortrait = true;
	
	View.OnClickListener onClickListener;

	String filter;
	
	public MiddleListAdapter(Context context, ArrayList<String> symbolList) {
		this.context = context;
		this.symbolList = symbolList;
		this.inflater = LayoutInflater.from(context);
		mSymbolBoxPortrait = Environment.getInstance().checkPortrait();
		if (mSymbolBoxPortrait) {
			mSymbolColNum = COLUMN_NUM_PORTRAIT;
		} else {
			mSymbolColNum = COLUMN_NUM_LANDSCAPE;
		}

		this.onClickListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				Button btn = (Button) arg0;
				if (MiddleListAdapter.this.mListener != null) {
					// Reads the button's current text, so a recycled button reports the symbol it
					// now shows.
					mListener.onSymbolSelected(btn.getText().toString());
				}
			}
		};
	}

	public void setListener(SymbolBoxListener l) {
		this.mListener = l;
	}
	
	public int getCount() {
		if(this.symbolList == null)
			return 0;
		int total = this.symbolList.size();
		if(total <= 0)
			return 0;
		// Rounds up, so 7 symbols in portrait give (6/3)+1 = 3 rows.
		return ((total -1)/ mSymbolColNum) + 1;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			if (mSymbolBoxPortrait) {
				convertView = inflater.inflate(R.layout.symbolbox_middle_listitem_portrait, null);
			} else {
				convertView = inflater.inflate(R.layout.symbolbox_middle_listitem_landscape, null);
			}
		}

		Button b[] = new Button[mSymbolColNum];
		b[0] = (Button) convertView.findViewById(R.id.button1);
		b[1] = (Button) convertView.findViewById(R.id.button2);
		b[2] = (Button) convertView.findViewById(R.id.button3);
		// Buttons 4 and 5 are looked up only in landscape, where the layout and the array have
		// room for them.
		if (!mSymbolBoxPortrait) {
			b[3] = (Button) convertView.findViewById(R.id.button4);
			b[4] = (Button) convertView.findViewById(R.id.button5);
		}

		int total = symbolList.size();
		int pos = position * mSymbolColNum;
		int i = 0;
		// With 7 symbols, row 2 starts at 6, so one button shows and the loop below hides the
		// other two.
		for (i = 0; i < total - pos && i < mSymbolColNum; i++) {
			b[i].setVisibility(View.VISIBLE);
			b[i].setText(symbolList.get(pos + i));
			b[i].setTextSize(mSymbolTextSize);
			b[i].setHeight(mButtonHeight);
		}
		
		for(; i < mSymbolColNum; i++) {
			// INVISIBLE keeps each empty cell's space in the row.
			b[i].setVisibility(View.INVISIBLE);
		}
		
		for (i = 0; i < mSymbolColNum; i++) {
			b[i].setOnClickListener(this.onClickListener);
		}

		return convertView;
	}


	public ArrayList<String> getSymbolList() {
		return symbolList;
	}

	public void setSymbolList(ArrayList<String> symbolList) {
		this.symbolList = symbolList;
	}

	public void setTextSize(float textSize) {
		this.mSymbolTextSize = textSize;
	}

	public void setButtonHeight(int height) {
		this.mButtonHeight = height;
	}
}
