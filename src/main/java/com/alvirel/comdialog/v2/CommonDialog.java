/*
 * Builds a dialog whose layout and views are managed by a CommonDialogProcess, then routes button
 * clicks from that process to an optional caller listener before dismissing. The constructor
 * creates the process, inflates the layout that process chooses, and lets it look up views through
 * a delegate backed by this dialog. It installs the click listener last, and each step depends on
 * the one before it.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.view.View;

public class CommonDialog extends BaseDialog {

    protected Context context;
    protected CommonDialogProcess dialogProcess = null;

    private boolean canClose = true;

    public CommonDialog(Context context, int style, int Type) {
        super(context);
        this.context = context;
        // Must run before setContentView, because getStyle is called on the process this creates.
        // Subclasses override it to swap in another process.
        InitProcess(context,Type);
        setContentView(dialogProcess.getStyle(style));
        InitBaseWindow();

        CommonDialogProcess.Delegate delegate = new CommonDialogProcess.Delegate() {
            @Override
            public View findViewById(int id) {
                return CommonDialog.this.findViewById(id);
            }
        };
        // Must come after setContentView so the delegate's lookups find the inflated views.
        dialogProcess.Init(delegate);
        onCommonDialogClickListener listener = new onCommonDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                if (commonDialogClickListener != null){
                    commonDialogClickListener.onClick(CommonDialog.this,which);
                }
                // Runs after the caller's listener, so the callback still sees the dialog showing.
                // setCanCloseOnButton(false) keeps the dialog open.
                if (canClose){
                    dismiss();
                }
            }
        };
        dialogProcess.setCommonDialogClickListener(listener);
    }

    protected void InitProcess(Context context,int Type) {
        dialogProcess = new CommonDialogProcess(context);
        dialogProcess.setType(Type);
    }

    public CommonDialogProcess getDialogProcess() {
        return dialogProcess;
    }

    public void setCanCloseOnButton(boolean canClose) {
        this.canClose = canClose;
    }

    onCommonDialogClickListener commonDialogClickListener = null;

    public void setOnCommonDialogClickListener(onCommonDialogClickListener commonDialogClickListener) {
        this.commonDialogClickListener = commonDialogClickListener;

    }

    public interface onCommonDialogClickListener {
        void onClick(BaseDialog dialog, int which);
    }
}
