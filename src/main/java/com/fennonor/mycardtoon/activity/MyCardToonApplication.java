package com.fennonor.mycardtoon.activity;

import android.app.Application;
import android.util.Log;

import com.fennonor.app.db.DataBaseCreateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import net.tsz.afinal.FinalDb;

public class MyCardToonApplication extends Application {
	/**
	 * Set at the start of onCreate, before any activity runs. It is null only before that.
	 */
	private static MyCardToonApplication instance;

	public MainActivity mainActivity;
	/**
	 * Stays null if copying or opening the database fails. The catch only logs, and the app starts
	 * anyway.
	 */
	public FinalDb shareDb;

	public static MyCardToonApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Every screen's imageLoader (BaseActivity) needs this once before its first displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Copies the bundled database on first start, then opens that copy for MemberBLL and
		// AreaCityBLL.
		try {
			new DataBaseCreateHelper(this).createDataBase();
			shareDb = FinalDb.create(this, DataBaseCreateHelper.DATABASE_FILENAME);
		} catch (IOException e) {
			Log.e("MyCardToonApplication", "database not ready", e);
		}
	}
}
