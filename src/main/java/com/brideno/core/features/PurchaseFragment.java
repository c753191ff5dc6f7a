/*
 * Builds the purchase screen from a video and four colours that are set before the view exists.
 * When the video has a product id, a title and a rounded buy button appear; otherwise both are
 * hidden. In either case a login child fragment fills the lower container. The buy button and the
 * static launchPurchaseFlow both go through BillingStandIn.purchase: on success the product is
 * unlocked locally and the unlock action is sent, and on failure an alert is shown. The close icon
 * and the login child's completion callback both pop the activity's back stack through
 * FullScreenNavigator.
 */
package com.brideno.core.features;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.billing.BillingStandIn;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.ProductResponse;
import com.brideno.core.purchase_screen.PurchaseScreen2LoginFragment;
import com.brideno.core.purchase_screen.PurchaseScreenInterface;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * The purchase screen: the video's product to buy, and below it the sign-in with email and
 * password for a customer who already has it.
 */
public class PurchaseFragment extends LVAFragment {
    /**
     * Null for the welcome sign-in. Then no buy button is built, and the login child is given a
     * null video.
     */
    private Video video;

    /**
     * These colours are ARGB ints, not hex strings: they go straight to setBackgroundColor,
     * setColor, setTextColor and setColorFilter.
     */
    private int buttonHEX;
    private int buttonFontHEX;
    private int backgroundHEX;
    private int textHEX;

    /**
     * The fields are set on the new instance before it is attached, and onCreateView reads them
     * when it builds the view.
     */
    public static PurchaseFragment newInstance(Video video, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.video = video;
        fragment.buttonHEX = buttonHEX;
        fragment.buttonFontHEX = buttonFontHEX;
        fragment.backgroundHEX = backgroundHEX;
        fragment.textHEX = textHEX;
        return fragment;
    }

    /**
     * The sign-in offered to a signed-out customer at start, with no video to buy.
     */
    public static PurchaseFragment newInstanceForWelcome() {
        // The button takes the highlight colour with white text, and the screen takes the scheme's
        // background and text colours, so it follows the light or dark scheme.
        return newInstance(null, GetPropertiesApp.getTextHighlight(), Color.WHITE, GetPropertiesApp.getColorScheme(), GetPropertiesApp.getColorText());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        rootView.setBackgroundColor(backgroundHEX);

        ImageView close = rootView.findViewById(R.id.purchase_close);
        close.setColorFilter(textHEX);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenNavigator.back();
            }
        });

        TextView title = rootView.findViewById(R.id.purchase_title);
        TextView purchaseButton = rootView.findViewById(R.id.purchase_button);
        // A Pivotshare video may come without a product: then only the sign-in is offered.
        if (video != null && !video.getProductId().isEmpty()) {
            title.setText(getString(R.string.purchase_title, video.getTitle()));
            title.setTextColor(textHEX);

            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(buttonHEX);
            // Converts a 4 dp corner radius to pixels: at a screen density of 2.0 it is 8 px.
            buttonBackground.setCornerRadius(4 * LVATabUtilities.getScreenDensity());
            purchaseButton.setBackground(buttonBackground);
            purchaseButton.setTextColor(buttonFontHEX);
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes only if the video's product reports purchased after
                    // launchPurchaseFlow has returned.
                    launchPurchaseFlow(video.getProductId());
                    if (video.getProduct().getPurchased()) {
                        FullScreenNavigator.back();
                    }
                }
            });
        } else {
            // Without a product, the title and button are GONE and take no space, so only the
            // sign-in below is left.
            title.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
        }

        // Runs only on first creation. After recreation the child fragment manager restores the
        // login fragment itself, and adding it again would stack a second one in the container.
        if (savedInstanceState == null) {
            PurchaseScreen2LoginFragment loginFragment = new PurchaseScreen2LoginFragment();
            loginFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
            loginFragment.setVideo(video);
            // When the child completes, the whole purchase screen is popped, not just the child,
            // and Utilities.sendActionUnlockVideos is called.
            loginFragment.setListener(new PurchaseScreenInterface() {
                @Override
                public void returnToAppAfterPurchaseComplete() {
                    FullScreenNavigator.back();
                    Utilities.sendActionUnlockVideos();
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.purchase_login_container, loginFragment).commit();
        }
        return rootView;
    }

    /**
     * Buys the product through the store billing; once paid, the product is unlocked like a
     * signed-in customer's own.
     */
    public static void launchPurchaseFlow(String productId) {
        // The boolean result is the only sign of payment: true takes the unlock path, and false
        // shows the alert.
        if (BillingStandIn.purchase(productId)) {
            // Builds a minimal ProductResponse through Gson from a JSON object holding only
            // SourceProductId, for example {"SourceProductId": "abc"}. Gson leaves the other
            // fields unset.
            JsonObject product = new JsonObject();
            product.addProperty("SourceProductId", productId);
            // unlockProducts takes a list, so the single product is wrapped in a one-element list.
            LVATabUtilities.unlockProducts(Collections.singletonList(new Gson().fromJson(product, ProductResponse.class)));
            Utilities.sendActionUnlockVideos();
        } else {
            // The alert is built on the main activity, because this static method has no fragment
            // or context of its own.
            new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                    .setTitle(R.string.purchase_not_completed_title)
                    .setMessage(R.string.purchase_not_completed_message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // OK only dismisses the dialog and does nothing else.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }
}
