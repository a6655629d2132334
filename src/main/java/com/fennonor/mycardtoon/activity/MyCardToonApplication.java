package com.fennonor.mycardtoon.activity;

import android.app.Application;

import net.tsz.afinal.FinalDb;

public class MyCardToonApplication extends Application {
	private static MyCardToonApplication instance;

	public MainActivity mainActivity;
	public FinalDb shareDb;

	public static MyCardToonApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
