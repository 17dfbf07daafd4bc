/*
 * Lays out share targets as a grid of equal-width cells built from nested horizontal
 * LinearLayouts, and reports taps by each cell's type number. UpdateView rebuilds the whole grid
 * from a list, so the column count and image loader must be set before it is called to take
 * effect. Each cell's tag carries its type, which onClick reads back and passes to the listener
 * with a null dialog.
 */
package com.alvirel.comdialog.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvirel.util.FImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareThreeDialogItemView extends LinearLayout implements View.OnClickListener{


    Context context;
    /**
     * The number of items per row. It must be above zero, or UpdateView divides by zero, and
     * setColumns only affects later UpdateView calls.
     */
    int mColumns = 4;

    public void setColumns(int columns){
        mColumns = columns;
    }

    public ShareThreeDialogItemView(Context context) {
        this(context,null);
    }

    public ShareThreeDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }


    private void InitView(Context context){
        this.context = context;
        setOrientation(VERTICAL);
        // In the layout editor, shows two sample items so the preview is not empty.
        if (isInEditMode()){
            List<ShareThreeItem> shareThreeItems = new ArrayList<>();
            shareThreeItems.add(CommonShareDialog.getShareThreeItem(2));
            shareThreeItems.add(CommonShareDialog.getShareThreeItem(1));
            UpdateView(shareThreeItems);
        }
    }

    public void UpdateView(List<ShareThreeItem> threeItems){
        // A null list leaves the current grid alone. An empty list clears it, since rowCount works
        // out to 0.
        if (threeItems!=null){
            removeAllViews();
            // Ceiling division, e.g. 6 items with mColumns 4 give 2 rows.
            int rowCount = threeItems.size()/mColumns + (threeItems.size()%mColumns==0?0:1);
            // With fewer items than mColumns, the single row spreads them across the full width.
            // Otherwise each row has weightSum mColumns, so a short last row (2 of 4) stays aligned
            // with the columns above.
            int columnCount = threeItems.size()<mColumns?threeItems.size():mColumns;
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            for (int index=0;index<rowCount;index++){
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setWeightSum(columnCount);
                linearLayout.setOrientation(HORIZONTAL);
                for (int itemIndex=0;itemIndex<columnCount;itemIndex++){
                    // Walks the list in row-major order. With 6 items and 4 columns, row 1 gets
                    // indices 4 and 5, then index 6 ends the row early.
                    int i = index*columnCount+itemIndex;
                    if (i>=threeItems.size()){
                        break;
                    }
                    ShareThreeItem threeItem = threeItems.get(i);
                    // Inflated with no parent, then sized by itemParams below.
                    LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_v2_share_item,null);
                    itemView.setOnClickListener(this);
                    TextView shareTitle = itemView.findViewById(R.id.share_title);
                    shareTitle.setText(threeItem.getTitle());
                    View shareIcon = itemView.findViewById(R.id.icon);
                    // Prefers a remote image when the item has one and a loader is set. Otherwise
                    // it uses the drawable id, and with neither it only logs an error.
                    if (!TextUtils.isEmpty(threeItem.getImage())&&fImageLoader!=null){
                        fImageLoader.display(shareIcon,threeItem.getImage());
                    }else if (threeItem.getIcon()!=0){
                        shareIcon.setBackgroundResource(threeItem.getIcon());
                    }else {
                        Log.e("Finals","没有图标");
                    }
                    // Stored as a boxed Integer tag, which onClick reads back.
                    itemView.setTag(threeItem.getType());
                    // Zero width with weight 1 gives each cell an equal share of the row's
                    // weightSum.
                    LinearLayout.LayoutParams itemParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
                    itemParams.weight = 1;
                    linearLayout.addView(itemView,itemParams);
                }
                addView(linearLayout,rowParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int Type = -1;
        try {
            // A missing or non-integer tag throws here and is caught, leaving Type at -1, which
            // still reaches the listener.
            Type = (int) v.getTag();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (commonDialogClickListener!=null){
            // No dialog is known at this level, so the argument is null. CommonShareDialog's
            // listener supplies the dialog itself.
            commonDialogClickListener.onClick(null,Type);
        }
    }

    CommonDialog.onCommonDialogClickListener commonDialogClickListener;
    public void setOnCommonDialogClickListener(CommonDialog.onCommonDialogClickListener commonDialogClickListener){
        this.commonDialogClickListener = commonDialogClickListener;
    }

    FImageLoader fImageLoader;
    public void setImageLoader(FImageLoader imageLoader){
        fImageLoader = imageLoader;
    }

    /**
     * Describes one share target: a drawable id (0 means none), an optional image address for the
     * loader, the label, and the type number returned on tap.
     */
    public static class ShareThreeItem{
        int icon;
        String image;
        String title;
        int Type;

        public ShareThreeItem(int icon, String image, String title, int type) {
            this.icon = icon;
            this.image = image;
            this.title = title;
            Type = type;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }
    }
}
