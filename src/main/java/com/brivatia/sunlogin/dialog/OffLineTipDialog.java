/*
 * Shows a cancelable dialog built from the dialog_off_line_tip layout and passes taps on its
 * tv_how_online text to an optional OffLineTipListener.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class OffLineTipDialog extends Dialog{
    private View mView;
    private TextView tv_how_online;
    /**
     * Set through setOffLineTipListener; it may stay null, and then taps do nothing.
     */
    private OffLineTipListener mListener;
    public OffLineTipDialog(@NonNull Context context) {
        this(context,R.style.CustomDialogTheme);
    }

    public OffLineTipDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        // Requires an Activity context for its inflater; the inflated view is attached later, in
        // onCreate.
        mView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_off_line_tip,null);
        tv_how_online = mView.findViewById(R.id.tv_how_online);
        tv_how_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onClickTip();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        //dialog can be cancelable
        setCancelable(true);
    }

    public void setOffLineTipListener(OffLineTipListener listener){
        this.mListener = listener;
    }
    /**
     * Called on a tap on the how-online text; the dialog does not dismiss itself on that tap.
     */
    public interface OffLineTipListener{
        void onClickTip();
    }
}
