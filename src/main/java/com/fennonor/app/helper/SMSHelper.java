/*
 * Hands a prepared text message to the device's messaging app with all recipients filled in, and
 * reports "1" to an optional listener when that cannot happen.
 */
package com.fennonor.app.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;

public class SMSHelper {
	/**
	 * Set with SetFinash; may stay null, and every use checks for that.
	 */
	private PostRecordResponseListener listener;
	private Context context;
	
	public SMSHelper(Context context) {
		this.context = context;
	}
	
	public void SetFinash(PostRecordResponseListener listener) {
		this.listener = listener;
	}
	
	 /**
	  * Only checks that the telephony service exists, not the phone type or SIM state.
	  */
	 private Boolean isSendMessage(){
		 // 判断设备是否支持发送短信功能
		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 if(telephonyManager == null)
			 return false;
		return true;
	 }
	 
	 public void SendMsg(SendSMSResp smsResp) {
		
		 if(!isSendMessage()){
			 Toast.makeText(context, context.getResources().getString(R.string.support_sms), Toast.LENGTH_LONG).show();
			 if(listener != null)
				 listener.onFinish("1");
		 } else {
			 // A null response does nothing and the listener is not called.
			 if(smsResp != null) {
				 StringBuffer string = new StringBuffer();
				 // Each number is followed by ';', so phones 111 and 222 give "smsto:111;222;".
				 for (String phone : smsResp.getPhone()) {
					 string.append(phone + ";");
				 }
				 Uri uri = Uri.parse("smsto:" + string);
				 Intent it = new Intent(Intent.ACTION_SENDTO, uri); 
				 // The "sms_body" extra prefills the message text.
				 it.putExtra("sms_body", smsResp.getMsg()); 
				 // Opens the user's messaging app; nothing is sent here and the listener is only
				 // called on this path when no app can handle the intent.
				 try {
					 context.startActivity(it);
				 } catch (ActivityNotFoundException e) {
					 Toast.makeText(context, context.getResources().getString(R.string.support_sms), Toast.LENGTH_LONG).show();
					 if(listener != null)
						 listener.onFinish("1");
				 }
			 }
		 }
	 }
}
