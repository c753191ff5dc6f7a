package com.brideno.refactor.filter.app;

import com.brideno.core.LVATabUtilities;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * The native side of the React filter screen: NativeModules.SearchFilter.loadFilter(tagGroups),
 * each key of tagGroups a group holding [{Tag: "..."}, ...].
 */
public class FilterModule extends ReactContextBaseJavaModule {

    public FilterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SearchFilter";
    }

    /**
     * React calls this on its own thread; the handler opens a screen or a dialog, so it runs on
     * the UI thread.
     */
    @ReactMethod
    public void loadFilter(final ReadableMap map) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LVASearchFilterHandler().loadFilterVC(map, LVATabUtilities.vidAppVideos);
            }
        });
    }
}
