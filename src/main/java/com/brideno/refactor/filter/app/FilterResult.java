/*
 * Wraps the "NativeMap" object of a filter payload and flattens it into lists of tag strings, one
 * list per numbered category field.
 */
package com.brideno.refactor.filter.app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterResult {
    
    @SerializedName("NativeMap")
    public FilterNative mainObject;
    

    /**
     * Always returns thirteen lists in field order, category1 through category13, so a list's
     * position identifies its category. A missing or empty category gives an empty list, not null.
     */
    public List<List<String>> getTags() {
        List<List<String>> list = new ArrayList<>();
    
        list.add(getTagItems(mainObject.category1));
        list.add(getTagItems(mainObject.category2));
        list.add(getTagItems(mainObject.category3));
        list.add(getTagItems(mainObject.category4));
        list.add(getTagItems(mainObject.category5));
        list.add(getTagItems(mainObject.category6));
        list.add(getTagItems(mainObject.category7));
        list.add(getTagItems(mainObject.category8));
        list.add(getTagItems(mainObject.category9));
        list.add(getTagItems(mainObject.category10));
        list.add(getTagItems(mainObject.category11));
        list.add(getTagItems(mainObject.category12));
        list.add(getTagItems(mainObject.category13));
        
        return list;
    }
    
    /**
     * Copies each entry's tag in order: [{Tag:"Mat"},{Tag:"Barre"}] gives ["Mat","Barre"]. An
     * entry without a tag adds null.
     */
    private List<String> getTagItems(List<FilterItem> categories) {
        if (categories != null && categories.size() > 0) {
            List<String> tag = new ArrayList<>(categories.size());
            
            for (FilterItem item : categories)
                tag.add(item.tag);
            
            return tag;
        } else {
            return new ArrayList<>(0);
        }
    }
}
