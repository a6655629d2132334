/*
 * Wraps one PopupWindow that must first be created by popExample, popWidthGroup or setPopupWindow;
 * the prepare, show and dismiss methods use it and throw NullPointerException before that.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopWindow {

	Context context;
	View view;
	PopupWindow popupWindow;
	
	public PopWindow(Context context) {
		this.context = context;
	}

	public PopupWindow getPopupWindow() {

		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Uses the view given to setView; this constructor leaves width and height at 0, so call a
	 * preparePopupWindow overload before showing.
	 */
	public void popExample() {
		popupWindow = new PopupWindow(view);
	}

	/**
	 * Shows the window below the anchor's bottom-left corner.
	 */
	public void popupWindwShowing(View view) {
		popupWindow.showAsDropDown(view, 0, 0);
	}

	public void popupWindwShowing(View view, int xOffset, int yOffset) {
		popupWindow.showAsDropDown(view, xOffset, yOffset);
	}
	
	/**
	 * Creates a focusable window of the given width with content-wrapping height.
	 */
	public void popWidthGroup(View view,int width){
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);
	}

	/**
	 * Leaves the height as it was; after popExample that is still 0.
	 */
	public void preparePopupWindow(int width,boolean isFocus) {
		popupWindow.setWidth(width);
		popupWindow.setOutsideTouchable(false);// 在窗口的外部点击事件无效
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));// 设置与背景相同，也可以设置其他颜色，透明点击背景时会取消popupwindow
		popupWindow.setFocusable(isFocus);
	}

	public void preparePopupWindow(int width,int height,boolean isFocus) {
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.setOutsideTouchable(false);// 在窗口的外部点击事件无效
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));// 设置与背景相同，也可以设置其他颜色，透明点击背景时会取消popupwindow
		popupWindow.setFocusable(isFocus);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
