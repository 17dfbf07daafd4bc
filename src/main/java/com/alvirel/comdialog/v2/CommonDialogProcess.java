/*
 * Owns the views of a common dialog: it maps a style number to a layout, then looks up the logo,
 * title, content panel and button bar through a Delegate once that layout is set on a window. It
 * then fills the panel with content and configures the buttons. Init must follow getStyle, because
 * ProcessContent reads the stored style. The click listener only reaches the button bar if it is
 * set after Init. The setters check for null views, so they do nothing when a layout lacks the
 * view.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvirel.common.view.MaxHeightScrollView;

public class CommonDialogProcess {

    Context context;
    int style;
    int Type;
    MaxHeightScrollView maxHeightScrollView;
    TextView contentTextView;
    TextView titleTextView;
    ViewGroup content_panel;
    View logoView;
    View neverShowTipView;

    SureCancelView sureCancelView;
    int maxScrollHeight = 0;


    CommonDialog.onCommonDialogClickListener commonDialogClickListener = null;

    public CommonDialogProcess(Context context) {
        this.context = context;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    /**
     * Styles 0, 1 and 5 have their own layouts. Any other number, such as 3, falls back to the
     * style 0 layout. The value is kept for ProcessContent.
     */
    public int getStyle(int style) {
        this.style = style;
        if (style == 0) {
            return R.layout.dialog_v2_style1_0;
        } else if (style==1){
            return R.layout.dialog_v2_style2_0;
        } else if (style==5){
            return R.layout.dialog_v2_style5_0;
        } else {
            return R.layout.dialog_v2_style1_0;
        }
    }

    public void Init(Delegate delegate) {
        logoView = delegate.findViewById(R.id.logo);
        titleTextView = (TextView) delegate.findViewById(R.id.dialog_title);

        content_panel = (ViewGroup) delegate.findViewById(R.id.content_panel);
        // Subclasses override this hook to put different content in the panel before the buttons
        // are set up.
        ProcessContent(delegate);

        sureCancelView = (SureCancelView) delegate.findViewById(R.id.sure_cancel);
        // Dereferenced without a check, so every layout used must contain a view with id
        // sure_cancel. Type 0 shows both buttons; any other type shows the single-button bar.
        sureCancelView.setType(Type);
    }

    public void ProcessContent(Delegate delegate) {
        // Only style 1 gets its own content layout and the never-show tip. Styles 0 and 5 and any
        // fallback style share the other layout.
        if (style==1){
            LayoutInflater.from(context).inflate(R.layout.dialog_v2_style2_text,content_panel);
        } else {
            LayoutInflater.from(context).inflate(R.layout.dialog_v2_style1_text,content_panel);
        }
        maxHeightScrollView = content_panel.findViewById(R.id.max_scrollview);
        // maxScrollHeight is only read here, so setMaxScrollHeight has to be called before Init to
        // affect the view. A value of zero keeps the layout's own height.
        if (maxScrollHeight > 0) {
            maxHeightScrollView.setMaxHeight(maxScrollHeight);
        }
        contentTextView = content_panel.findViewById(R.id.content);
        if (style==1){
            neverShowTipView = content_panel.findViewById(R.id.tip_never_show_view);
            if (neverShowTipView!=null){
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tip acts as a checkbox through its selected state, which
                        // canShowDialogNext reads.
                        v.setSelected(!v.isSelected());
                    }
                };
                neverShowTipView.setOnClickListener(listener);
            }
        }
    }

    public void setMaxScrollHeight(int maxScrollHeight) {
        this.maxScrollHeight = maxScrollHeight;
    }

    public void setDialogLogo(int resLogo) {
        if (logoView != null) {
            logoView.setBackgroundResource(resLogo);
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleTextView != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }

    public void setContentText(CharSequence content) {
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    public void setSureText(CharSequence text) {
        if (sureCancelView != null) {
            sureCancelView.setSureText(text);
        }
    }

    public void setCancelText(CharSequence text) {
        if (sureCancelView != null) {
            sureCancelView.setCancelText(text);
        }
    }
    public void setNeverShowTipView(boolean show){
        if (show){
            if (neverShowTipView!=null){
                // Showing the tip clears any earlier check, so it starts unchecked.
                neverShowTipView.setSelected(false);
                neverShowTipView.setVisibility(View.VISIBLE);
            }
        }else {
            if (neverShowTipView!=null){
                neverShowTipView.setVisibility(View.GONE);
            }
        }
    }

    public boolean canShowDialogNext(){
        if (neverShowTipView!=null){
            // True unless the user checked the tip. Without a tip view it is always true.
            return !neverShowTipView.isSelected();
        }
        return true;
    }

    public View getLogoView() {
        return logoView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public SureCancelView getSureCancelView() {
        return sureCancelView;
    }

    public interface Delegate {
        View findViewById(int id);
    }

    public void setCommonDialogClickListener(CommonDialog.onCommonDialogClickListener commonDialogClickListener) {
        this.commonDialogClickListener = commonDialogClickListener;
        if (sureCancelView != null) {
            sureCancelView.setCommonDialogClickListener(commonDialogClickListener);
        }
    }

    public CommonDialog.onCommonDialogClickListener getCommonDialogClickListener() {
        return commonDialogClickListener;
    }
}
