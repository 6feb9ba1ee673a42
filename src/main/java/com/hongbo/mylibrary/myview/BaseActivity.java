package com.hongbo.mylibrary.myview;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen of the library's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
