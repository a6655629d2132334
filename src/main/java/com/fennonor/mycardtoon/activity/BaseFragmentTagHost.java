/*
 * Tab host that reports each tab change to an optional listener. Because super.onTabChanged is not
 * called, FragmentTabHost's built-in fragment switching is skipped and only the listener reacts;
 * with no listener set, a tab change does nothing beyond logging.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;

public class BaseFragmentTagHost extends FragmentTabHost {
	private BaseFragmentTagHostChangeListener realTagChangedListener;

	public BaseFragmentTagHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void onTabChanged(String tabId) {
		Log.e("BaseFragmentHost", tabId);
		if(realTagChangedListener!=null){
			realTagChangedListener.onRealTabChanged(tabId);
		}
	}
	
	public void setOnRealTagChangedListener(BaseFragmentTagHostChangeListener listener){
		this.realTagChangedListener = listener;
	}

}
