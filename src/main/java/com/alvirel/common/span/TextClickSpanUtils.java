/*
 * Styles brace-marked parts with the same parsing as ColorSpanUtils: the Builder flags decide
 * whether each part gets an underline, bold, a click span reporting its index, and a colour. The
 * Context overloads first resolve a colour resource id into the builder's textColor, replacing any
 * colour set directly. Click spans react only if the TextView showing the result has a
 * link-handling movement method such as LinkMovementMethod.
 */
package com.alvirel.common.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.List;
import java.util.regex.Pattern;

public class TextClickSpanUtils {
    public static CharSequence getUnderLineSpan(Context context, String text, Builder builder) {
        return getUnderLineSpan(context, text, builder, ColorSpanUtils.PATTERN);
    }

    public static CharSequence getUnderLineSpan(Context context, String text, Builder builder, Pattern pattern) {

        if (builder.colorId != null) {
            builder.textColor = ColorSpanUtils.getColor(context, builder.colorId);
        }
        return getUnderLineSpan(text, builder,pattern);
    }

    /**
     * @param text     {xxx}固定形式
     * @param builder 设置文本样式
     */

    public static CharSequence getUnderLineSpan(String text, Builder builder) {
        return getUnderLineSpan(text, builder,ColorSpanUtils.PATTERN);
    }

    public static CharSequence getUnderLineSpan(String text, Builder builder, Pattern pattern) {
        // When nothing matches, the input comes back as it is.
        ColorSpanUtils.SpanResult spanResult = ColorSpanUtils.getSpanResult(text,pattern);
        if(spanResult==null){
            return text;
        }
        List<int[]> spanList = spanResult.getSpanList();
        text = spanResult.getText();
        SpannableString result = new SpannableString(text);
        // i is the position among non-empty parts, which TextClickSpan reports to the listener;
        // empty {} pairs get no index.
        for (int i = 0; i < spanList.size(); i++) {
            int[] position = spanList.get(i);
            if (builder.underLine) {
                result.setSpan(new UnderlineSpan(),
                        position[0], position[1], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (builder.bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD),
                        position[0], position[1], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (builder.click) {
                // With click on and no listener, the part is still drawn as an underlined link but
                // clicks do nothing.
                result.setSpan(new TextClickSpan(i, builder.onItemClick),
                        position[0], position[1], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (builder.textColor != null) {
                result.setSpan(new ForegroundColorSpan(builder.textColor),
                        position[0], position[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }


    /**
     * Every style is off by default, and a null textColor means no colour span.
     */
    public static class Builder {
        Integer textColor = null;
        Integer colorId = null;
        boolean underLine = false;
        boolean bold = false;
        boolean click = false;
        TextClickSpan.OnItemClick onItemClick = null;

        public Builder setTextColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setColorId(Integer colorId) {
            this.colorId = colorId;
            return this;
        }

        public Builder setUnderLine(boolean underLine) {
            this.underLine = underLine;
            return this;
        }

        public Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public Builder setClick(boolean click) {
            this.click = click;
            return this;
        }

        public Builder setOnItemClick(TextClickSpan.OnItemClick onItemClick) {
            this.onItemClick = onItemClick;
            return this;
        }
    }

}
