/*
 * Supplies list rows that show a video or collection as a small thumbnail. Each row's holder runs
 * the base binding, then sets the preview button, a bold running-time label, the medium thumbnail,
 * the coming-soon state and the click listener, and finally hides the subtitle. Title text uses
 * the Lato regular face and the app's highlight color.
 */
package com.brideno.refactor.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.helper.GetPropertiesApp;

public class VideoSmallThumbnailsAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

    public VideoSmallThumbnailsAdapter(LayoutInflater inflater, Tab tab, int padding, CollectionOrVideoListener listener) {
        super(inflater, tab, padding, listener);
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void setPadding(int mPadding) {
        padding = mPadding;
    }

    @Override
    int getLayout() {
        return com.brideno.core.R.layout.item_video_small_thumbnail;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        TabItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void event() {
            super.event();
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem tabItem, int pos) {
            super.bind(tabItem, pos);

            setupPreviewButton(tabItem);

            // The label shows the entry time text of the video found in vidAppVideos under the
            // item's childId, or else the item's running time or sub-tab count. Unlike the
            // large-thumbnail adapter, there is no media-count case.
            setupLabelRunningTime(tabItem, LVATabUtilities.vidAppVideos.get(tabItem.childId) != null ? LVATabUtilities.vidAppVideos.get(tabItem.childId).getVideoEntryTimeText() : tabItem.getRunningTimeOrNumberOfItemsInSubTabs());
            String thumnailUrl = tabItem.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), thumnailUrl, thumbnailImage, loadingIcon, widthImage);

            setupShowOrHideComingSoon(tabItem);
            setupListener(tabItem);
            setupSubTitle(tabItem);
        }

        @Override
        protected void setupSubTitle(TabItem tabItem) {
            // Hides the subtitle for every item, whatever the item holds.
            labelSubTitle.setVisibility(View.GONE);
        }

        @Override
        protected void setupLabelRunningTime(TabItem tabItem, String text) {
            super.setupLabelRunningTime(tabItem, text);
            // Runs after the base setup, so bold is applied on top of whatever typeface the base
            // left and that family is kept.
            labelRunningTime.setTypeface(labelRunningTime.getTypeface(), Typeface.BOLD);
        }

        @Override
        protected void setupTitleText(TabItem tabItem) {
            // Replaces the title setup entirely because the base version is not called, so only
            // the face, text and color are set here.
            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(tabItem.getItemNameOrTitle());
            textView.setTextColor(GetPropertiesApp.getTextHighlight());
        }
    }
}
