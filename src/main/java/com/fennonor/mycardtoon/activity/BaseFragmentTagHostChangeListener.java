/*
 * Callback for BaseFragmentTagHost, receiving the id of the selected tab.
 */
package com.fennonor.mycardtoon.activity;

public interface BaseFragmentTagHostChangeListener {

	public void onRealTabChanged(String tabId);
}
