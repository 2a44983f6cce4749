/*
 * Lists the device's launcher apps in a popup, filtered by initial. getAppInfo queries the package
 * manager and stores each app's label, its initial key from GBKSort.shengmu and its ResolveInfo in
 * a HashMap. It sorts these entries and collects the distinct upper-cased initials. setAppList
 * picks the apps with one initial and hands them to AppListAdapter. Row clicks and button taps
 * both go through itemClicked, which passes the chosen app's ResolveInfo to the AppListener.
 */
package com.dorbetro.inputmethod.pinyin.sortedApp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppListWindow extends PopupWindow{
	ListView mListView;
	View popupView ;
	PinyinIME context;
	PackageManager mPackageManager;
	
	ArrayList mAllListItem;
	/**
	 * Holds one-character upper-case strings, one per distinct initial, sorted. setAppList and
	 * checkExistAppItem test membership here.
	 */
	ArrayList mIndexListItem;
	AppListAdapter mListAdapter;
	AppListener mListener;
	
	public AppListWindow(PinyinIME context,int width,int height,int itemHeight){
		super(context);
		this.context = context;
		mPackageManager = context.getPackageManager();
		LayoutInflater layoutInflater = context.getLayoutInflater();
		popupView = layoutInflater.inflate(R.layout.dxim_app_window, null);
		mListAdapter = new AppListAdapter(context,width,itemHeight);
		
		mListView = (ListView) popupView.findViewById(R.id.appList);
		mListView.setAdapter(mListAdapter);	
		// Runs before any lookup, so both lists exist once the constructor returns.
		getAppInfo();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(position);	
			}
		});
		
		mListAdapter.setListener(new AppListAdapter.Listener() {
			public void onClickItem(int positon) {
				itemClicked(positon);
			}
		});
		
		setClippingEnabled(false);
		setBackgroundDrawable(null);
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setContentView(popupView);
		setWidth(width);
		setHeight(height);
		
		setFocusable(true);
		// Set after focusable; a non-null background lets the popup close on outside touches.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void getAppInfo(){
		
		this.mAllListItem = new ArrayList();
		this.mIndexListItem = new ArrayList();
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = mPackageManager.queryIntentActivities(intent, 0);
		
        for(ResolveInfo info: allApps){
        	
        	HashMap map = new HashMap();
        	
			String label = info.loadLabel(mPackageManager).toString();
			// Key '0' is kept for an empty label or one made only of spaces.
			char firstChar = '0';
			if(label.length() > 0){
				// Leading spaces are skipped, so " Mail" is keyed by shengmu of 'M'.
				for(int i = 0; i < label.length(); i++){
					if (' ' != label.charAt(i)){
						firstChar = GBKSort.shengmu(label.charAt(i));
						break;
					}
				}
			}
			// %C upper-cases, so a key 'b' becomes "B".
			String index = String.format("%1$C", firstChar);
			if(!mIndexListItem.contains(index)){
				mIndexListItem.add(index);
			}
			
			map.put("label", label);
			map.put("sortKey", new Integer(firstChar));
			map.put("info",info);
			mAllListItem.add(map);
		}
        
        
        // Ties keep the query order, since Collections.sort is stable.
        Collections.sort(mAllListItem, new SortByShengmu());
		
        Collections.sort(mIndexListItem);
	}
	
	/**
	 * A string holding "*" selects the apps keyed '8' or '@'; any other string matches its first
	 * char against each key. Returns false and leaves the adapter untouched when no stored initial
	 * fits.
	 */
	public boolean setAppList(String index){
		
		boolean  ok = true;
		boolean fuhao = false;
		if(index.contains("*")){
			fuhao = true;
		}
		boolean contain;
		if(fuhao){
			contain = mIndexListItem.contains("8")||mIndexListItem.contains("@");
		}else{
			contain = mIndexListItem.contains(index);
		}
		if( !contain ){
			ok = false;
		}else{
			ArrayList targetAppList = new ArrayList();
			targetAppList.clear();
			// Recomputes each key the same way as getAppInfo rather than reading "sortKey", so the
			// two must stay in step.
			for(int i=0;i<mAllListItem.size();i++){
				HashMap mp = (HashMap)mAllListItem.get(i);
				String label = (String)mp.get("label");
				char firstChar = '0';
				if(label.length() >0){
					for(int j = 0; j < label.length(); j++){
						if (' ' != label.charAt(j)){
							firstChar = GBKSort.shengmu(label.charAt(j));																			
							break;
						}
					}   
				}
				if(fuhao){
					if('8' == firstChar||'@' == firstChar){
						targetAppList.add(mp);
					}
				}else{
					if((index.charAt(0)==firstChar)){
						targetAppList.add(mp);
					}
				}
			}
				mListAdapter.setListItem(targetAppList);
		}
		return ok;
	}

	public boolean checkExistAppItem(char leadChar) {
		boolean  ok = true;
		// Upper-cased like the stored initials, so 'b' and 'B' give the same answer.
		String index = String.format("%1$C", leadChar);
		if(!mIndexListItem.contains(index)){
			ok = false;
		}
		return ok;
	}
	
	public void itemClicked(int position){
		// The position indexes the adapter's current filtered list, so setAppList must have run
		// first.
		HashMap map = (HashMap)mListAdapter.getItem(position);
		ResolveInfo info = (ResolveInfo)map.get("info");
		if(mListener != null){
			mListener.onAppClicked(info);
		}
	}
	
	public void setAppListener(AppListener listener){
		this.mListener = listener;
	}
	
	public class SortByShengmu implements Comparator { 
		/**
		 * Compares only the labels' first characters, through GBKSort.compare.
		 */
		public int compare(Object arg0, Object arg1) { 
			HashMap map1 = (HashMap)arg0; 
			HashMap map2 = (HashMap)arg1; 
			String str1 = (String)map1.get("label"); 
			String str2 = (String)map2.get("label"); 
			// An empty label sorts as '0', the key getAppInfo gives it.
			return GBKSort.compare(str1.isEmpty() ? '0' : str1.charAt(0),
					str2.isEmpty() ? '0' : str2.charAt(0)); 
		} 
	} 
	
}
