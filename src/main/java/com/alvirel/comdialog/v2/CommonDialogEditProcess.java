/*
 * Replaces the text content of the standard dialog with an inflated edit field, and offers helpers
 * to set the field's hint and text and to read its value.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

public class CommonDialogEditProcess extends CommonDialogProcess {

    EditText dialog_edit_text;

    public CommonDialogEditProcess(Context context) {
        super(context);
    }

    @Override
    public void ProcessContent(Delegate delegate) {
        // Overrides the text content entirely, so contentTextView and the scroll and tip views
        // stay null, and setContentText does nothing.
        LayoutInflater.from(context).inflate(R.layout.dialog_v2_style1_edit,content_panel);
        dialog_edit_text = (EditText) delegate.findViewById(R.id.dialog_edit_text);
    }

    public EditText getEditText() {
        return dialog_edit_text;
    }

    public void setDialogEditHint(String hint) {
        if (dialog_edit_text != null) {
            dialog_edit_text.setHint(hint);
        }
    }

    public void setDialogEditContent(String content) {
        if (dialog_edit_text != null) {
            dialog_edit_text.setText(content);
            // Moves the cursor to the end of non-empty text. Empty or null content skips that
            // step.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            Editable etext = dialog_edit_text.getText();
            if (etext == null) {
                return;
            }

            try {
                Selection.setSelection(etext, etext.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getEditContent() {
        if (dialog_edit_text != null) {
            // Strips every space character, so "a b c" comes back as "abc". Without an edit field
            // the result is an empty string.
            return dialog_edit_text.getText().toString().replace(" ", "");
        }
        return "";
    }
}
