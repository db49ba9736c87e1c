/*
 * Shows one album photo full screen: the URL from the IMAGE extra is loaded into albumImage once
 * views are bound, and touching the image closes the screen.
 */
package jp.melvoza.kiiteyo.android.view;

import android.view.MotionEvent;
import android.view.View;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.component.URLImageView;
import jp.melvoza.kiiteyo.android.util.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.album_image)
public class AlbumImageActivity extends BaseActivity {
    
    private final static Logger log = new Logger(AlbumImageActivity.class);

    @ViewById
    URLImageView albumImage;
    
    /**
     * Filled by the album screen with the URL of the tapped photo.
     */
    @Extra("IMAGE")
    String mainImage;
    
    @AfterViews
    void initView() {
        albumImage.loadURLImage(mainImage);
    }
    
    @Touch
    void albumImageTouched(MotionEvent event, View view) {
        finish();
    }
}
