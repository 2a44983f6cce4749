/*
 * Full-width symbol picker popup for the IME, with three columns: category names on the left, the
 * chosen category's symbols in the middle, and lock, backspace and close buttons on the right.
 * addCategory registers a name and its symbols. Choosing a category by position swaps the middle
 * list and sets the lock state. Symbol taps and backspace reach one SymbolBoxListener, which
 * setListener hands to both the box and the middle adapter. mLocked is toggled by the lock button,
 * set by category choice and cleared by close.
 */
package com.dorbetro.inputmethod.pinyin.symbolbox;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorbetro.inputmethod.pinyin.Environment;
import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolBox extends PopupWindow {

	ListView mLeftListView;
	ListView mMiddleListView;
	private LinearLayout mRightButtonPanel;
	View popupView;
	/**
	 * Screen width minus the popup padding, split 20%, 62% and 18% across the three columns.
	 */
	private int mSymbolBoxWidth;

	/**
	 * Keyed by the same names as mLeftListItem, whose order gives the positions
	 * setCurrentCategory(int) takes.
	 */
	HashMap<String, ArrayList> mSymbols = new HashMap<String, ArrayList>();
	ArrayList<String> mLeftListItem = new ArrayList<String>();
	ArrayList<String> mMiddleListItem = new ArrayList<String>();

	LeftListAdapter mLeftListAdapter;
	MiddleListAdapter mMiddleListAdapter;

	PinyinIME context;
	SymbolBoxListener mListener;
	boolean mLocked = true;
	
	private final static float SYM_TITLE_TEXT_SIZE_RATIO = 0.80f;
	private final static float SYM_TABLE_TEXT_SIZE_RATIO = 0.25f;
	private final static float SYM_BTN_TEXT_SIZE_RATIO = 0.20f;

	Drawable iconLock;
	Drawable iconUnlock;
	ImageButton lockButton;
	Button backspaceButton;
	Button closeButton;
	
	int currentPosition=0;

	public SymbolBox(PinyinIME pinyinIME, int popupWidth, int popupHeight) {
		super(pinyinIME);
		this.context = pinyinIME;
		LayoutInflater layoutInflater = pinyinIME.getLayoutInflater();
		popupView = layoutInflater.inflate(R.layout.symbolbox, null);
		
		mSymbolBoxWidth = Environment.getInstance().getScreenWidth();
		mSymbolBoxWidth -= (popupView.getPaddingLeft() + popupView.getPaddingRight());
		
		mLeftListView = (ListView) popupView.findViewById(R.id.listView1);
		LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams) mLeftListView.getLayoutParams();
		lpl.width = (int) (mSymbolBoxWidth * 0.2f);
		mLeftListView.setLayoutParams(lpl);
		mLeftListAdapter = new LeftListAdapter(pinyinIME, mLeftListItem);
		float rowHeight = Environment.getInstance().getKeyHeight();
		rowHeight = rowHeight * SYM_TITLE_TEXT_SIZE_RATIO;
		mLeftListAdapter.setRowHeight((int)rowHeight);
		// Row height is key height × 0.8 and the left text is a quarter of that, at least 24. Key
		// height 100 gives row 80 and text 24, since 20 is below the floor.
		if (24 > (int)(rowHeight * SYM_TABLE_TEXT_SIZE_RATIO)) {
			mLeftListAdapter.setTextHeight(24.0f);
		} else {
			mLeftListAdapter.setTextHeight(rowHeight * SYM_TABLE_TEXT_SIZE_RATIO);
		}
		mLeftListView.setAdapter(mLeftListAdapter);
		mLeftListView.setDivider(new ColorDrawable(0x801B70E0));
		mLeftListView.setDividerHeight(1);
		
		mMiddleListView = (ListView) popupView.findViewById(R.id.listView2);
		LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) mMiddleListView.getLayoutParams();
		lpm.width = (int) (mSymbolBoxWidth * 0.62f);
		mMiddleListView.setLayoutParams(lpm);
		mMiddleListAdapter = new MiddleListAdapter(pinyinIME, mMiddleListItem);
		float textSize = Environment.getInstance().getKeyHeight();
		textSize = textSize * SYM_TABLE_TEXT_SIZE_RATIO;
		
		int heightSize = 0;
		// Middle text is key height × 0.25, at least 24. When the floor applies, button height is
		// key height × 0.8; otherwise it is three times the text size. Key height 200 gives text
		// 50 and height 150; key height 80 gives text 24 and height 64.
		if (24.0f > textSize) {
			textSize = 24.0f;
			heightSize = (int)(Environment.getInstance().getKeyHeight() * SYM_TITLE_TEXT_SIZE_RATIO);
		} else {
			heightSize = (int)textSize *3;
		}
		
		// The cast truncates the size, so 50.75 becomes 50.
		mMiddleListAdapter.setTextSize((int)(textSize));
		mMiddleListAdapter.setButtonHeight(heightSize);
		mMiddleListView.setAdapter(mMiddleListAdapter);
		mMiddleListView.setDivider(null);
		
		mRightButtonPanel = (LinearLayout) popupView.findViewById(R.id.rightButton);
		LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams) mRightButtonPanel.getLayoutParams();
		lpr.width = (int) (mSymbolBoxWidth * 0.18f);
		mRightButtonPanel.setLayoutParams(lpr);

		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setCurrentCategory(position);
			}
		});
		
		float rightButtonTextSize = Environment.getInstance().getKeyHeight();
		rightButtonTextSize = rightButtonTextSize * SYM_BTN_TEXT_SIZE_RATIO;
		// Right button text is key height × 0.2, with the same floor of 24.
		if (24.0f > rightButtonTextSize) {
			rightButtonTextSize = 24.0f;
		}
		initButtons(rightButtonTextSize);

		setClippingEnabled(false);
		setBackgroundDrawable(null);
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setContentView(popupView);
		setWidth(popupWidth);
		setHeight(popupHeight);

		setFocusable(true);
		// Set again last; a non-null background lets the focusable popup close on outside touches.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void initButtons(float textSize) {
		lockButton = ((ImageButton) popupView.findViewById(R.id.toolbtn_1));
		backspaceButton = ((Button) popupView.findViewById(R.id.toolbtn_2));
		backspaceButton.setTextSize(textSize);
		closeButton = ((Button) popupView.findViewById(R.id.toolbtn_3));
		closeButton.setTextSize(textSize);
		iconLock = context.getResources().getDrawable(R.drawable.symbolbox_icon_lock);
		iconUnlock = context.getResources().getDrawable(R.drawable.symbolbox_icon_unlock);
		lockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLocked(!mLocked);
			}
		});
		backspaceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onBackspace();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlocking before dismiss means isLocked reads false once the box is closed.
				mLocked = false;
				dismiss();
			}
		});
	}
	
	public void setListener(SymbolBoxListener l) {
		this.mListener = l;
		// The middle adapter gets the same listener, so symbol taps reach it directly.
		this.mMiddleListAdapter.setListener(l);
	}
	
	/**
	 * A repeated name adds a second left row but replaces the map entry, so both rows show the
	 * later symbols.
	 */
	public void addCategory(String name, ArrayList<String> symbols) {
		mLeftListItem.add(name);
		mSymbols.put(name, symbols);
	}
	
	public void setCurrentCategory(String name) {

	}
	
	public void setCurrentCategory(int position) {
		String cat = mLeftListItem.get(position);
		// the number category keeps the box locked
		if (cat.contains("数字")) {
			setLocked(true);
		} else {
			setLocked(false);
		}
		ArrayList symList = mSymbols.get(cat);
		mMiddleListView.smoothScrollToPosition(0);
		// The left adapter gets the new index and redraws before the middle list changes.
		// setSymbolList does not notify, so notifyDataSetChanged must follow it.
		mLeftListAdapter.setCurrentIndex(position);
		mLeftListAdapter.notifyDataSetChanged();
		mMiddleListView.invalidate();
		mMiddleListAdapter.setSymbolList(symList);
		mMiddleListView.smoothScrollToPosition(0);
		mMiddleListAdapter.notifyDataSetChanged();
	}

	public boolean isLocked() {
		return mLocked;
	}
	
	/**
	 * lockButton is set in initButtons, so this must not run earlier.
	 */
	public void setLocked(boolean locked) {
		this.mLocked = locked;
		// Each call also updates the lock button's icon to match.
		if (mLocked) {
			lockButton.setImageDrawable(iconLock);
		} else {
			lockButton.setImageDrawable(iconUnlock);
		}
	}
	
	public void pageUp() {
		
	}
	
	public void pageDown() {
		
	}
	
	/**
	 * Maps a candidate window type to a category number: CNAD_WIN_NUM gives 3, CNAD_WIN_BRACKET 2,
	 * CNAD_WIN_BIAODIAN 1, and any other type 0.
	 */
	public int getCategory(PinyinIME.ImeCandWindowType cwt) {
		int c = 0;
		switch (cwt) {
		case CNAD_WIN_NUM:
			c = 3;
			break;
		case CNAD_WIN_BRACKET:
			c = 2;
			break;
		case CNAD_WIN_BIAODIAN:
			c = 1;
			break;
		default:
			break;
		}
		return c;
	}
}
