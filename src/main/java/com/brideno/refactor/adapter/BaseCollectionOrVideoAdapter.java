package com.brideno.refactor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.refactor.tablet.UtilityTablet;

/**
 * Base of the tab row adapters: the subclass names the row layout, and its holder binds a row
 * with the setup methods of BaseTabItemViewHolder. The lock and click handling of each row is
 * left to the listener.
 */
public abstract class BaseCollectionOrVideoAdapter<T, H> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected int layout;
    protected int padding;
    protected Tab tab;
    protected CollectionOrVideoListener listener;

    public BaseCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int padding, CollectionOrVideoListener listener) {
        this.inflater = inflater;
        this.tab = tab;
        this.padding = padding;
        this.listener = listener;
        layout = getLayout();
    }

    abstract int getLayout();

    /**
     * Holds the views of a row layout: thumbnailImage, loadingIcon, lockIcon, roundButtonLayout,
     * labelTextView, labelSubTitle and labelRunningTime.
     */
    abstract class BaseTabItemViewHolder extends BaseHolder<TabItem> {
        ImageView thumbnailImage;
        ProgressBar loadingIcon;
        int widthImage;
        TextView labelSubTitle;
        TextView labelRunningTime;
        TextView textView;
        View lockView;
        RelativeLayout roundButtonLayout;

        BaseTabItemViewHolder(View itemView) {
            super(itemView);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.loadingIcon);
            labelSubTitle = (TextView) itemView.findViewById(R.id.labelSubTitle);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            textView = (TextView) itemView.findViewById(R.id.labelTextView);
            lockView = itemView.findViewById(R.id.lockIcon);
            roundButtonLayout = (RelativeLayout) itemView.findViewById(R.id.roundButtonLayout);
            // A column's share of the screen width.
            widthImage = LVATabUtilities.getScreenSize()[0] / UtilityTablet.calculateNumberOfColumns(itemView.getResources());
        }

        @Override
        public void bind(TabItem tabItem, int pos) {
            itemView.setPadding(padding, padding, padding, padding);
            setupTitleText(tabItem);
            setupSubTitle(tabItem);
        }

        @Override
        public void event() {
            // The row's clicks are set for each item in bind, through the listener.
        }

        /**
         * The row layouts hold no preview button, so there is nothing to set up.
         */
        protected void setupPreviewButton(TabItem tabItem) {
        }

        protected void setupLabelRunningTime(TabItem tabItem, String text) {
            labelRunningTime.setText(text);
            labelRunningTime.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /**
         * The video's description; hidden when there is none, as for a tab or collection row.
         */
        protected void setupSubTitle(TabItem tabItem) {
            Video video = tabItem.getVideo();
            String subTitle = video != null ? video.getDescription() : "";
            labelSubTitle.setText(subTitle);
            labelSubTitle.setVisibility(subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        }

        protected void setupTitleText(TabItem tabItem) {
            textView.setTypeface(LVATabUtilities.latoRegular, Typeface.BOLD);
            textView.setText(tabItem.getItemNameOrTitle());
        }

        /**
         * The loading icon shows until the image is in or has failed. With an empty url the row
         * keeps no earlier image and only the icon is hidden.
         */
        protected void showImageItem(Context context, String url, ImageView imageView, final ProgressBar loadingIcon, int width) {
            if (TextUtils.isEmpty(url)) {
                Glide.clear(imageView);
                loadingIcon.setVisibility(View.GONE);
                return;
            }
            loadingIcon.setVisibility(View.VISIBLE);
            Glide
                    .with(context)
                    .load(url)
                    .override(width, width * 9 / 16)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Log.e("BRIDENO", "Thumbnail not loaded: " + model);
                            loadingIcon.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadingIcon.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * The app data marks no item as coming soon, so there is nothing to show or hide.
         */
        protected void setupShowOrHideComingSoon(TabItem tabItem) {
        }

        protected void setupListener(TabItem tabItem) {
            listener.setUpTabItem(tabItem, (ViewGroup) itemView, lockView);
        }

        protected void setupListenerAndGotoButton(TabItem tabItem) {
            listener.setUpTabItem(tabItem, (ViewGroup) itemView, roundButtonLayout, textView, lockView);
        }
    }
}
