/*
 * Empty base for this app's activities, adding nothing to AppCompatActivity.
 */
package com.dradevio.uusmart;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
