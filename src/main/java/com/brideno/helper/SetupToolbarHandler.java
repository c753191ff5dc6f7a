/*
 * Styles the main activity's shared toolbar from app properties and wires a search mode that swaps
 * the title views for a text field. setUpActionBar first sets colors, insets and the title, then
 * attaches the search listeners; both steps read views from LVATabUtilities.mainActivity.toolbar,
 * so the activity, its toolbar and appProperties must exist before the call. showSearch and
 * hideSearch toggle the same set of views in opposite directions. A submitted query clears the
 * shared result lists in LVATabUtilities, lets Utilities fill them, and opens a "SearchView" tab
 * only when something was found.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

public class SetupToolbarHandler {
    /**
     * Public entry point; every step below dereferences the toolbar and its child views without a
     * null check, so calling it before the activity layout is inflated fails.
     */
    public static void setUpActionBar() {
        setupChildrenView();
    }

    private static void setupChildrenView() {
        setupMainChildrenToolbar();

        setupChildrenSearch();
    }

    private static void setupChildrenSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        final TextView cancelAction = toolbar.findViewById(R.id.cancel_action);
        cancelAction.setTypeface(LVATabUtilities.latoRegular);

        // Cancel text color: a configured non-white nav bar uses the R.color.text resource, while
        // a white or missing background uses the HighlightHEX accent. Example: "000000" gives
        // R.color.text; "FFFFFF" or no property gives "#" + HighlightHEX. The comparison is exact
        // and case-sensitive, so "ffffff" counts as not white.
        if (LVATabUtilities.getAppProperty("NavBarBackgroundHEX") != null) { //background color is defined
            if (!LVATabUtilities.getAppProperty("NavBarBackgroundHEX").equals("FFFFFF")) { //is not white
                cancelAction.setTextColor(cancelAction.getResources().getColor(R.color.text));
            } else {
                cancelAction.setTextColor(Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")));
            }
        } else {
            cancelAction.setTextColor(Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")));
        }

        final ImageButton closeSearch = toolbar.findViewById(R.id.close_button);
        // The close button starts with a gray tint; its image is swapped in by the text watcher
        // once text is typed.
        closeSearch.setColorFilter(Color.GRAY);

        final EditText searchText = toolbar.findViewById(R.id.search);
        // Single-line text with a Search key, so the keyboard reports IME_ACTION_SEARCH to the
        // editor action listener below.
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setTextColor(Color.BLACK);
        
        searchText.setBackground(searchText.getResources().getDrawable(R.drawable.bg_border_search_box));

        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Non-empty text shows the filled delete icon; the icon is only cleared by the close
            // button. Any edit also closes an open search results page, so old results never stay
            // visible under a changed query.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    closeSearch.setImageResource(R.drawable.delete_filled);
                }
                if (LVATabUtilities.searchViewAlreadyLoaded()) {
                    //End current search page
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
                }
            }
        });

        //clear text on x button press
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above, which also closes an open search
                // page; setImageResource(0) then removes the delete icon.
                searchText.setText("");
                closeSearch.setImageResource(0);
                LVATabUtilities.hideKeyboard();
            }
        });

        //execute search when enter is pressed on keyboard
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {           //search with pressing enter
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Search key is handled here; any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                        // Only when getDataSource() matches the hard-coded source name is a
                        // minimum of 3 characters enforced: "ab" shows the alert and returns
                        // false, and no search runs.
                        if (searchText.getText().length() < 3) {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Search must have at least 3 characters").setMessage("Please try again")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            return false;
                        }
                    }
                    // Both result lists are shared static state and are emptied before the search
                    // call refills them; their sizes are read right after the call returns.
                    LVATabUtilities.tabSearchResults.clear();
                    LVATabUtilities.videoSearchResults.clear();
                    Utilities.returnVidAppSearchResult(searchText.getText());

                        // A result tab opens only if either list is non-empty; with zero results
                        // the search field stays open, yet true is still returned, so the key
                        // press is consumed.
                        if (LVATabUtilities.videoSearchResults.size() != 0 || LVATabUtilities.tabSearchResults.size() != 0) {
                            CollectionOrVideoTab newTab = new CollectionOrVideoTab();
                            newTab.setTabId("SearchScreen");
                            // The tab records the current pager position, and "SearchView" is the
                            // tag that removeFragmentFromCurrentViewPagerTab later uses to close
                            // it.
                            newTab.setTabPosition(LVATabUtilities.viewPager.getCurrentItem());
                            TabLayoutNavigator.add(newTab, "SearchView");
                            hideSearch();
                            LVATabUtilities.hideKeyboard();
                        }
                    return true;
                }
                return false; // pass on to other listeners.
            }
        });

        //show search bar on magnify icon click
        final View.OnClickListener searchClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
                // The field is made visible by showSearch before the keyboard is requested for it.
                LVATabUtilities.showKeyboard(searchText);
            }
        };
        toolbar.findViewById(R.id.search_button).setOnClickListener(searchClick);


        //go back to normal toolbar after clicking cancel button
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the title bar and clears the text, then closes a still-loaded
                // search page or, failing that, a details page; at most one of the two is removed
                // per press.
                hideSearch();
                searchText.setText("");
                if (LVATabUtilities.searchViewAlreadyLoaded()) {
                    //End current details page or search page
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
                } else if (LVATabUtilities.detailsScreenAlreadyLoaded()) {
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("DetailsScreen");
                }
                LVATabUtilities.hideKeyboard();
            }
        });
    }

    /**
     * Inverse of showSearch: hides the field, cancel and close views, and shows the title and
     * search icon again. Each lookup is null-checked, so a layout lacking one of these views is
     * just skipped.
     */
    private static void hideSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        View searchField = toolbar.findViewById(R.id.search);
        View cancelAction = toolbar.findViewById(R.id.cancel_action);
        View closeButton = toolbar.findViewById(R.id.close_button);
        View titleText = toolbar.findViewById(R.id.title_text);
        View titleImage = toolbar.findViewById(R.id.title_image);

        //restore title bar
        if (TabLayoutNavigator.countFragments() != 0) {
            if (titleImage != null) {
                titleImage.setVisibility(View.GONE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleImage != null) {
                titleImage.setVisibility(View.VISIBLE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
        }

        //hide other elements of the toolbar
        if (searchField != null) {
            searchField.setVisibility(View.GONE);
        }
        if (cancelAction != null) {
            cancelAction.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }

        View searchIcon = toolbar.findViewById(R.id.search_button);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both title views and shows the search field, cancel and close views.
     */
    private static void showSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        View searchField = toolbar.findViewById(R.id.search);
        View cancelAction = toolbar.findViewById(R.id.cancel_action);
        View closeButton = toolbar.findViewById(R.id.close_button);
        View titleText = toolbar.findViewById(R.id.title_text);
        View titleImage = toolbar.findViewById(R.id.title_image);

        //hide title
        if (titleImage != null) {
            titleImage.setVisibility(View.GONE);
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }

        //show other elements
        if (searchField != null) {
            searchField.setVisibility(View.VISIBLE);
        }
        if (cancelAction != null) {
            cancelAction.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }

        View searchIcon = toolbar.findViewById(R.id.search_button);
        if (searchIcon != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout while the search
            // field is shown.
            searchIcon.setVisibility(View.INVISIBLE);
        }
    }


    private static void setupMainChildrenToolbar() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        Log.e("BRIDENO", "setUpActionBar");


        int navBarColor;
        // The property gets a "#" prefix for Color.parseColor; an unparsable value, including
        // "#null" from a missing property, lands in the catch and becomes white.
        String navBarColorHex = "#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX");
        if (navBarColorHex != null) {
            try {
                navBarColor = Color.parseColor(navBarColorHex);
            } catch (IllegalArgumentException e) {
                navBarColor = Color.WHITE;
            }
        } else {
            navBarColor = Color.WHITE;
        }


        // The status bar always takes the parsed color, even white.
        LVATabUtilities.setStatusBarColor(LVATabUtilities.mainActivity, navBarColor);


        Drawable backgroundDrawable;
        // For the toolbar, white (configured or fallback) is replaced by the R.color.background
        // resource; any other color is used as is.
        if (navBarColor != Color.WHITE) {
            backgroundDrawable = new ColorDrawable(navBarColor);
        } else {
            backgroundDrawable = new ColorDrawable(LVATabUtilities.mainActivity.getResources().getColor(R.color.background));

        }


        LVATabUtilities.mainActivity.toolbar.setBackgroundDrawable(backgroundDrawable);
        toolbar.requestLayout();

        //set toolbar borders
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setContentInsetsRelative(10, 10);
        toolbar.setContentInsetStartWithNavigation(0);

        final ImageButton menuButton = toolbar.findViewById(R.id.menu_button);
        // The menu icon, search icon and title text all share the nav bar highlight color.
        menuButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());

        LVATabUtilities.clickOnMenuIcon(menuButton); //on click, open navigation menu

        final ImageButton searchButton = toolbar.findViewById(R.id.search_button);
        searchButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());

        final TextView titleText = toolbar.findViewById(R.id.title_text);
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setTypeface(LVATabUtilities.latoRegular);
        final ImageView titleImage = toolbar.findViewById(R.id.title_image);

        // A non-blank NavBarTitleImage replaces the text title; otherwise the AppTitle text is
        // shown and the image view hidden.
        if (LVATabUtilities.appProperties.get("NavBarTitleImage") != null && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {
            //if settings for the titleIcon is not blank
            Log.e("BRIDENO", "Displaying NavBarTitleImage!");
            // Success and failure both tag the image view with "NavBarTitleImage"; returning false
            // lets Glide go on to set the loaded image or its error handling on the target.
            final RequestListener listener = new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    titleImage.setTag("NavBarTitleImage");
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    titleImage.setTag("NavBarTitleImage");
                    return false;
                }
            };

            // For the matching source, the property is passed to Glide as given. Other sources
            // resolve it to a bundled drawable by the name before the first dot, e.g. "logo.png"
            // becomes drawable "logo"; an unknown name gives id 0.
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                Glide.with(LVATabUtilities.context)
                        .load(LVATabUtilities.appProperties.get("NavBarTitleImage"))
                        .listener(listener)
                        .fitCenter()
                        .into(titleImage);
            } else {
                Glide.with(LVATabUtilities.context)
                        .load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName()))
                        .listener(listener)
                        .fitCenter()
                        .into(titleImage);
            }


            // The text title is hidden as soon as the load starts, whatever its outcome.
            titleText.setVisibility(View.GONE);

        } else {
            Log.e("BRIDENO", "Just displaying NavBarText.");
            Log.e("BRIDENO", "AppTitle - " + LVATabUtilities.appProperties.get("AppTitle"));
            titleText.setText(LVATabUtilities.appProperties.get("AppTitle"));
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the welcome purchase screen only when no customer email is stored and either the
     * source matches the hard-coded name or OnboardingScreens is longer than two characters.
     */
    private static void goToPurchaseFragmentWithoutLoggedIn() {

        String customerEmail = Utilities.getCustomerEmail();
        if ((customerEmail == null || customerEmail.equals(""))
                && (LVATabUtilities.getDataSource().equals("Pivotshare") ||
                (LVATabUtilities.appProperties.get("OnboardingScreens") != null && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2))) {

            // A new thread spins until mainActivity.isDoneSetup is true, then opens the fragment
            // through FullScreenNavigator from that thread.
            final Thread t = new Thread(new Runnable() {
                public void run() {
                    while (LVATabUtilities.mainActivity.isDoneSetup == false) {}
                    PurchaseFragment newInstanceNotBoardCast = PurchaseFragment.newInstanceForWelcome();
                    FullScreenNavigator.open(newInstanceNotBoardCast, "newInstanceNotBoardCast");
                }
            });
            t.start();
        }
    }

}
