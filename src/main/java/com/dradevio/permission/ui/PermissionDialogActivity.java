/*
 * Base screen for a permission explanation dialog. It shows the dialog layout full-width with no
 * open or close animation, hands setup to a subclass, and routes the two button taps to subclass
 * callbacks. Because the back key is swallowed, the dialog closes only through what the subclass
 * does in those callbacks.
 */
package com.dradevio.permission.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradevio.permission.R;

public abstract class PermissionDialogActivity extends AppCompatActivity implements View.OnClickListener {

    protected TextView tvDialogMsg, tvNegative, tvPositive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.dialog_permission_desc);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The views are looked up before initDialog, so the subclass can already fill the message
        // and button texts.
        initView();
        initDialog();
        setListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty, so pressing back does not close the screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void initView() {
        tvDialogMsg = findViewById(R.id.tv_dialog_msg);
        tvNegative = findViewById(R.id.tv_negative);
        tvPositive = findViewById(R.id.tv_positive);
    }

    protected abstract void initDialog();

    private void setListener() {
        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
    }

    protected abstract void onCancelClick();

    protected abstract void onOKClick();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_negative) {
            onCancelClick();
        } else if (id == R.id.tv_positive) {
            onOKClick();
        }
    }

}
