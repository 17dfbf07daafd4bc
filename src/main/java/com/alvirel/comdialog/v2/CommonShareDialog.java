/*
 * Shows a bottom-anchored sharing sheet made of a title and a grid of share targets built by
 * ShareThreeDialogItemView. Callers build items, often with getShareThreeItem, and pass them to
 * UpdateData. A tap on an item dismisses the sheet and hands the item's type number to the
 * listener set with setOnCommonDialogClickListener. The constructor sets the layout before
 * InitView, whose lookups need it.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alvirel.util.FImageLoader;

import java.util.List;

public class CommonShareDialog extends BaseDialog{
    public CommonShareDialog(Context context) {
        super(context);
        // getRootViewID is overridable, but it runs during construction, so an override must not
        // rely on the subclass's own fields.
        setContentView(getRootViewID());
        InitWindow();
        InitView();
    }

    protected int getRootViewID(){
        return R.layout.dialog_v2_share0;
    }

    protected void InitWindow(){
        Window window = getWindow();
        if (window!=null){
            ViewGroup.LayoutParams layoutParams = window.getAttributes();
            // Stretches the window across the screen width and lets its height follow the content.
            // The window is anchored to the bottom and uses the common_bottom_dialog animation
            // style.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_bottom_dialog);
        }
    }

    private TextView shareTitle;
    private ShareThreeDialogItemView shareThreeDialogItemView;
    private void InitView(){
        shareTitle = findViewById(R.id.share_title);
        shareThreeDialogItemView = findViewById(R.id.share_panel);
        CommonDialog.onCommonDialogClickListener clickListener = new CommonDialog.onCommonDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                // The sheet closes before the listener runs, so the listener sees it already
                // dismissed. The dialog argument from the grid is null, so this dialog is passed
                // on instead.
                dismiss();
                ProcessClick(which);
            }
        };
        shareThreeDialogItemView.setOnCommonDialogClickListener(clickListener);
    }
    protected void ProcessClick(int Type){
        if (mListener!=null){
            mListener.onClick(this,Type);
        }
    }

    public void UpdateData(List<ShareThreeDialogItemView.ShareThreeItem> items){
        // There is no null check here, so the root layout must contain share_panel or this call
        // throws.
        shareThreeDialogItemView.UpdateView(items);
    }

    public void setShareTitle(CharSequence shareTitle) {
        if (this.shareTitle!=null){
            this.shareTitle.setText(shareTitle);
        }
    }

    public void setImageLoader(FImageLoader imageLoader){
        if (shareThreeDialogItemView!=null){
            shareThreeDialogItemView.setImageLoader(imageLoader);
        }
    }

    CommonDialog.onCommonDialogClickListener mListener = null;

    public void setOnCommonDialogClickListener(CommonDialog.onCommonDialogClickListener clickListener){
        mListener = clickListener;
    }

    /**
     * Maps a share type number to its drawable and label. The image string is empty, so UpdateView
     * always falls back to the drawable. An unknown number, such as 9, gets the same icon and
     * label as type 0 but keeps 9 as its type, so the listener still receives 9.
     */
    public static ShareThreeDialogItemView.ShareThreeItem getShareThreeItem(int Type){
        ShareThreeDialogItemView.ShareThreeItem shareThreeItem;
        switch (Type){
            case 2:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_moments, "", "朋友圈", Type);
                break;
            case 3:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_qzone, "", "QQ空间", Type);
                break;
            case 1:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_weixin, "", "微信", Type);
                break;
            case 6:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_pic, "", "保存图片", Type);
                break;
            case 4:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_code, "", "二维码", Type);
                break;
            case 5:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_copy, "", "复制链接", Type);
                break;
            case 0:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_qq, "", "QQ", Type);
                break;
            case 7:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_group, "", "战队", Type);
                break;
            default:
                shareThreeItem = new ShareThreeDialogItemView.ShareThreeItem(R.drawable.dialog_v2_share_icon_qq, "", "QQ", Type);
                break;
        }
        return shareThreeItem;
    }
}
