/*
 * Shows a single image loaded from the "url" intent extra and closes as soon as the image is
 * tapped.
 */
package com.telvivo.jdzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.base.BaseActivity;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;

public class HeadImageActivity extends BaseActivity {
    private ImageView head_img;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headiamge);
         url = getIntent().getStringExtra("url");
         head_img = (ImageView) findViewById(R.id.img_head);
        // The load comes after setContentView and findViewById because LoadNetImage needs the
        // bound ImageView.
        ImgDisPlayUtils.LoadNetImage(head_img, HeadImageActivity.this, url);
        // A tap on the image finishes the activity and returns to the screen that opened it.
        head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
