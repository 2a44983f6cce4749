/*
 * Receives the launcher activity of an app picked in AppListWindow.
 */
package com.dorbetro.inputmethod.pinyin.sortedApp;

import android.content.pm.ResolveInfo;

public interface AppListener {
	void onAppClicked(ResolveInfo info);
}
