/*
 * Stores a tag index in a private app file and answers filter queries from it, with an in-memory
 * scan as a second route. writeFile saves one line per tag, readFileWithCategories returns the ids
 * matching the chosen tag groups, and getAllVideosViaMaps computes the same kind of answer from
 * the items themselves. Within a group the tags are alternatives, which are unioned; across groups
 * the sets are intersected. Single-tag and multi-tag groups are gathered separately and joined by
 * mergeTwoSets, and the two map fields are per-instance scratch state reset when each query's
 * result is collected.
 */
package com.brideno.refactor.filter.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterFileHandler<T extends ICategory> {

    private static final String nameFolder = "filter";

    private static final String nameFile = "filter";

    /**
     * Each line has the form "tag:id|id|". The read form escapes '|' because String.split takes a
     * regex.
     */
    private static final String characterOffCategories = ":";
    private static final String characterOffIdForWrite = "|";
    private static final String characterOffIdForRead = "\\|";

    /**
     * Multi-tag group ids gathered while reading the file, keyed by each group's first tag. It is
     * built lazily and cleared by getAllIdsHaveManyItemOnCategory.
     */
    private Map<String, Set<String>> mapSaveIdsOfItemSameCategory;
    private Map<String, Set<String>> mapSaveIdsSameCategory;

    /**
     * Overwrites the index, since a new FileOutputStream truncates the file. Each tag becomes one
     * line: {Mat:[2,4]} becomes "Mat:2|4|", with a trailing separator and ids in the set's
     * iteration order.
     */
    public void writeFile(Map<String, Set<String>> map, Context context) throws IOException {
        File file = getFile(context);
        if (file != null) {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(fos));

            for (String str : map.keySet()) {
                bw.write(str + characterOffCategories);

                Set<String> ids = map.get(str);
                for (String id : ids) bw.write(id + characterOffIdForWrite);

                bw.newLine();
            }

            bw.close();
        } else {
            throw new IOException("getFile is null (FilterFileHandler class)");
        }
    }

    /**
     * Returns null when categories is null or empty. Otherwise it returns a set, possibly empty.
     */
    public Set<String> readFileWithCategories(Context context, List<List<String>> categories) throws IOException {
        if (categories != null && categories.size() != 0) {
            Set<String> idsSetResult = null;
            Set<String> lineCategories = new HashSet<>();

            // getFile creates an empty index when none exists. A read before any writeFile
            // therefore finds no lines, each non-empty group then fails the disjoint check, and
            // the result is an empty set.
            File file = getFile(context);

            if (file != null) {
                if (file.exists()) {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        // A tag written with no ids gives "tag:", which splits into one element
                        // and is skipped here, so that tag is not added to lineCategories either.
                        String[] item = line.split(characterOffCategories);

                        if (item.length > 1) {
                            String category = item[0];
                            String ids = item[1];
                            lineCategories.add(category);

                            // Each line is credited only to the first group, in list order, whose
                            // tags include its tag, because the breaks stop the scan there. Empty
                            // groups match neither branch.
                            for (List<String> cs : categories) {
                                if (cs.size() == 1) {

                                    if (category.equals(cs.get(0))) {
                                        Set<String> idTemp = getAllIdsFromLine(category, ids, cs.get(0));
                                        if (idsSetResult != null) {
                                            // Single-tag groups intersect. With lines
                                            // Beginner:1|2|3| and Mat:2|4| and groups
                                            // [[Beginner],[Mat]], the set goes from {1,2,3} to
                                            // {2}.
                                            idsSetResult.retainAll(idTemp);
                                        } else {
                                            idsSetResult = new HashSet<>(idTemp);
                                        }

                                        break;
                                    }
                                } else if (cs.size() > 1) {
                                    if (saveAllIdsHaveManyItemOnCatogory(category, ids, cs)) {
                                        break;
                                    }
                                }
                            }

                        }
                    }

                    // Collected after the loop because the multi-tag sets are complete only once
                    // every line has been read; this call also resets the scratch map.
                    Set<String> idSetFromManyIdItemInCateogry = getAllIdsHaveManyItemOnCategory();
                    br.close();

                    // A group none of whose tags has an index line matches no video.
                    for (List<String> cs : categories) {
                        if (cs.size() != 0 && Collections.disjoint(cs, lineCategories)) {
                            return new HashSet<>(0);
                        }
                    }

                    // Example: groups [[Beginner],[Mat,Reformer]] with lines Beginner:1|2|3|,
                    // Mat:2|4| and Reformer:3|. The single group gives {1,2,3}, the multi group
                    // gives the union {2,3,4}, and the result is {2,3}.
                    return mergeTwoSets(idsSetResult, idSetFromManyIdItemInCateogry);
                } else {
                    throw new IOException("please call writeFile method first by the way call new AnalystFilter class after the getting videos API was done");
                }
            } else {
                throw new IOException("getFile(Context) is null (FilterFileHandle class)");
            }
        } else {
            // have no category
            return null;
        }
    }

    /**
     * Splits the id part on '|' and drops empty pieces, so the trailing separator adds nothing.
     * Returns an empty set when the two tags differ.
     */
    private Set<String> getAllIdsFromLine(String lineCategory, String lineIds, String category) {
        Set<String> idsSet = new HashSet<>();

        if (lineCategory.equals(category)) {
            String[] ids = lineIds.split(characterOffIdForRead);
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    idsSet.add(id);
                }
            }
        }

        return idsSet;
    }

    /**
     * When the line's tag is one of the group's tags, adds that line's ids to the set keyed by the
     * group's first tag and returns true. Every tag of one group thus feeds a single union.
     */
    private boolean saveAllIdsHaveManyItemOnCatogory(String lineCategory, String lineIds, List<String> categories) {
        if (mapSaveIdsOfItemSameCategory == null) {
            mapSaveIdsOfItemSameCategory = new HashMap<>();
        }

        Set<String> ids = new HashSet<>();

        for (String category : categories) {
            if (lineCategory.equals(category)) {
                String[] idsFromLine = lineIds.split(characterOffIdForRead);
                for (String id : idsFromLine) {
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }

                if (mapSaveIdsOfItemSameCategory.get(categories.get(0)) != null) {
                    mapSaveIdsOfItemSameCategory.get(categories.get(0)).addAll(ids);
                } else {
                    mapSaveIdsOfItemSameCategory.put(categories.get(0), ids);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Intersects the union sets of all multi-tag groups: {2,3,4} and {3,5} give {3}. Returns null
     * only when no line was checked against a multi-tag group during this read, and clears the map
     * so the next read starts empty.
     */
    private Set<String> getAllIdsHaveManyItemOnCategory() {
        if (mapSaveIdsOfItemSameCategory != null) {
            Set<String> ids = new HashSet<>();
            boolean first = true;

            Collection<Set<String>> values = mapSaveIdsOfItemSameCategory.values();
            for (Set<String> value : values) {
                if (!first) {
                    ids.retainAll(value);
                } else {
                    ids.addAll(value);
                    first = false;
                }
            }

            mapSaveIdsOfItemSameCategory.clear();
            mapSaveIdsOfItemSameCategory = null;

            return ids;
        } else {
            return null;
        }
    }

    /**
     * Resolves filesDir/filter/filter, creating the folder and an empty file when they are
     * missing; returns null if either cannot be created.
     */
    private File getFile(Context context) throws IOException {

        File file = new File(context.getFilesDir() + "/" + nameFolder);

        if (file.exists()) {
            File child = new File(file, nameFile);
            if (child.exists()) return child;
            if (child.createNewFile()) return child;
        } else {
            if (file.mkdirs()) {
                File child = new File(file, nameFile);
                if (child.exists()) return child;
                if (child.createNewFile()) return child;
            }
        }

        return null;
    }

    public void deleteFile(Context context) throws IOException {
        File file = getFile(context);
        if (file != null) {
            if (file.exists()) file.delete();
        } else {
            throw new IOException("getFile(Context) is null (FilterFileHandler class)");
        }
    }

    /**
     * Scans the items directly instead of the index. Returns null for a null or empty map.
     * Otherwise it returns the ids that pass every single-tag group, intersected with the
     * multi-tag result. Matching uses String.contains on the item's category string, so a tag
     * matches wherever its text appears in it.
     */
    public List<String> getAllVideosViaMaps(Map<String, T> videosMap, List<List<String>> categories) {
        Set<String> idsSet = null;

        if (videosMap != null && videosMap.size() != 0) {
            for (T item : videosMap.values()) {
                boolean out = false;

                for (List<String> categoryItem : categories) {
                    if (categoryItem.size() == 1) {
                        if (idsSet == null) {
                            idsSet = new HashSet<>();
                        }

                        boolean have = item.getCategory().contains(categoryItem.get(0));
                        if (have) {
                            continue;
                        } else {
                            out = true;
                            break;
                        }

                    } else if (categoryItem.size() > 1) {
                        // Multi-tag groups can be recorded for an item before a later single-tag
                        // group sets out. That item's id is absent from idsSet, so the final
                        // intersection still drops it.
                        setMapSaveIdsOfItemSameCategory(item, categoryItem);
                    }

                }

                // only items matching every single-tag category are kept
                if (!out && idsSet != null) {
                    idsSet.add(item.getId());
                }

            }

            // This is null when no multi-tag group exists, and mergeTwoSets then keeps the
            // single-tag set alone. When neither kind exists, both are null and the result is
            // empty.
            Set<String> idsSetMapSaveIdsOfItemSameCategory = getMapSaveIdsOfItemSameCategory();

            Set<String> idsMergeResult = mergeTwoSets(idsSet, idsSetMapSaveIdsOfItemSameCategory);

            return new ArrayList<>(idsMergeResult);
        } else {
            return null;
        }
    }

    /**
     * Intersects when both sets are present, returns whichever one is non-null otherwise, and
     * returns an empty set when both are null. The first set is changed in place: {1,2,3} with
     * {2,3,4} leaves {2,3} in idsSet.
     */
    private Set<String> mergeTwoSets(Set<String> idsSet, Set<String> anotherIdsSet) {
        if (idsSet != null) {
            if (anotherIdsSet != null) {
                idsSet.retainAll(anotherIdsSet);
                return idsSet;
            } else {
                return idsSet;
            }
        } else {
            if (anotherIdsSet != null)
                return anotherIdsSet;
            else
                return new HashSet<>(0);
        }
    }

    /**
     * Adds the item's id, once, to the set keyed by the group's first tag, as soon as the item's
     * category string contains any of the group's tags.
     */
    private void setMapSaveIdsOfItemSameCategory(T item, List<String> categories) {
        if (mapSaveIdsSameCategory == null) {
            mapSaveIdsSameCategory = new HashMap<>();
        }
        // A group none of whose tags any item has keeps an empty set, so it matches nothing.
        if (mapSaveIdsSameCategory.get(categories.get(0)) == null) {
            mapSaveIdsSameCategory.put(categories.get(0), new HashSet<String>());
        }

        for (String category : categories) {
            if (item.getCategory().contains(category)) {
                if (mapSaveIdsSameCategory.get(categories.get(0)) != null) {
                    mapSaveIdsSameCategory.get(categories.get(0)).add(item.getId());
                } else {
                    Set<String> ids = new HashSet<>();
                    ids.add(item.getId());
                    mapSaveIdsSameCategory.put(categories.get(0), ids);
                }

                break;
            }
        }
    }

    /**
     * Intersects the per-group sets. Returns null when no multi-tag group was seen, and resets the
     * map.
     */
    private Set<String> getMapSaveIdsOfItemSameCategory() {
        if (mapSaveIdsSameCategory != null) {
            Set<String> idsSet = new HashSet<>();
            boolean first = true;

            Collection<Set<String>> values = mapSaveIdsSameCategory.values();
            for (Set<String> value : values) {
                if (first) {
                    idsSet.addAll(value);
                    first = false;
                } else {
                    idsSet.retainAll(value);
                }
            }

            mapSaveIdsSameCategory.clear();
            mapSaveIdsSameCategory = null;

            return idsSet;
        } else {
            return null;
        }
    }

}
