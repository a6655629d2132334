/*
 * Sets the tab fragments' contract: each supplies reloadData, and the loading helpers forward to
 * the host only when it is a BaseFragmentActivity; otherwise, including before attachment when
 * getActivity() is null, they do nothing.
 */
package com.fennonor.app.views.ui;

import android.support.v4.app.Fragment;

import com.fennonor.mycardtoon.activity.BaseFragmentActivity;

/**
 * Base of the tab fragments; the loading dialog is the hosting screen's own.
 */
public abstract class BaseFragment extends Fragment {

	public abstract void reloadData();

	public void showLoading(String msg) {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showLoading(msg);
		}
	}

	public Boolean isShowingLoading() {
		return getActivity() instanceof BaseFragmentActivity
				&& ((BaseFragmentActivity) getActivity()).isShowingLoading();
	}

	public void hideLoading() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).hideLoading();
		}
	}
}
