package com.brideno.core.details_video;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

/**
 * The detail screen of one video of vidAppVideos: thumbnail, title and description, a back button,
 * and the watchlist and favourite buttons that WatchlistAndFavoritesHandler drives.
 */
public class VideoDetailScreen2 extends LVAFragment implements View.OnClickListener {
    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        view.setBackgroundColor(GetPropertiesApp.isDark ? Color.BLACK : Color.WHITE);
        Video video = LVATabUtilities.vidAppVideos.get(videoId);

        TextView title = (TextView) view.findViewById(R.id.video_detail_title);
        title.setText(video.getTitle());
        title.setTextColor(GetPropertiesApp.getTextHighlight());

        TextView description = (TextView) view.findViewById(R.id.video_detail_description);
        description.setText(video.getDescription());
        description.setTextColor(GetPropertiesApp.getColorText());

        // The thumbnail is 16:9 of the screen width, as the collection header is.
        ImageView thumbnail = (ImageView) view.findViewById(R.id.video_detail_thumbnail);
        thumbnail.getLayoutParams().height = LVATabUtilities.getScreenSize()[0] * 9 / 16;
        if (!video.getThumbnail().isEmpty()) {
            Glide
                    .with(LVATabUtilities.context)
                    .load(video.getThumbnail())
                    .centerCrop()
                    .into(thumbnail);
        }

        view.findViewById(R.id.video_detail_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView watchListButton = (ImageView) view.findViewById(R.id.video_detail_watchlist);
        ImageView favoritesButton = (ImageView) view.findViewById(R.id.video_detail_favourite);
        WatchlistAndFavoritesHandler.getInstance(videoId, watchListButton, favoritesButton);
    }

    /**
     * Opened from the browse screen (the flag in the arguments), the screen sits in the full-screen
     * navigator; otherwise it sits over the current main tab and the activity's back closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_detail_back: {
                if (getArguments() != null && getArguments().getBoolean(BaseBrowseFragment.OPEN_DETAIL_VIDEO_FROM_BROWSE_SCREEN_FLAG)) {
                    FullScreenNavigator.back();
                } else {
                    LVATabUtilities.mainActivity.onBackPressed();
                }
                break;
            }
        }
    }
}
