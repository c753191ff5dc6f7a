/*
 * Supplies list rows that show a video or collection as a large thumbnail under a transparent
 * label. Each row's holder runs the base binding and then sets, in order, the preview button, the
 * running-time label, the medium-size thumbnail, the coming-soon state, and the click and go-to
 * handlers.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;

public class VideoLargeThumbnailTransparentLabelAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

    public VideoLargeThumbnailTransparentLabelAdapter(LayoutInflater inflater, Tab tab, int padding, CollectionOrVideoListener listener) {
        super(inflater, tab, padding, listener);
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void setPadding(int mPadding) {
        // Only records the new value; nothing here rebinds or redraws rows already on screen.
        padding = mPadding;
    }

    @Override
    int getLayout() {
        return com.brideno.core.R.layout.item_video_large_thumbnails_transparent_label;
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

            // The label text is chosen in three steps. Items whose data source is "Pivotshare"
            // show a media count: mediaCount 3 gives "3 ITEMS" and 1 gives "1 ITEM". Otherwise a
            // video found in the shared vidAppVideos map under the item's childId shows its entry
            // time text. Anything else falls back to the item's own running time or sub-tab count.
            setupLabelRunningTime(tabItem, tabItem.getDataSource().equals("Pivotshare") ? tabItem.mediaCount > 1 ? tabItem.mediaCount + " ITEMS" : tabItem.mediaCount + " ITEM" : LVATabUtilities.vidAppVideos.get(tabItem.childId) != null ? LVATabUtilities.vidAppVideos.get(tabItem.childId).getVideoEntryTimeText() : tabItem.getRunningTimeOrNumberOfItemsInSubTabs());
            String thumnailUrl = tabItem.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), thumnailUrl, thumbnailImage, loadingIcon, widthImage);

            setupShowOrHideComingSoon(tabItem);
            setupListenerAndGotoButton(tabItem);
        }
    }
}
