/*
 * Gives the React host one native module, FilterModule, and no view managers.
 */
package com.brideno.refactor.filter.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers FilterModule with the React host.
 */
public class FilterPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new FilterModule bound to the React context that is passed in.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new FilterModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exposed to React, so the list is empty.
        return Collections.emptyList();
    }
}
