/*
 * Shows the shop's message templates in a plain list and lets the user pick, delete or add one.
 * The templates list and the adapter's rows are rebuilt together on each load, so a row position
 * is also an index into templates. Picking reads the content at that index and returns it to the
 * caller. Adding and deleting both report to reloadListener, which reloads the whole list on
 * success, and the loading indicator stays up from the request until that reload ends. Back while
 * loading cancels the service request instead of leaving.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.MessageTemplateListResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageTemplateService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板: lists the shop's message templates. A tap returns the template's text under
 * "template" with RESULT_OK; a long press deletes it; the title bar button adds one.
 */
public class SmsModelActivity extends BaseActivity implements
		View.OnClickListener {
	private MessageTemplateService templateService;
	/**
	 * Server rows in display order: list row i shows templates.get(i).getContent().
	 */
	private final List<MessageTemplateListResp> templates = new ArrayList<MessageTemplateListResp>();
	private ArrayAdapter<String> adapter;
	private TextView txtEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_model_activity);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.sms_model_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button btnAdd = (Button) findViewById(R.id.btnRight);
		btnAdd.setText(R.string.sms_model_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);
		// Visible only when the last load returned no templates.
		txtEmpty = (TextView) findViewById(R.id.sms_model_empty);

		ListView listView = (ListView) findViewById(R.id.sms_model_list);
		// Rows hold only the text; the ids stay in templates.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Only the content goes back to the caller; the template's id is not returned.
				data.putExtra("template", templates.get(position).getContent());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(SmsModelActivity.this)
						.setTitle(R.string.isdelete_template)
						.setPositiveButton(R.string.vision_sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes by the server id of the pressed row, not by its shown
								// text.
								delTemplate(templates.get(position).getId());
							}
						}).setNegativeButton(R.string.vision_cancel, null).show();
				// Returning true consumes the long press, so the same touch does not also fire the
				// item click, which would pick the template and finish.
				return true;
			}
		});

		templateService = new MessageTemplateService(getApplicationContext());
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}

	/** Reloads the whole list (one page of up to 100 templates). */
	private void loadData() {
		templateService.getMessageTemplateList("0", "0", "100",
				new GetListListener<MessageTemplateListResp>() {
					@Override
					public void onFinish(List<MessageTemplateListResp> data, String lastID, String LastTime) {
						hideLoading();
						// Replaces rather than appends, so a reload after an add or a delete
						// leaves no duplicate rows.
						templates.clear();
						templates.addAll(data);
						adapter.clear();
						for (MessageTemplateListResp t : templates) {
							adapter.add(t.getContent());
						}
						// Example: deleting the only template reloads an empty list, so the empty
						// text is shown.
						txtEmpty.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(SmsModelActivity.this, Message, false);
					}
				});
	}

	private void delTemplate(String id) {
		// The indicator stays until the reload after success ends, or until onFailed hides it.
		showLoading(getResources().getString(R.string.bein_delete));
		templateService.delMessageTemplate(id, reloadListener);
	}

	private void addTemplate() {
		final EditText txtContent = new EditText(this);
		txtContent.setHint(R.string.input_sms);
		new AlertDialog.Builder(this).setTitle(R.string.sms_model_add).setView(txtContent)
				.setPositiveButton(R.string.vision_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = txtContent.getText().toString();
						// A blank or whitespace-only entry is refused with a toast, and the dialog
						// closes anyway, so the user must open it again. Other text is sent as
						// typed, without trimming.
						if (content.trim().length() == 0) {
							ToastHelper.showMsg(SmsModelActivity.this,
									getResources().getString(R.string.input_content), false);
							return;
						}
						showLoading(getResources().getString(R.string.issave));
						// Each new template is saved with this screen's title string as its title
						// and the typed text as its content.
						templateService.addMessageTemplate(getResources().getString(R.string.sms_model_title),
								content, reloadListener);
					}
				}).setNegativeButton(R.string.vision_cancel, null).show();
	}

	/** After an add or a delete: tell the outcome and reload on success. */
	private final PostRecordResponseListener reloadListener = new PostRecordResponseListener() {
		@Override
		public void onFinish(String succString) {
			// hideLoading is left to loadData's callbacks, so one indicator covers both the save
			// or delete and the reload.
			ToastHelper.showMsg(SmsModelActivity.this, succString, false);
			loadData();
		}

		@Override
		public void onFailed(String failString) {
			hideLoading();
			// On failure the list is kept as it is and not reloaded.
			ToastHelper.showMsg(SmsModelActivity.this, failString, false);
		}
	};

	@Override
	public void onClick(View v) {
		// Only btnBack and btnRight register this listener, so any other id here is the add
		// button.
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		} else {
			addTemplate();
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While loading, back only stops the request; otherwise it leaves without a template.
		if (isShowingLoading()) {
			hideLoading();
			templateService.cancel();
		} else {
			// RESULT_CANCELED tells the caller that no template was chosen.
			isBackAllowed = true;
			setResult(Activity.RESULT_CANCELED);
		}
	}
}
