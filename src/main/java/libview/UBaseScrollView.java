/*
 * A ScrollView that passes every scroll-position change to one optional listener, after the
 * platform has applied it.
 */
package libview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class UBaseScrollView extends ScrollView {
    public UBaseScrollView(Context context) {
        super(context);
    }

    public UBaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UBaseScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
        // previous ones. A null listener means no callback.
        if (onFScrollListener != null)
            onFScrollListener.onScroll(this, l, t, oldl, oldt);
    }

    private OnFScrollListener onFScrollListener;

    /**
     * Only one listener is kept. A new call replaces it, and null removes it.
     */
    public void setOnFScrollListener(OnFScrollListener onFScrollListener) {
        this.onFScrollListener = onFScrollListener;
    }

    public interface OnFScrollListener {
        void onScroll(UBaseScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
