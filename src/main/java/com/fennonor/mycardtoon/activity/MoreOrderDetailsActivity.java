package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.OrderDetailsAdapter;
import com.fennonor.app.entity.OrderDetaillistResp;
import com.fennonor.app.entity.OrderDetailsInfoResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.inputMethodHelper;
import com.fennonor.app.wcf.MoreOrderlistService;
import com.fennonor.app.wcf.listener.GetTweObjectListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class MoreOrderDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG = "MoreOrderDetailsActivity";
    public static final int INTENTRECEIPT = 1;
    private TextView txt_orderno, txt_phone, txt_address, txt_tatol,
            txt_remarks, txt_name, txt_time;
    private Button btn_back, btn_affirm, btn_complete, btn_refuse;
    private EditText edit_reply_msg;
    private ListView order_list;
    private OrderDetailsAdapter adapter;
    private MoreOrderlistService service;
    private String cid, totalprice;
    private String advice = "";
    private String id = "";
    private int status = 0;
    private boolean isStatus = false;
    private LinearLayout bottom_layout;
    private List<OrderDetaillistResp> orderDetaillistResps;
    private OrderDetailsInfoResp currentOrderInfoResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity);
        inteDate();
        prepareView();
        getOrderDetailsInfo();
    }

    private void inteDate() {
        id = getIntent().getStringExtra("id");
    }

    private void prepareView() {
        orderDetaillistResps = new ArrayList<OrderDetaillistResp>();
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_affirm = (Button) findViewById(R.id.btn_affirm);
        btn_affirm.setOnClickListener(this);

        btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);

        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(this);

        txt_orderno = (TextView) findViewById(R.id.txt_order);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_remarks = (TextView) findViewById(R.id.txt_remarks);
        txt_tatol = (TextView) findViewById(R.id.txt_tatol);
        txt_name = (TextView) findViewById(R.id.txt_name);
        edit_reply_msg = (EditText) findViewById(R.id.edit_reply_msg);
        adapter = new OrderDetailsAdapter(getApplicationContext(),
                orderDetaillistResps);
        order_list = (ListView) findViewById(R.id.order_list);
        order_list.setAdapter(adapter);
        bottom_layout = (LinearLayout) findViewById(R.id.linearLayout_bottom);
    }

    private void getOrderDetailsInfo() {
        if (service == null) {
            service = new MoreOrderlistService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.in_load));
        service.getOrderInfo(id,
                new GetTweObjectListener<OrderDetailsInfoResp, List<OrderDetaillistResp>>() {

                    @Override
                    public void onFinish(OrderDetailsInfoResp data,
                                         List<OrderDetaillistResp> data1) {

                        hideLoading();
                        if (data != null) {
                            currentOrderInfoResp = data;
                            cid = data.getCid();
                            totalprice = data.getTotalprice();
                            prepareData();
                        }
                        if (data1 != null) {
                            orderDetaillistResps.clear();
                            orderDetaillistResps.addAll(data1);
                            setListViewHeightBasedOnChildren(order_list);
                            adapter.notifyDataSetChanged();
                        }
                        Log.i(TAG, "onFinish = " + String.valueOf(data)
                                + " data1.size = " + (data1 == null ? 0 : data1.size()));
                    }

                    @Override
                    public void onFailed(String failString) {
                        hideLoading();
                        ToastHelper.showMsg(getApplicationContext(),
                                failString, false);
                    }
                });
    }

    private void prepareData() {
        txt_orderno.setText(currentOrderInfoResp.getOrderno());
        txt_name.setText(currentOrderInfoResp.getName());
        txt_phone.setText(currentOrderInfoResp.getMobile());
        txt_time.setText(DateUtils.phpDateToStrings(
                currentOrderInfoResp.getOrdertime(),
                DateUtils.DATE_FORMAT_MONTH_DAY_HOUR));
        txt_address.setText(currentOrderInfoResp.getAddress());
        txt_remarks.setText(currentOrderInfoResp.getMemo());
        edit_reply_msg.setText(currentOrderInfoResp.getAdvice());
        txt_tatol.setText(currentOrderInfoResp.getTotalprice());
        setStatus();
    }

    private void setStatus() {
        int status = currentOrderInfoResp.getStatus();
        if (status != 0) {
            btn_affirm.setBackgroundResource(R.drawable.btn_green_gray);
            btn_affirm.setClickable(false);
            btn_refuse.setBackgroundResource(R.drawable.btn_red_gray);
            btn_refuse.setClickable(false);
            if (status == 1) {
                btn_complete.setBackgroundResource(R.drawable.btn_blue);
                btn_complete.setClickable(true);
                bottom_layout.setVisibility(View.VISIBLE);
            } else {
                bottom_layout.setVisibility(View.GONE);
                btn_complete.setBackgroundColor(getResources().getColor(
                        R.color.dimgray));
                btn_complete.setClickable(false);
            }
            edit_reply_msg.setBackgroundColor(getResources().getColor(R.color.bg));
            edit_reply_msg.setFocusable(false);
            edit_reply_msg.setHint("");
        } else {
            bottom_layout.setVisibility(View.VISIBLE);
        }
    }

    private void getConfirm(String tid) {
        if (service == null) {
            service = new MoreOrderlistService(getApplicationContext());
        }

        advice = edit_reply_msg.getText().toString();
        if (status == -1 && StringUtils.isEmpty(advice)) {
            ToastHelper.showMsg(getApplicationContext(), getResources()
                    .getString(R.string.order_reject_isnull), false);
            edit_reply_msg.setFocusable(true);
            edit_reply_msg.setFocusableInTouchMode(true);
            edit_reply_msg.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) edit_reply_msg
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit_reply_msg, 0);
        } else {
            service.getOrderDetails(id, advice, status, tid,
                    new PostRecordResponseListener() {

                        @Override
                        public void onFinish(String succString) {
                            isStatus = true;
                            new inputMethodHelper()
                                    .inputMethod(MoreOrderDetailsActivity.this);
                            currentOrderInfoResp.setAdvice(advice);
                            currentOrderInfoResp.setStatus(status);
                            setStatus();
                            ToastHelper.showMsg(getApplicationContext(),
                                    succString, false);
                        }

                        @Override
                        public void onFailed(String failString) {
                            new inputMethodHelper()
                                    .inputMethod(MoreOrderDetailsActivity.this);
                            ToastHelper.showMsg(getApplicationContext(),
                                    failString, false);
                        }
                    });
        }

    }

    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (listAdapter.getCount() == 0) {
            params.height = 0;
        } else {
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
        }

        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_back:
                if (isStatus) {
                    intent = new Intent();
                    intent.putExtra("status", status);
                    setResult(RESULT_FIRST_USER, intent);
                }
                finish();
                break;
            case R.id.btn_complete:
                status = 2;
                if (Double.parseDouble(totalprice) == 0) {
                    getConfirm(null);
                } else {
                    intent = new Intent(this, ReceiptNewActivity.class);
                    intent.putExtra("ordercid", cid);
                    intent.putExtra("totalprice", totalprice);
                    startActivityForResult(intent, INTENTRECEIPT);
                }
                break;
            case R.id.btn_affirm:
                status = 1;
                getConfirm(null);
                break;
            case R.id.btn_refuse:
                status = -1;
                getConfirm(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENTRECEIPT && resultCode == RESULT_FIRST_USER) {
            status = 2;
            String tid = data.getStringExtra("tid");
            getConfirm(tid);
        }
    }

    @Override
    void reloadData() {
    }

    @Override
    void backClicked() {
        if (isShowingLoading()) {
            hideLoading();
            if (service != null) {
                service.cancel();
            }
        } else {
            if (isStatus) {
                Intent intent = new Intent();
                intent.putExtra("status", status);
                setResult(RESULT_FIRST_USER, intent);
            }
            isBackAllowed = true;
        }
    }

}
