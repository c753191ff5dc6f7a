package com.brideno.refactor.filter.app;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one entry of a category array; entries without "Tag" leave tag null.
 */
public class FilterItem {
    
    // need {Tag : "Dance"} "Tag" is default in getting JSON
    
    @SerializedName("Tag")
    public String tag;
    
}
