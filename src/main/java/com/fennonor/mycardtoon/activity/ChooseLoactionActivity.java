/*
 * Fills two text fields from the caller's "Lat" and "Lon" double extras, using 0 when an extra is
 * absent. On confirm, it parses both fields, checks that they are valid coordinates, and sends
 * them back as doubles. Back leaves with RESULT_CANCELED and no extras.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.helper.ToastHelper;

/**
 * STAND-IN for the map screen (a map renderer is not rebuilt): the shop's point is typed as
 * latitude and longitude. Takes double "Lat"/"Lon" and returns them with RESULT_OK on confirm.
 */
public class ChooseLoactionActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText txtLat, txtLon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_location_activity);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.location_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btnRight);
		btnOk.setText(R.string.btn_Ensure);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(this);
		txtLat = (EditText) findViewById(R.id.txtLat);
		txtLon = (EditText) findViewById(R.id.txtLon);
		txtLat.setText(getIntent().getDoubleExtra("Lat", 0) + "");
		txtLon.setText(getIntent().getDoubleExtra("Lon", 0) + "");
	}

	@Override
	public void onClick(View v) {
		// Only btnBack and btnRight have this listener, so any click other than back is the
		// confirm button.
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
			return;
		}
		double lat, lon;
		try {
			lat = Double.parseDouble(txtLat.getText().toString().trim());
			lon = Double.parseDouble(txtLon.getText().toString().trim());
		} catch (NumberFormatException e) {
			// If either field fails to parse, both values become 999. That fails the range check
			// below, so bad text and out-of-range numbers get the same toast.
			lat = lon = 999;
		}
		// Latitude must lie within plus or minus 90 and longitude within plus or minus 180, bounds
		// included. For example, 91 or -180.5 is refused.
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			ToastHelper.showMsg(this, getResources().getString(R.string.location_invalid), false);
			return;
		}
		Intent data = new Intent();
		data.putExtra("Lat", lat);
		data.putExtra("Lon", lon);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Back always allows leaving and sets RESULT_CANCELED with no extras, because no request
		// runs on this screen.
		isBackAllowed = true;
		setResult(Activity.RESULT_CANCELED);
	}
}
