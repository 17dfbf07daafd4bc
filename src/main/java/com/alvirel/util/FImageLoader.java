/*
 * Loads images from URLs into views through an xUtils BitmapUtils instance. Each method that uses
 * that instance first checks it is not null. The display overloads copy the FBitmapDisplayConfig's
 * bitmap config and show-original flag into the library's BitmapDisplayConfig. The four-argument
 * View overload uses the library's plain path only for an ImageView with no callback. Any other
 * call goes through FBitmapLoadCallBack, which forwards events to the caller's callback or,
 * without one, sets the loaded bitmap as the view background. onDestroy cancels pending loads.
 */
package com.alvirel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class FImageLoader {
	Context context;
	BitmapUtils bitmapUtils;

	public FImageLoader(Context context) {
		this.context = context;
		// If construction throws, the error is only printed and bitmapUtils stays null, so every
		// later call on this loader does nothing.
		try {
			bitmapUtils = new BitmapUtils(this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 设置默认图片的加载显示配置
	 */
	public void setBitmapConfig() {
		if (bitmapUtils != null) {
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		}
	}

	public void display(ImageView imageView, String url) {
		if (bitmapUtils != null) {
			bitmapUtils.display(imageView, url);
		}
	}

	public void display(ImageView imageView, String url, FBitmapDisplayConfig config) {
		if (bitmapUtils != null) {
			// When config is null, bdConfig stays null and is passed to the library as is.
			BitmapDisplayConfig bdConfig = null;
			if (config != null) {
				bdConfig = new BitmapDisplayConfig();
				bdConfig.setBitmapConfig(config.getBitmapConfig());
				bdConfig.setShowOriginal(config.isShowOriginal());
			}
			bitmapUtils.display(imageView, url, bdConfig);
		}
	}

	public void display(View view, String url) {
		display(view, url, null, null);
	}

	public void display(View view, String url, BitmapLoadCallBack bitmapLoadCallBack) {
		display(view, url, null, bitmapLoadCallBack);
	}

	public void display(View view, String url, FBitmapDisplayConfig config, BitmapLoadCallBack bitmapLoadCallBack) {
		// Example: a TextView with no callback fails the instanceof test and takes the else
		// branch, so its bitmap ends up as the view background.
		if (view instanceof ImageView && bitmapLoadCallBack == null) {// 是图片view,且没有回调
			if (bitmapUtils != null) {
				if (config != null) {
					BitmapDisplayConfig bdConfig = new BitmapDisplayConfig();
					bdConfig.setBitmapConfig(config.getBitmapConfig());
					bdConfig.setShowOriginal(config.isShowOriginal());
					bitmapUtils.display(view, url, bdConfig);
				} else {
					bitmapUtils.display(view, url);
				}
			}
		} else {// 非图片View或有回调,需要使用到回调
			if (bitmapUtils != null) {
				if (config != null) {
					BitmapDisplayConfig bdConfig = new BitmapDisplayConfig();
					bdConfig.setBitmapConfig(config.getBitmapConfig());
					bdConfig.setShowOriginal(config.isShowOriginal());
					bitmapUtils.display(view, url, bdConfig, new FBitmapLoadCallBack(bitmapLoadCallBack));
				} else {
					bitmapUtils.display(view, url, new FBitmapLoadCallBack(bitmapLoadCallBack));
				}
			}
		}
	}

	/**
	 * 设置当图片正在加载的时候显示的图片
	 * 
	 * @param resId
	 * 
	 */
	public void configDefaultLoadingImage(int resId) {
		if (bitmapUtils != null) {
			bitmapUtils.configDefaultLoadingImage(resId);
		}
	}

	/**
	 * 设置当图片加载失败时显示的图片
	 * 
	 * @param resId
	 */
	public void configDefaultLoadFailedImage(int resId) {
		if (bitmapUtils != null) {
			bitmapUtils.configDefaultLoadFailedImage(resId);
		}
	}

	/**
	 * Activity 释放资源
	 */
	public void onDestroy() {
		if (bitmapUtils != null) {
			try {
				bitmapUtils.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPause() {

	}

	public void onResume() {
	}

	/**
	 * 加载图片的显示配置
	 */
	public static class FBitmapDisplayConfig {
		/**
		 * Null until setBitmapConfig is called, and copied as is into the library config.
		 */
		Bitmap.Config bitmapConfig;

		boolean showOriginal = false;

		public Bitmap.Config getBitmapConfig() {
			return bitmapConfig;
		}

		public void setBitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
		}

		public void setShowOriginal(boolean showOriginal) {
			this.showOriginal = showOriginal;
		}

		public boolean isShowOriginal() {
			return showOriginal;
		}
	}

	/**
	 * Adapts the library's generic callback to this class's BitmapLoadCallBack; callBack may be
	 * null.
	 */
	private static class FBitmapLoadCallBack extends com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<View> {

		BitmapLoadCallBack callBack;

		public FBitmapLoadCallBack(BitmapLoadCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void onLoadStarted(View container, String uri, BitmapDisplayConfig config) {
			// Calls super first, then forwards only the container and uri to the caller.
			super.onLoadStarted(container, uri, config);
			if (callBack != null) {
				callBack.onLoadStarted(container, uri);
			}
		}

		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Does not call super, so what happens with the bitmap is decided only here.
			if (callBack != null) {
				callBack.onLoadCompleted(container, uri, bitmap);
			} else {
				// With no caller callback the bitmap becomes the background, which is how
				// non-ImageView targets get shown.
				container.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {
			// With no caller callback a failure is ignored here, and the failure drawable is not
			// applied.
			if (callBack != null) {
				callBack.onLoadFailed(container, uri, drawable);
			}
		}
	}

	/**
	 * Caller-facing callbacks that carry no library types, so callers need not depend on xUtils.
	 */
	public static interface BitmapLoadCallBack<T extends View> {
		void onLoadStarted(T container, String uri);

		void onLoadCompleted(T container, String uri, Bitmap bitmap);

		void onLoadFailed(T container, String uri, Drawable drawable);
	}
}
