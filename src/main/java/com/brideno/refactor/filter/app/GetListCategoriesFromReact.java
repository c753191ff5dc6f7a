/*
 * Turns a filter selection sent from React Native into a list of tag groups, one group per
 * category key, each holding the tag strings chosen in that category. There are two routes. The
 * Gson route goes through FilterResult and knows a fixed set of keys. The flexible route walks
 * whatever keys the map holds and reads the "Tag" field of each entry; SearchFilterHandler uses
 * this one.
 */
package com.brideno.refactor.filter.app;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetListCategoriesFromReact {
    
    /**
     * Key read from each entry map; it matches the JSON name that FilterItem maps.
     */
    public static final String CATEGORY = "Tag";
    
    public static List<List<String>> getCategories(ReadableMap readableMap) {
        Gson gson = new Gson();
        // Parses the map's string form as JSON, so the result depends on toString producing the
        // NativeMap layout that FilterResult expects.
        FilterResult result = gson.fromJson(readableMap.toString(), FilterResult.class);
        return result != null ? result.getTags() : null;
    }
    
    /**
     * Returns null for a null or empty map, or when the map cannot be converted. Otherwise it
     * returns one list per key whose value reads as an array, in the map's key iteration order.
     * Keys that are not arrays are dropped, so the result can be shorter than the map. Entries
     * that are not maps, or that lack a string "Tag", are skipped. Example:
     * {"LEVEL":[{"Tag":"Beginner"}],"FOCUS":[]} gives [["Beginner"],[]] in some order.
     */
    public static List<List<String>> getCategoriesFlexible(ReadableMap readableMap) {
        
        if (readableMap != null) {
    
            Map<String, Object> map = null;
            try {
                map = readableMap.toHashMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            if (map != null) {
                int sizeParent = map.size();
                List<List<String>> result = new ArrayList<>(sizeParent);
            
                if (sizeParent > 0) {
                
                    Set<String> keys = map.keySet();
               
                    for (String key : keys) {
                    
                        ReadableArray readableArray = null;
                        try {
                            readableArray = readableMap.getArray(key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    
                        if (readableArray != null) {
                            int sizeChild = readableArray.size();
                            List<String> child = new ArrayList<>(sizeChild);
                        
                            for (int i = 0; i < sizeChild; i++) {
                                ReadableMap item = null;
                                try {
                                    item = readableArray.getMap(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            
                                if (item != null) {
                                    String tag = null;
                                    try {
                                        tag = item.getString(CATEGORY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                
                                    if (tag != null) child.add(tag);
                                }
                                
                            }
                        
                            // An array with no usable tags still adds an empty group, and later
                            // callers treat an empty group as no constraint for that category.
                            result.add(child);
                        }
                    
                    }
                
                } else {
                    return null;
                }
            
                return result;
            } else {
                return null;
            }
            
        } else {
            return null;
        }
        
    }
}
