/*
 * An EditText base that, while being constructed, swaps the cursor drawable by reflection for the
 * resource from getCursorDrawableResId. It lets a listener intercept context-menu actions before
 * the default handling. When pasting into a plain phone field, it can replace the text with
 * getClipBoardPhoneNum. Exceptions thrown by the superclass touch handling are printed and
 * swallowed.
 */
package libview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvirel.commonlib.R;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class UBaseEditText extends EditText {
	static final int F_ID_PASTE = android.R.id.paste;

	public Context mContext;

	public UBaseEditText(Context context) {
		super(context);
		initData(context);
	}

	public UBaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public UBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData(context);
	}

	/** 保存Context并通过反射设置游标样式 */
	private void initData(Context context) {
		mContext = context;
		try {
			// 游标颜色
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(this, getCursorDrawableResId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCursorDrawableResId() {
		return R.drawable.custom_cursor_drawable;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		// A set listener gets the first chance at the action. If it returns false, the action goes
		// to super, and the phone-paste branch below is skipped entirely.
		if (textContextMenuItemListener != null) {
			consumed = textContextMenuItemListener.onTextContextMenuItem(this,
					id);
			if (consumed) {
				return consumed;
			}
		} else {
			switch (id) {
			case F_ID_PASTE:
				// This is an exact equality test, so only the phone class with no variation or
				// flag bits takes this path. Example: if getClipBoardPhoneNum returns "12345", the
				// whole text becomes that and the cursor moves to index 5. With the default empty
				// string, the normal paste runs instead.
				if (getInputType() == InputType.TYPE_CLASS_PHONE) {
					String cbText = getClipBoardPhoneNum();
					if (!TextUtils.isEmpty(cbText)) {
						setText(cbText);
						setSelection(cbText.length());
						return true;
					}
				}
				break;
			}
		}
		consumed = super.onTextContextMenuItem(id);
		return consumed;
	}

	public interface TextContextMenuItemListener {
		boolean onTextContextMenuItem(UBaseEditText t, int id);
	}

	TextContextMenuItemListener textContextMenuItemListener;

	public void setTextContextMenuItemListener(
			TextContextMenuItemListener textContextMenuItemListener) {
		this.textContextMenuItemListener = textContextMenuItemListener;
	}

	/** 粘贴电话号码时使用的文本，默认为空，子类可重写 */
	public String getClipBoardPhoneNum() {
		String phoneNum = "";
		return phoneNum;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			return super.onTouchEvent(event);
		}catch (Exception e){
			e.printStackTrace();
		}
		// If super throws, the event is still reported as handled.
		return true;
	}
}
