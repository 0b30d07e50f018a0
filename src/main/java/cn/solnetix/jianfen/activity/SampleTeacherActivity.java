/*
 * Shows a fixed sequence of four drawable images. Each tap on the image advances to the next one,
 * and the activity closes after the last. currentImageIndex is the only state: displayImage shows
 * the image at that index, and showNextImage increments it and then either shows the next image or
 * finishes. onCreate calls displayImage after initView so the image view exists before the first
 * image is set.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class SampleTeacherActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "SampleTeacherActivity";
    private ImageView ivTestA;
    /**
     * The order of this array is the display order.
     */
    private int[] imageResources = {
            R.drawable.ge3,
            R.drawable.ge4,
            R.drawable.ge5,
            R.drawable.ge6
    };
    /**
     * Index of the image on screen. It runs from 0 to length minus 1 while showing, and reaching
     * length ends the activity.
     */
    private int currentImageIndex = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, SampleTeacherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samp_teacher_activity,this);
        initView();
        initData();
        initEvent();
        displayImage();
        // Black status bar to match the image viewer.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.black),0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }
    @Override
    public void initView() {
        ivTestA = findViewById(R.id.imageView);
        // FIT_XY stretches each image to fill the view, ignoring its aspect ratio.
        ivTestA.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        ivTestA.setOnClickListener(this);
    }
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
                showNextImage();
                break;
            case R.id.llAboutMainTabActivity:
                finish();
                break;
            default:
                break;
        }
    }
    private void displayImage() {
        // The bound check keeps an index past the end from throwing
        // ArrayIndexOutOfBoundsException.
        if (currentImageIndex < imageResources.length) {
            ivTestA.setImageResource(imageResources[currentImageIndex]);
        }
    }
    private void showNextImage() {
        // Example: on the fourth image the index goes from 3 to 4, which equals the array length
        // of 4, so the activity finishes instead of showing a fifth image.
        currentImageIndex++;
        if (currentImageIndex < imageResources.length) {
            displayImage();
        } else {
            finish();
        }
    }
}
