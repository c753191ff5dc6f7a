/*
 * Builds the on-disk tag index used by search filtering. Either constructor takes the loaded items
 * and groups item ids under every tag found in each item's category string. It then hands the
 * tag-to-ids map straight to FilterFileHandler.writeFile, so constructing the object is the whole
 * operation and a write failure surfaces as an IOException from the constructor. It must run
 * before FilterFileHandler.readFileWithCategories can find anything.
 */
package com.brideno.refactor.filter.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalystFilter<T extends ICategory> {
    
    /**
     * Regex for a literal '|'. String.split takes a pattern, and a bare '|' would split between
     * every character.
     */
    private final String characterOffCategories = "\\|";
    
    public AnalystFilter(List<T> videosList, Context context) throws IOException {
        Map<String, Set<String>> map = collectGroupProductIdIntoCategory(videosList);
        writeCategoryGroupsIntoFile(map, context);
    }
    
    public AnalystFilter(Map<String, T> videosMap, Context context) throws IOException {
        Map<String, Set<String>> map = collectGroupProductIdIntoCategory(videosMap);
        writeCategoryGroupsIntoFile(map, context);
    }
    
    /**
     * Example: item A with "Mat|Beginner" and item B with "Mat" give {Mat:[A,B], Beginner:[A]}.
     * Items with empty categories are skipped, and empty pieces, such as the middle of
     * "Mat||Beginner", are ignored. A repeated id under one tag is stored once because the sets
     * are HashSets.
     */
    private Map<String, Set<String>> collectGroupProductIdIntoCategory(List<T> videosList) {
        Map<String, Set<String>> mapResult = new HashMap<>();
        
        for (T item : videosList) {
            String combineCategory = item.getCategory();
            
            if (!TextUtils.isEmpty(combineCategory)) {
                
                String[] categories = combineCategory.split(characterOffCategories);
                
                for (String category : categories) {
                    if (!TextUtils.isEmpty(category)) {
                        
                        Set<String> itemIds = mapResult.get(category);
                        if (itemIds != null) {
                            itemIds.add(item.getId());
                        } else {
                            Set<String> idsSet = new HashSet<>();
                            idsSet.add(item.getId());
                            mapResult.put(category, idsSet);
                        }
                    }
                }
            }
        }
        
        return mapResult;
    }
    
    /**
     * Same grouping as the list version, applied to the map's values; the map keys are not used,
     * only each item's getId.
     */
    private Map<String, Set<String>> collectGroupProductIdIntoCategory(Map<String, T> videosMap) {
        Map<String, Set<String>> mapResult = new HashMap<>();
        
        for (T item : videosMap.values()) {
            String combineCategory = item.getCategory();
            
            if (!TextUtils.isEmpty(combineCategory)) {
                
                String[] categories = combineCategory.split(characterOffCategories);
                
                for (String category : categories) {
                    if (!TextUtils.isEmpty(category)) {
                        
                        Set<String> itemIds = mapResult.get(category);
                        if (itemIds != null) {
                            itemIds.add(item.getId());
                        } else {
                            Set<String> idsSet = new HashSet<>();
                            idsSet.add(item.getId());
                            mapResult.put(category, idsSet);
                        }
                    }
                }
            }
        }
        
        return mapResult;
    }
    
    private void writeCategoryGroupsIntoFile(Map<String, Set<String>> map, Context context) throws IOException {
        FilterFileHandler<T> fileHandler = new FilterFileHandler<>();
        fileHandler.writeFile(map, context);
    }
    
}
