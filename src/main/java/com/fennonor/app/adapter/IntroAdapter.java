/*
 * Each page is a new ImageView built on demand and added to the pager's container. The view itself
 * is the page's key, which is why isViewFromObject compares identity and destroyItem removes the
 * object as a view.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager of full-screen images, one drawable resource id per page.
 */
public class IntroAdapter extends PagerAdapter {

	private List<Integer> datas;
	private Context context;

	public IntroAdapter(List<Integer> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// List entries are drawable resource ids, and the image is cropped to fill the page.
		imageView.setImageResource(datas.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
