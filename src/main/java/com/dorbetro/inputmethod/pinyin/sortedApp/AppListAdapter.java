/*
 * Shows a flat list of app entries as rows of two buttons, row n holding items 2n and 2n+1, with
 * each entry a HashMap whose "label" value becomes the button text. Button taps report the flat
 * item index, not the row, to the Listener. setListItem swaps the list and asks the view to
 * redraw.
 */
package com.dorbetro.inputmethod.pinyin.sortedApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppListAdapter extends BaseAdapter {
	private int mWidth,mHeight;
	LayoutInflater mInflater;
	Context mContext;
	ArrayList<?> mListItem;
	Listener listener;

	public void setListener(Listener listener){
		this.listener = listener;
	}

	AppListAdapter(Context context,int width,int height){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * Rounds up, so 5 items give (4/2)+1 = 3 rows. An empty but non-null list still gives 1 row,
	 * since -1/2 truncates to 0.
	 */
	public int getCount() {
		// two apps per row
		return (mListItem == null)?0:(((mListItem.size()-1)/2)+1);
	}

	/**
	 * Takes a flat item index, not a row position.
	 */
	public Object getItem(int index) {
		return (mListItem == null)?null:mListItem.get(index);
	}

	public long getItemId(int index) {
		return 0;
	}

	public View getView(final int positon, View convertView, ViewGroup parent) {
		Button b[] = new Button[2];
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.dxim_app_list, null);
		}
		
		LinearLayout appLayout1 = (LinearLayout)convertView.findViewById(R.id.appLayout1);
		ViewGroup.LayoutParams lp1 = appLayout1.getLayoutParams();
		// Applied on every call, so reused rows also get the configured height.
		lp1.height = mHeight;
		appLayout1.setLayoutParams(lp1);
		
		LinearLayout appLayout2 = (LinearLayout)convertView.findViewById(R.id.appLayout2);
		ViewGroup.LayoutParams lp2 = appLayout2.getLayoutParams();
		lp2.height = mHeight;
		appLayout2.setLayoutParams(lp2);
		
		b[0] = (Button)convertView.findViewById(R.id.appTableBtn1);
		// Tags hold flat item indexes, so row 3 is tagged 6 and 7. The click listeners read the
		// tags at tap time, so a reused row reports its current items.
		b[0].setTag(new Integer(positon*2));
		b[1] = (Button)convertView.findViewById(R.id.appTableBtn2);
		b[1].setTag(new Integer(positon*2+1 ));
		
		View.OnClickListener firstButtonListener = new View.OnClickListener(){
			public void onClick(View v) {
				TextView textView = (TextView)v;
				Integer index = (Integer)textView.getTag();
				if(listener != null){
					listener.onClickItem(index);
				}
			}
		};
		
		View.OnClickListener secondButtonListener = new View.OnClickListener(){
			public void onClick(View v) {
				TextView textView = (TextView)v;
				Integer index = (Integer)textView.getTag();
				if(listener != null){
					listener.onClickItem(index);
				}
			}
		};
		b[0].setOnClickListener(firstButtonListener);			
		b[1].setOnClickListener(secondButtonListener);
		
		try{
			int num = mListItem.size();
	       for(int i=0;i<2;i++){
	    	   // Past the end of the list the button is blanked and hidden and the method returns
	    	   // at once. For example, with 5 items row 2 shows index 4 and hides the second
	    	   // button.
	    	   if(positon*2+i>=num){
	    		   b[i].setText(null);
	    		   b[i].setVisibility(View.INVISIBLE);
	    		   return convertView;
	    	   }
	    	   
	    	   // Each entry must be a HashMap with a String "label". A failed cast lands in the
	    	   // catch and leaves the remaining buttons as they were.
	    	   HashMap<?,?> map = (HashMap<?,?>)mListItem.get(positon*2+i);
	    	   String label =  (String)map.get("label");
	    	   b[i].setText(label);
	    	   b[i].setVisibility(View.VISIBLE);

	       }
		}catch(Exception e){
			
		}
		return convertView;
	}
	
	public void setListItem(ArrayList<?> mListItem){
		this.mListItem = mListItem;
		this.notifyDataSetChanged();
	}

	public interface Listener{
		void onClickItem(int positon);
	}
}
