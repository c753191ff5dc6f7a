package com.brideno.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SetUrlImageIntoImageView {

    /**
     * Loads the image untransformed, so the view's own scale type places it. An empty or null url
     * loads nothing.
     */
    public static void setUrlImageIntoWithoutFitCenter(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide
                .with(imageView.getContext())
                .load(url)
                .dontTransform()
                .into(imageView);
    }
}
