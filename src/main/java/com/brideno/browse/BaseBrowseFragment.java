/*
 * Base for the browse pages. Each subclass supplies a layout, an empty-state message and an icon.
 * This class inflates the layout on the separator colour and fills the empty-state views from
 * those resources. A static helper opens the video detail screen on the full-screen navigator,
 * marked as opened from browse.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;

public abstract class BaseBrowseFragment extends LVAFragment {

    /**
     * The downloads page's receiver also accepts this action string as a refresh trigger.
     */
    public static final String BROWSE_ACTION = "watchlist";
    /**
     * Boolean argument that is set to true on every detail screen opened through goToDetailVideo.
     */
    public static final String OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG = "open_detail_video_from_browse_screen";
    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in contentView so that subclasses can reach the root after creation.
        contentView = inflater.inflate(getLayout(), container, false);
        contentView.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        return contentView;
    }

    @LayoutRes
    protected abstract int getLayout();

    /**
     * The view passed in must contain text_no_video and image_body. The string resource is parsed
     * as HTML, so tags in it are rendered.
     */
    public void showNoVideo(View view) {

        Log.d("VolleyRepository", "showNoVideo: ");
        TextView mTextView = (TextView) view.findViewById(R.id.text_no_video);
        mTextView.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        mTextView.setText(Html.fromHtml(getResources().getString(getTextNoVideo())));

        mTextView.setTextColor(GetPropertiesApp.getTextNormal());

        // The icon sits inside a transparent oval ring with a 15-pixel stroke, tinted with the
        // normal text colour like the icon itself.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(15, GetPropertiesApp.getTextNormal());
        shape.setShape(GradientDrawable.OVAL);
        ImageView body = (ImageView) view.findViewById(R.id.image_body);
        body.setColorFilter(GetPropertiesApp.getTextNormal());
        body.setBackground(shape);



        body.setImageDrawable(getResources().getDrawable(getDrawable()));
    }

    @StringRes
    protected abstract int getTextNoVideo();

    @DrawableRes
    protected abstract int getDrawable();


    /**
     * Each call builds a new detail screen, gives it the video id and the browse flag, and opens
     * it under the tag DetailsScreen.
     */
    public static void goToDetailVideo(String videoId, Tab tab) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG, true);
        VideoDetailScreen2 videoDetailScreen = new VideoDetailScreen2();
        videoDetailScreen.setArguments(bundle);
        videoDetailScreen.setVideoId(videoId);
        FullScreenNavigator.open(videoDetailScreen, "DetailsScreen");

    }
}
