/*
 * Collects the text for a new blackboard template and saves it through BlackBoardTemplateService,
 * using a title built from the stored shop name. On success it sets RESULT_OK and finishes, which
 * makes the template list reload. Both the back button and the system back set RESULT_CANCELED.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BlackBoardTemplateService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class BlackBoardModelAddActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText txtContent;
    private Button btnBack;
    private Button btnSubmit;
    /**
     * Created on the first submit and reused by later submits from this screen.
     */
    BlackBoardTemplateService blackBoardTemplateService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackboard_model_add);
        prepareView();
    }

    private void prepareView() {
        txtContent = (EditText) this.findViewById(R.id.txt_content);

        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_submit:
                submitData();
                break;
        }
    }

    private void submitData() {
        String content = txtContent.getText().toString();
        // Blank or whitespace-only input gets a toast and sends nothing. The check trims, but the
        // untrimmed text is what gets sent.
        if (content.trim().length() == 0) {
            ToastHelper.showMsg(BlackBoardModelAddActivity.this,
                    getResources()
                            .getString(R.string.input_content), false);
            return;
        }

        if (blackBoardTemplateService == null) {
            blackBoardTemplateService = new BlackBoardTemplateService(
                    getApplicationContext());
        }

        // 标题为店铺名加模板后缀
        String title = SharePreferenceHelper.GetShop(getApplicationContext()).getName()
                + getResources().getString(R.string.blackboard_template);
        // The loading indicator appears only after validation passes, so an empty submit never
        // shows it.
        showLoading(getResources().getString(R.string.issave));
        blackBoardTemplateService.addBlackBoardTemplate(title, content,
                new PostRecordResponseListener() {

                    public void onFinish(String succString) {
                        hideLoading();
                        MobclickAgent.onEvent(getApplicationContext(),
                                "extend_blackboard_choose_submit");

                        ToastHelper.showMsg(
                                BlackBoardModelAddActivity.this,
                                succString, false);

                        // RESULT_OK makes BlackBoardModelActivity reload its list from cursor "0".
                        BlackBoardModelAddActivity.this
                                .setResult(Activity.RESULT_OK);

                        finish();
                    }

                    @Override
                    public void onFailed(String failString) {
                        // On failure the screen stays open with the text kept, so the user can
                        // submit again.
                        hideLoading();
                        ToastHelper.showMsg(
                                BlackBoardModelAddActivity.this,
                                failString, false);
                    }
                });
    }

    @Override
    void reloadData() {

    }

    @Override
    void backClicked() {
        // Lets the base class go ahead with the back press, reporting RESULT_CANCELED.
        isBackAllowed = true;
        setResult(Activity.RESULT_CANCELED);

    }

}
