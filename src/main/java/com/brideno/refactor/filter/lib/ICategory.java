/*
 * Gives filterable items an id and a combined category string for the filter classes.
 */
package com.brideno.refactor.filter.lib;

public interface ICategory {
    String getId();
    String getCategory();
    void setTag(String tag);
}
