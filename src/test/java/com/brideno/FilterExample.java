package com.brideno;

import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.refactor.filter.app.FilterModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's filter example (`bash build/start.sh stubs/app-data.json FilterExample`): the app
 * started as build/start.sh starts it, then what the React filter screen does, a call of
 * NativeModules.SearchFilter.loadFilter with its tag groups. Prints the result list (or the
 * dialog) that comes up. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterExample {

    @Test
    public void filter() {
        MainActivity activity = TestApp.launch();
        new FilterModule(new ReactApplicationContext(activity)).loadFilter(JavaOnlyMap.of(
                "Type", JavaOnlyArray.of(JavaOnlyMap.of("Tag", "Yoga")),
                "Level", JavaOnlyArray.of(JavaOnlyMap.of("Tag", "Beginner"), JavaOnlyMap.of("Tag", "Advanced"))));
        TestApp.idle();
        System.out.println("== Filter Type: Yoga, Level: Beginner or Advanced ==");
        System.out.print(TestApp.screenText(activity.findViewById(R.id.full_screen_container)));
        System.out.print(TestApp.dialogText());
    }
}
