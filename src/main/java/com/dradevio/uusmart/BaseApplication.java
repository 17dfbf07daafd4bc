package com.dradevio.uusmart;

import android.app.Application;

/**
 * Application基类
 */
public class BaseApplication extends Application {
}
