/*
 * A clickable span that underlines its text and hands its fixed index to an optional listener, so
 * one listener can tell several marked parts apart.
 */
package com.alvirel.common.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextClickSpan extends ClickableSpan {

    OnItemClick onItemClick = null;
    int index;

    public TextClickSpan(int index, OnItemClick onItemClick) {
        this.index = index;
        this.onItemClick = onItemClick;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        // With no listener the click is ignored, though the text still draws as a link.
        if (onItemClick != null) {
            onItemClick.onClick(index);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick(int index);
    }
}
