/*
 * Shows a text passed in the intent extra "result" and closes when the back button is clicked.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class QrResultActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "QrResultActivity";
	private Button backBtn;
	private TextView txtResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result);
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(this);
		txtResult = (TextView) findViewById(R.id.txt_result);
		// With no extras, or no "result" string, the text view keeps its layout default.
		if (getIntent().getExtras() != null) {
			String result = getIntent().getExtras().getString("result");
			if(result != null) {
				Log.e(TAG, "Scan:" + result);
				txtResult.setText(result);	
			}
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	void backClicked() {
		// Only sets the inherited isBackAllowed flag; how it is used lies in the base class.
		isBackAllowed = true;
	}

}
