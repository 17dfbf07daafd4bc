/*
 * Turns text with brace-marked parts into styled text. getSpanResult strips the braces and records
 * where each marked part lands in the stripped string. getSpanString then lays a size, colour and
 * style span over each part. getColorSizeText instead styles one given range of plain text from a
 * Builder of optional values. Its Context overload first resolves resource ids through getColor
 * and getSize. A custom pattern can be passed, but the offset arithmetic assumes each match adds
 * exactly one character at each end.
 */
package com.alvirel.common.span;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorSpanUtils {
    /**
     * Non-greedy, so each match runs from a { to the nearest following }; nested braces are not
     * paired.
     */
    public static Pattern PATTERN = Pattern.compile("\\{(.*?)\\}");

    public static SpanResult getSpanResult(String text) {
        return getSpanResult(text, PATTERN);
    }

    /**
     * Returns null when the pattern never matches; otherwise the brace-free text plus a [start,
     * end) pair in that text for each non-empty part.
     */
    public static SpanResult getSpanResult(String text, Pattern pattern) {
        SpanResult sR = null;
        List<int[]> spanList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("");
        int lastEndIndex = 0;
        int i = 0;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String group = matcher.group();
            int start = matcher.start();
            // Copies the unmarked text between the previous match and this one.
            if (lastEndIndex < start) {
                sb.append(text.substring(lastEndIndex, start));
            }
            int end = matcher.end();
            lastEndIndex = end;
            // {}至少占2个
            if (end - start > 2) {
                sb.append(group.substring(1, end - start - 1));
                // Each earlier match removed two characters, hence the shift. Example
                // "ab{cd}e{fg}": the first match at 2..6 gives [2,4], the second at 7..11 gives
                // [5,7] in "abcdefg".
                spanList.add(new int[]{
                        start - 2 * i,
                        end - 2 * (i + 1)
                });
            }
            // Counts every match, empty {} included, because each one removed two characters that
            // move later offsets.
            i++;
        }
        // Any match makes lastEndIndex positive, so this appends the trailing text; with no match
        // the result stays null.
        if (lastEndIndex > 0) {
            sb.append(text.substring(lastEndIndex));
            sR = new SpanResult(sb.toString(), spanList);
        }
        return sR;
    }

    public static CharSequence getSpanString(String text, int[] sizes, int color, int tfStyle) {
        return getSpanString(text, sizes, color, tfStyle, PATTERN);
    }

    /**
     * @param text    {xxx}固定形式
     * @param sizes   字体大小，超出部分使用 sizes[0]
     * @param color   颜色
     * @param tfStyle 样式，正常，粗体
     */
    public static CharSequence getSpanString(String text, int[] sizes, int color, int tfStyle, Pattern pattern) {


        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // This quick exit checks for literal braces even when a custom pattern is passed.
        if (!text.contains("{") || !text.contains("}")) {
            return text;
        }
        SpanResult spanResult = getSpanResult(text, pattern);
        if(spanResult==null){
            return text;
        }
        ColorStateList textColor = ColorStateList.valueOf(color);
        SpannableString result = new SpannableString(spanResult.getText());
        List<int[]> spanList = spanResult.getSpanList();
        for (int i = 0; i < spanList.size(); i++) {
            int size = 1;
            // An empty sizes array makes sizes[0] throw as soon as there is a marked part.
            if (i < sizes.length) {
                size = sizes[i];
            } else {
                size = sizes[0];
            }
            int[] position = spanList.get(i);
            // Null family keeps the view's font; the size is in pixels and the same colour applies
            // to every part.
            result.setSpan(new TextAppearanceSpan(null,
                            tfStyle, size,
                            textColor, null),
                    position[0], position[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Holds the brace-free text and one [start, end) pair per non-empty marked part, in match
     * order.
     */
    public static class SpanResult {
        String text;
        List<int[]> spanList;

        public SpanResult(String text, List<int[]> spanList) {
            this.text = text;
            this.spanList = spanList;
        }

        public List<int[]> getSpanList() {
            return spanList;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Fields left null add no span; ids take effect only through the Context overload of
     * getColorSizeText.
     */
    public static class Builder {
        Integer textSize = null;
        Integer sizeId = null;
        Integer color = null;
        Integer colorId = null;
        Integer style = null;

        public Builder setTextSize(Integer textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setSizeId(Integer sizeId) {
            this.sizeId = sizeId;
            return this;
        }

        public Builder setColor(Integer color) {
            this.color = color;
            return this;
        }

        public Builder setColorId(Integer colorId) {
            this.colorId = colorId;
            return this;
        }

        public Builder setStyle(Integer style) {
            this.style = style;
            return this;
        }
    }

    /**
     * Negative bounds return the text unstyled; bounds past the length are not checked here.
     * End-inclusive spans mean text inserted at end would take on the style if the result were
     * edited.
     */
    public static CharSequence getColorSizeText(String text, int start, int end, Builder builder) {

        if (TextUtils.isEmpty(text)) {
            return "";
        } else if (start < 0 || end < 0) {
            return text;
        }
        SpannableString spannableString = new SpannableString(text);
        if (builder.textSize != null) {
            spannableString.setSpan(new AbsoluteSizeSpan(builder.textSize), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (builder.color != null) {
            spannableString.setSpan(new ForegroundColorSpan(builder.color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (builder.style != null) {
            spannableString.setSpan(new StyleSpan(builder.style), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }


    /**
     * Resolved ids overwrite any size or colour set directly, and the builder keeps those values
     * after the call.
     */
    public static CharSequence getColorSizeText(Context context, String text, int start, int end, Builder builder) {

        if (builder.sizeId != null) {
            builder.textSize = getSize(context, builder.sizeId);
        }

        if (builder.colorId != null) {
            builder.color = getColor(context, builder.colorId);
        }

        return getColorSizeText(text, start, end, builder);
    }


    public static int getColor(Context context, int colorId) {
        // -1 is returned when the lookup throws; the themed overload is used from API 23.
        int color = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getResources().getColor(colorId, context.getTheme());
            } else {
                color = context.getResources().getColor(colorId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static int getSize(Context context, int sizeId) {
        // 10 pixels is used when the dimension lookup throws.
        int size = 10;
        try {
            size = context.getResources().getDimensionPixelSize(sizeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
