/*
 * Shows a full-screen about page: a WebView with the app's short and long descriptions as centred
 * HTML, a title image on a header strip, and a back button. The dark/light flag in
 * GetPropertiesApp sets the text and background colours, and the NavBarBackgroundHEX app property
 * sets the header colour. Tapping the back image pops the full-screen navigator.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class AboutFragment extends LVAFragment implements View.OnClickListener {

    /**
     * Font sizes in px, inserted as strings into the HTML styles: 17 for the short description
     * line and 13 for the long one.
     */
    public static final String SIZE_HEADER_CONTENT_WEB = "17";
    public static final String SIZE_CONTENT_WEB = "13";

    /**
     * Passes an empty arguments bundle; this fragment reads no arguments.
     */
    public static AboutFragment newInstance() {

        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container,false);
        WebView mWebView = (WebView)view.findViewById(R.id.web_about);

        mWebView.setWebViewClient(new LVADetailsViewWebClient());

        // Text and background colours are picked as a pair so the text stays readable: white on
        // black when dark, black on white otherwise.
        String color;
        int background;
        if (GetPropertiesApp.isDark) {
            color = "#ffffff";
            background = Color.BLACK;
        }
        else {
            color = "#000000";
            background = Color.WHITE;
        }

        view.setBackgroundColor(background);

        // In String.format, %% produces a literal percent sign, so the style reads 100%. The
        // descriptions are inserted as raw HTML, so any markup in the properties is rendered. A
        // missing property is formatted as the text null.
        String htmlString = "<body>" +
                String.format("<div style =' -webkit-text-size-adjust: 100%%; color: %s;font-family: Lato-Regular, HelveticaNeue; text-align: center; margin:20dp'><span style =' font-size: %spx;'>%s</span></br></br><span style =' font-size: %spx;'> %s </span></div>", color,
                        SIZE_HEADER_CONTENT_WEB,
                        LVATabUtilities.appProperties.get("description_short"),
                        SIZE_CONTENT_WEB, LVATabUtilities.appProperties.get("description_long")
                )+
                "</body>";

        // Relative references in the HTML resolve against the app's drawable resources. No history
        // URL is given.
        mWebView.loadDataWithBaseURL(
                "file:///android_res/drawable/",
                htmlString, "text/html", "UTF-8", null);
        mWebView.setBackgroundColor(background);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Caching is turned off, so each load uses the inline HTML string.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setVerticalScrollBarEnabled(false);


        ImageView mImageView = (ImageView) view.findViewById(R.id.image_view);
        String imageUrl = LVATabUtilities.appProperties.get("NavBarTitleImage");
        Log.d("titleImage", "setupPropertiesLeftMenu: " + imageUrl);
        // The property holds a hex colour without the leading '#', so "1A2B3C" becomes "#1A2B3C".
        // Color.parseColor throws IllegalArgumentException when the string is not a valid colour.
        int colorNavBar = Color.parseColor("#"+LVATabUtilities.getAppProperty("NavBarBackgroundHEX"));
        mImageView.setBackgroundColor(colorNavBar);
        SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(mImageView, imageUrl);

        ImageView imgBack = (ImageView) view.findViewById(R.id.about_back);
        imgBack.setBackgroundColor(colorNavBar);
        imgBack.setOnClickListener(this);

        return view;
    }

    /**
     * Only the back image is registered with this listener. Any other id falls through the switch
     * with no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.about_back: {
                FullScreenNavigator.back();
                break;
            }
        }
    }
}
