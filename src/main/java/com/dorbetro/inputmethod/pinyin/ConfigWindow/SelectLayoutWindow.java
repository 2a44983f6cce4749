/*
 * A popup for choosing between two keyboard layouts, which Settings stores as 0 or 1. The
 * constructor checks the radio button that matches the stored value. mQwertySelected then holds
 * the pending choice while the user presses the buttons. The return button writes that choice and
 * asks the parent ConfigWindow to hide this window.
 */
package com.dorbetro.inputmethod.pinyin.ConfigWindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;
import com.dorbetro.inputmethod.pinyin.Settings;

public class SelectLayoutWindow  extends PopupWindow implements CompoundButton.OnCheckedChangeListener {
	
	private RadioButton mQwertyRadio;
	private RadioButton mCompactRadio;
	private Button mRetrunButton;
	private View popupView;
	private boolean mQwertySelected;
	
	private ConfigWindow mParentWindow;
	
    /**
     * Only the return button saves: pending selection true stores 0, false stores 1.
     */
    protected void onReturnButton() {
    	if(!mQwertySelected)
    		Settings.setSkbLayout(1); 
    	else
    		Settings.setSkbLayout(0); 
    	mParentWindow.onHideLayoutSelectWindow();
    }

	
	public SelectLayoutWindow(PinyinIME context, int width, int height){
		super(context);
		//调整布局.
		
		LayoutInflater inflater = context.getLayoutInflater();
		popupView = inflater.inflate(R.layout.dxim_config_layout, null);
		mQwertyRadio = (RadioButton) popupView.findViewById(R.id.radioButton1);
		mCompactRadio = (RadioButton) popupView.findViewById(R.id.radioButton2);
		mRetrunButton = (Button) popupView.findViewById(R.id.button1);
		
		mRetrunButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onReturnButton();
			}
			
		});
		
		// Layout 0 checks mQwertyRadio; any other stored value checks mCompactRadio.
		if(0 == Settings.getSkblayout())
		{
			mQwertySelected = true;
			mQwertyRadio.setChecked(true);
			mCompactRadio.setChecked(false);
		}
		else
		{
			mQwertySelected = false;
			mQwertyRadio.setChecked(false);
			mCompactRadio.setChecked(true);
		}
		
		// Listeners are attached after the initial setChecked calls, so those calls do not reach
		// onCheckedChanged.
		mQwertyRadio.setOnCheckedChangeListener(this);
		mCompactRadio.setOnCheckedChangeListener(this);
		
		setClippingEnabled(false);
		this.setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		this.setContentView(popupView);
		this.setWidth(width);
		this.setHeight(height);		
		setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The setChecked calls below fire this handler again for the other button, which is not
		// pressed and is ignored, so one press flips the choice only once. The handler toggles
		// mQwertySelected instead of reading isChecked; for example, true and pressing the compact
		// button gives false.
		if(buttonView.isPressed())
		{
			if(!mQwertySelected)
			{
				mQwertySelected = true;
				mQwertyRadio.setChecked(true);
				mCompactRadio.setChecked(false);
			}
			else
			{
				mQwertySelected = false;
				mQwertyRadio.setChecked(false);
				mCompactRadio.setChecked(true);
			}
		}
	}


	public void setParent(ConfigWindow configWindow) {
		mParentWindow = configWindow;
	}
}
