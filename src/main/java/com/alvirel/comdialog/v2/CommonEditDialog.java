/*
 * Swaps the edit-field process into CommonDialog so the dialog shows an input box.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;

public class CommonEditDialog extends CommonDialog {
    public CommonEditDialog(Context context, int style, int Type) {
        super(context, style, Type);
    }

    @Override
    protected void InitProcess(Context context, int Type) {
        // Runs from the superclass constructor before this class's field initializers, so
        // editProcess must keep no initializer, or it would be reset to null.
        editProcess = new CommonDialogEditProcess(context);
        editProcess.setType(Type);
        dialogProcess = editProcess;
    }

    CommonDialogEditProcess editProcess;

    @Override
    public CommonDialogEditProcess getDialogProcess() {
        return editProcess;
    }
}
