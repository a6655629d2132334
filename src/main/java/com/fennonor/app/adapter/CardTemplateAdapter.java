/*
 * Shows card templates as rows with a front image loaded by the image loader and a name, falling
 * back to the creation day when the name is null. When isbtnBoolean is true, the row whose index
 * was last passed to setSeclection gets a highlight color and a visible checkbox, and every other
 * row gets the plain background with the checkbox hidden.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardTemplateAdapter extends CTHAdapter<CardTemplateResp> {

	/**
	 * Index of the selected row; -1 matches no position, so nothing is highlighted until
	 * setSeclection is called.
	 */
	private int clickTemp = -1;

	/**
	 * Holds the same list passed to the superclass constructor, and getCount and getView read it.
	 */
	private List<CardTemplateResp> data;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Switches selection display on; while false, every row gets the plain background and a hidden
	 * checkbox.
	 */
	public Boolean isbtnBoolean = false;

	public CardTemplateAdapter(Context context, List<CardTemplateResp> mDataList, DisplayImageOptions options,
			ImageLoader imageLoader) {
		super(context, mDataList);
		this.data = mDataList;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		CardTemplateResp cardTemplate = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.card_template_list_item, null);
			viewContent.frontImage = (ImageView) convertView.findViewById(R.id.frontImage);
			viewContent.lblName = (TextView) convertView.findViewById(R.id.template_name);
			viewContent.layout = (RelativeLayout) convertView.findViewById(R.id.card_background_layout);
			viewContent.isCleckImage = (CheckBox) convertView.findViewById(R.id.cb_select_all);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// The checkbox is hidden first so a recycled row never keeps it; only the selected row in
		// selection mode shows it again.
		viewContent.isCleckImage.setVisibility(View.GONE);

		if (cardTemplate != null) {
			if (cardTemplate.getName() != null) {
				viewContent.lblName.setText(cardTemplate.getName());
			} else {
				viewContent.lblName.setText(DateUtils.phpDateToStrings(cardTemplate.getCreationtime(),
						DateUtils.DATE_FORMAT_DAY));
			}
		}

		if (isbtnBoolean) {
			if (clickTemp == position) {
				viewContent.layout.setBackgroundColor(context.getResources().getColor(R.color.global_tab_bg));
				viewContent.isCleckImage.setVisibility(View.VISIBLE);
			} else {
				viewContent.layout.setBackgroundColor(context.getResources().getColor(R.color.bg));
				viewContent.isCleckImage.setVisibility(View.GONE);
			}
		} else {
			viewContent.layout.setBackgroundColor(context.getResources().getColor(R.color.bg));
		}
		imageLoader.displayImage(cardTemplate.getFrontimageurl(), viewContent.frontImage, options);
		return convertView;
	}

	/**
	 * Only stores the index; rows show the change the next time getView runs for them.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	static class HolderViewStatic {
		ImageView frontImage;
		TextView lblName;
		RelativeLayout layout;
		CheckBox isCleckImage;
	}
}
