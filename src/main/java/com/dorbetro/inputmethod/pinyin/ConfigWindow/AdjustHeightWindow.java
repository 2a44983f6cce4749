/*
 * A popup that sets the keyboard height factor, in percent, for either the portrait or the
 * landscape layout through a seek bar. The constructor reads the stored factor from Settings and
 * positions the bar. onProgressChanged turns each bar position into a percentage, keeps it in
 * mProgress and shows it. The return button writes mProgress back and asks the parent ConfigWindow
 * to hide this window. setParent must therefore have been called before that button is clicked.
 */
package com.dorbetro.inputmethod.pinyin.ConfigWindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;
import com.dorbetro.inputmethod.pinyin.Settings;

public class AdjustHeightWindow  extends PopupWindow implements  SeekBar.OnSeekBarChangeListener{

	private SeekBar mSizeSeekbar;
	private TextView mSizeText;
	private Button mRetrunButton;
	private boolean mPortaitLayout;
	/**
	 * Current factor in percent, not the bar position; this is the value onReturnButton stores.
	 */
	private int mProgress;
	/**
	 * The bar has 101 steps, 0..100, so each step is 0.4 percent.
	 */
	private static final int SKB_HEIGHT_FACTOR_RATIO_MAX = 100;
	
	private ConfigWindow mParentWindow;
	
    protected void onReturnButton() {
    	// Clamps into Settings' min..max before storing, so a value outside that range is never
    	// written.
    	if(Settings.SKB_HEIGHT_FACTOR_MIN > mProgress )
    		mProgress = Settings.SKB_HEIGHT_FACTOR_MIN;
    	else if( Settings.SKB_HEIGHT_FACTOR_MAX < mProgress )
    		mProgress = Settings.SKB_HEIGHT_FACTOR_MAX;
    	Settings.setSkbHeightFactor(mProgress, mPortaitLayout);
    	mParentWindow.onHideAdjustWindow();
    }
	
	/**
	 * portrait chooses which of the two stored factors is read here and written on return.
	 */
	public AdjustHeightWindow(PinyinIME context, int width, int height, boolean portrait){
		super(context);
		mPortaitLayout = portrait;	
		//调整布局.
		
		LayoutInflater inflater = context.getLayoutInflater();
		View popupView = inflater.inflate(R.layout.dxim_config_size_adjust, null);
		mSizeSeekbar = (SeekBar) popupView.findViewById(R.id.seekBar1);
		mSizeText = (TextView) popupView.findViewById(R.id.textView1);
		mRetrunButton = (Button) popupView.findViewById(R.id.button1);
		
		mRetrunButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onReturnButton();
			}
			
		});
		
		//计算高度比例并显示，
		mSizeSeekbar.setMax(SKB_HEIGHT_FACTOR_RATIO_MAX);
		// The listener is attached before the bar is positioned, so any progress change from the
		// stored value passes through onProgressChanged. That recomputes mProgress, e.g. 101 ->
		// bar 52 -> 80 + 20.8 = 100.8, rounded to 101.
		mSizeSeekbar.setOnSeekBarChangeListener(this);		
		// Read after the listener is attached, and shown at once, since setProgress fires no
		// change when the bar is already at the computed position.
		mProgress = Settings.getSkbHeightFactor(mPortaitLayout);
		mSizeText.setText(mProgress +"%  ");
		
		//80%-120%
		mSizeSeekbar.setProgress((mProgress-Settings.SKB_HEIGHT_FACTOR_MIN)*5/2);

		// The background is cleared here and replaced by an empty BitmapDrawable at the end; a
		// non-null background together with focusable lets the popup close on BACK or a touch
		// outside it.
		setClippingEnabled(false);
		this.setBackgroundDrawable(null);
		// The popup neither needs nor overlaps the input method window.
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		this.setContentView(popupView);
		this.setWidth(width);
		this.setHeight(height);		
		setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
		// Bar 0..100 maps to 80..120%, e.g. 50 -> 100%. The result is rounded, so a stored factor
		// comes back unchanged from the bar position it sets.
		mProgress = Math.round(Settings.SKB_HEIGHT_FACTOR_MIN + progress * 0.4f);
		mSizeText.setText(mProgress +"%  ");
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	public void setParent(ConfigWindow configWindow) {
		mParentWindow = configWindow;
	}

}
