/*
 * Runs a search filter request from React Native. The selection is parsed into tag groups, and
 * matching video ids are found through the on-disk index, with an in-memory scan as the fallback.
 * The ids are shown in a full-screen list, or a no-results dialog appears. A selection with no
 * chosen tags shows every video in the shared vidAppVideos map instead.
 */
package com.brideno.refactor.filter.lib;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.filter.app.GetListCategoriesFromReact;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SearchFilterHandler<T extends ICategory> {
    
    public void loadFilterVC(ReadableMap searchFilterReadableMap, Map<String, T> map) {
        Log.e("SearchFilterHandler", "loadFilterVC: "+searchFilterReadableMap);
        List<List<String>> categories = parseListCategoriesFromRect(searchFilterReadableMap);
        
        // handle search filter is empty
        
        if(categories != null && categories.size() != 0) {
    
            // Groups can exist and still all be empty, for example [[],[]] from a map with keys
            // but no chosen tags; that counts as no filter.
            boolean isNoFilter = true;
    
            for (List<String> category : categories) {
                if (category.size() != 0)
                    isNoFilter = false;
            }
    
            if (!isNoFilter) {
                List<String> videoResultList = getAllVideosMatchTheFilter(categories, map);
                if (videoResultList != null && videoResultList.size() > 0) {
                    showListFilterVideosFragment(new ArrayList<>(videoResultList));
                } else {
                    ShowDialogMessage.showNoSearch();
                }
            } else {
                handleNoFilter();
            }
        } else {
            handleNoFilter();
        }

    }
    
    private void showListFilterVideosFragment(List<String> videoListResults) {
        
        // create and open the fragment
        final ShowListVideosFilterFragment fragment = new ShowListVideosFilterFragment();
        fragment.setVideos(videoListResults);
        
        FullScreenNavigator.open(fragment, "SearchView");
    }
    

    
    /**
     * Tries the index lookup first; when reading throws an IOException, the same groups are
     * matched against the item map. Returns null only when that fallback gets a null or empty map.
     */
    @Nullable
    private List<String> getAllVideosMatchTheFilter(List<List<String>> categories, Map<String, T> map) {
        List<String> videoResultList;
        
        try {
            FilterFileHandler<T> readFileHandler = new FilterFileHandler<>();
            Set<String> videosSet = readFileHandler.readFileWithCategories(LVATabUtilities.context, categories);
            videoResultList = new ArrayList<>(videosSet);
        } catch (IOException e) {
            e.printStackTrace();
            videoResultList = new FilterFileHandler<T>().getAllVideosViaMaps(map, categories);
        }
        
        return videoResultList;
    }
    
    private void handleNoFilter() {
        // An empty vidAppVideos map gives the no-videos dialog; otherwise all of its keys are
        // listed, in key-set order.
        if (LVATabUtilities.vidAppVideos.size() == 0) {
            ShowDialogMessage.showNoVideos();
        } else {
            showListFilterVideosFragment(new ArrayList<>(LVATabUtilities.vidAppVideos.keySet()));
        }
    }
    
    /**
     * Uses the flexible parser, which returns null for a missing or empty map; loadFilterVC treats
     * that as no filter.
     */
    private List<List<String>> parseListCategoriesFromRect(ReadableMap searchFilterReadableMap) {
        return GetListCategoriesFromReact.getCategoriesFlexible(searchFilterReadableMap);
    }
}
