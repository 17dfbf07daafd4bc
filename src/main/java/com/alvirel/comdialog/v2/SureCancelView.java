/*
 * Hosts a dialog's button bar, showing either a two-button layout or a single-button one. It
 * reports taps as which 1 for the sure button and 0 for cancel. Both layouts can be replaced
 * through XML attributes. Outside the layout editor, nothing is shown until setType is called, as
 * CommonDialogProcess.Init does.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SureCancelView extends LinearLayout implements View.OnClickListener{

    TextView sure;
    TextView cancel;
    Context context;
    View sureCancelRootView;
    View sureRootView;
    int sureCancelID = R.layout.dialog_v2_style1_sure_cancel;
    int sureID = R.layout.dialog_v2_style1_sure;
    public SureCancelView(Context context) {
        this(context,null);
    }

    public SureCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context,attrs);
    }

    private void InitView(Context context,AttributeSet attrs){
        this.context = context;
        int Type = 0;
        if (attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sureCancelView);
            // The attribute defaults keep the built-in layouts when the XML does not name others.
            sureCancelID = typedArray.getResourceId(R.styleable.sureCancelView_sure_cancel, R.layout.dialog_v2_style1_sure_cancel);
            sureID = typedArray.getResourceId(R.styleable.sureCancelView_sure, R.layout.dialog_v2_style1_sure);
            Type = typedArray.getInt(R.styleable.sureCancelView_type,0);
            typedArray.recycle();
        }
        if (isInEditMode()){
            setType(Type);
        }
    }

    public void setType(int Type){
        // Each layout is inflated once and cached, so switching types back and forth reattaches
        // the same view and keeps its text.
        removeAllViews();
        if (Type==0){
            if (sureCancelRootView==null){
                sureCancelRootView = LayoutInflater.from(context).inflate(sureCancelID,this,false);
            }
            addView(sureCancelRootView);
        }else {
            if (sureRootView==null){
                sureRootView = LayoutInflater.from(context).inflate(sureID,this,false);
            }
            addView(sureRootView);
        }


        // Looked up again after every switch. If the current layout lacks a button, that button's
        // field becomes null and its text setter does nothing.
        sure = findViewById(R.id.sure);
        if (sure!=null){
            sure.setOnClickListener(this);
        }
        cancel = findViewById(R.id.cancel);
        if (cancel!=null){
            cancel.setOnClickListener(this);
        }
    }

    public void setSureText(CharSequence text){
        if (sure!=null){
            sure.setText(text);
        }
    }

    public void setCancelText(CharSequence text){
        if (cancel!=null){
            cancel.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(sure)){
            if (commonDialogClickListener!=null){
                // The dialog argument is null here, and CommonDialog's wrapper passes itself
                // instead.
                commonDialogClickListener.onClick(null,1);
            }
        }else if (v.equals(cancel)){
            if (commonDialogClickListener!=null){
                commonDialogClickListener.onClick(null,0);
            }
        }
    }

    CommonDialog.onCommonDialogClickListener commonDialogClickListener = null;
    /**
     * Kept outside the inflated views, so it survives later setType calls.
     */
    public void setCommonDialogClickListener(CommonDialog.onCommonDialogClickListener commonDialogClickListener){
        this.commonDialogClickListener = commonDialogClickListener;
    }
}
