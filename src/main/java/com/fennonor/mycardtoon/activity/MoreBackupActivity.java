/*
 * Screen where the stored admin requests an email backup of their data. The backup button opens a
 * confirmation dialog built from the admin's email and account. Confirming disables the button,
 * spins a loading image and asks a mail service to send the backup. Both the success and failure
 * callbacks undo those two steps. The loading animation and the mail service are kept in fields so
 * that backClicked can cancel a send that is still running.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.SendMailService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

public class MoreBackupActivity extends BaseActivity implements View.OnClickListener {

    private ImageView spinbg;
    /**
     * Holds the most recent loading animation; it stays null until the first confirmed backup,
     * which is how backClicked tells whether a send was ever started.
     */
    private Animation anim;
    private Button backBtn;
    private Button backupBtn;
    /**
     * Created lazily on the first confirmed backup and reused for later ones, so it may be null
     * when backClicked runs.
     */
    private SendMailService sendMailService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_backup);

        prepareView();
    }

    private void prepareView() {
        spinbg = (ImageView) findViewById(R.id.spinImage);

        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(this);

        backupBtn = (Button) findViewById(R.id.backupBtn);
        backupBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.backupBtn:
                backupData();
                break;
            default:
                break;
        }
    }

    private void backupData() {
        // With no stored admin the method does nothing at all: no dialog and no message.
        final Admin admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
        if (admin != null) {

            String alertTitle = getResources().getString(R.string.data_backup) + admin.getEmail();
            final String subject = getResources().getString(R.string.kakatool_data_backup);
            final String content = getResources().getString(R.string.honorific) + admin.getAccount() + getResources().getString(R.string.consult_email);


            Dialog dialog = new AlertDialog.Builder(this).setMessage(alertTitle)
                    .setTitle(getResources().getString(R.string.attention))
                    .setPositiveButton(getResources().getString(R.string.vision_sure),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Disabling the button before sending blocks a second request
                                    // while one is in flight; each callback re-enables it.
                                    backupBtn.setEnabled(false);
                                    startLoading();
                                    if (sendMailService == null)
                                        sendMailService = new SendMailService(getApplicationContext());
                                    sendMailService.SendBackup(subject, content, new PostRecordResponseListener() {
                                        @Override
                                        public void onFinish(String succString) {
                                            // The analytics event is recorded only on success, not
                                            // on failure.
                                            MobclickAgent.onEvent(getApplicationContext(), "more_backup_backup");
                                            backupBtn.setEnabled(true);
                                            stopLoading();
                                            ToastHelper.showMsg(MoreBackupActivity.this, succString, false);
                                        }

                                        @Override
                                        public void onFailed(String failString) {
                                            // The failure toast gets true as its last argument,
                                            // while the success toast gets false.
                                            ToastHelper.showMsg(MoreBackupActivity.this, failString, true);
                                            stopLoading();
                                            backupBtn.setEnabled(true);
                                        }
                                    });
                                }

                            })
                    .setNegativeButton(getResources().getString(R.string.vision_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    private void startLoading() {
        // A fresh animation is loaded on every start; the linear interpolator keeps the rotation
        // at a constant speed instead of easing in and out.
        anim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);

        spinbg.startAnimation(anim);
    }

    private void stopLoading() {
        // Only the view's animation is cleared; the anim field keeps its reference, so backClicked
        // still sees that a backup was started.
        spinbg.clearAnimation();
    }

    void reloadData() {

    }

    /**
     * Always ends with isBackAllowed set to true. If a loading animation exists and has not ended,
     * the pending send is cancelled first; if it has ended, the spinner is cleared instead.
     */
    void backClicked() {

        if (anim != null) {
            if (!anim.hasEnded()) {
                if (sendMailService != null)
                    sendMailService.cancel();
                isBackAllowed = true;
            }
            else{
                isBackAllowed = true;
                stopLoading();
            }

            // Both branches have already allowed going back, so returning here skips the
            // assignment meant for the case where no backup was ever started.
            return;
        }
        isBackAllowed = true;
    }
}
