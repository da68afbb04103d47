/*
 * Shows a non-cancelable dialog for editing a test IP and port, kept as strings under the SPUtils
 * keys test_ip and test_port. The constructor only inflates the layout; onCreate attaches it,
 * binds the views and fills them with the stored values, so the fields exist only after the first
 * show. OK stores both texts and dismisses, while Cancel dismisses without storing.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;

public class TestIPAndPortDialog extends Dialog implements View.OnClickListener{
    private View mView;
    private Context mContext;
    private EditText edit_test_ip;
    private EditText edit_test_port;
    private Button btn_test_cancel;
    private Button btn_test_ok;
    private String ip;
    private String port;
    public TestIPAndPortDialog(@NonNull Context context) {
        this(context,R.style.CustomDialogTheme);
        mContext = context;

    }

    public TestIPAndPortDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        // The context must be an Activity because its inflater is used.
        mView = ((Activity)context).getLayoutInflater().inflate(R.layout.test_ip_port_layout,null);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        // initView must come before initData, because initData writes into the edit texts that
        // initView finds.
        initView();
        initData();
    }

    /**
     * init View
     */
    private void initView(){
        edit_test_ip = mView.findViewById(R.id.edit_test_ip);
        edit_test_port = mView.findViewById(R.id.edit_test_port);
        btn_test_cancel = mView.findViewById(R.id.btn_test_cancel);
        btn_test_ok = mView.findViewById(R.id.btn_test_ok);
        btn_test_cancel.setOnClickListener(this);
        btn_test_ok.setOnClickListener(this);
    }

    /**
     * init Data
     */
    private void initData(){
        // Missing keys leave both fields empty.
        ip = SPUtils.getString("test_ip","",mContext);
        port = SPUtils.getString("test_port","",mContext);
        edit_test_ip.setText(ip);
        edit_test_port.setText(port);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_test_cancel:
                dismiss();
                break;
            case R.id.btn_test_ok:
                //save edit_test_ip and edit_test_port
                SPUtils.putString("test_ip",edit_test_ip.getText().toString(),mContext);
                SPUtils.putString("test_port",edit_test_port.getText().toString(),mContext);
                dismiss();
                break;
            default:
                break;
        }
    }
}
