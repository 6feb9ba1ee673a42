/*
 * Shows a static guide of three drawable images, each loaded through Glide, with three underlined
 * captions and a back button that closes the screen. onCreate removes the title bar, sets the
 * layout, records a guide event with the analytics SDK and then fills the views. Pause and resume
 * report page timing under this class name.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.welvavo.wnwxqsdz.R;
import com.umeng.analytics.MobclickAgent;

public class ScanGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private void loadGuideImages() {
        findViewById(R.id.back).setOnClickListener(this);

        ImageView image1 = findViewById(R.id.guide_img1);
        ImageView image2 = findViewById(R.id.guide_img2);
        ImageView image3 = findViewById(R.id.guide_img3);

        TextView text_1 = findViewById(R.id.text_1);
        TextView text_2 = findViewById(R.id.text_2);
        TextView text_3 = findViewById(R.id.text_3);

        // setFlags replaces the paint's whole flag set, so each caption keeps the underline flag
        // alone.
        text_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Glide decodes the images off the main thread and ties each request to this activity's
        // lifecycle.
        Glide.with(this).load(R.drawable.guide1).into(image1);
        Glide.with(this).load(R.drawable.guide2).into(image2);
        Glide.with(this).load(R.drawable.guide3).into(image3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The annotation silences the lint check about ignored return values.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_guide);
        MobclickAgent.onEvent(this, "saomiaoguide");
        loadGuideImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ScanGuideActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ScanGuideActivity");
        MobclickAgent.onResume(this);
    }


}
