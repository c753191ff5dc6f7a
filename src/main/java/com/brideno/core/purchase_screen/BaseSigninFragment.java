/*
 * Drives an email-or-username sign-in screen. setupView wires the field, cancel icon and Continue
 * button; login validates the input and calls LoginCustomer.customerLogin; the callback either
 * shows an error dialog or calls loginSuccessHanlder. Two boolean arguments steer it: the in-tab
 * flag places the login container below the toolbar and hides it once done, and the back flag
 * presses back after a successful login. State is shared through LVATabUtilities statics, such as
 * mainActivity for dialogs and userEmailAddress for the entered login. customProgressBar is built
 * in onViewCreated, so login must not run before the view is created.
 */
package com.brideno.core.purchase_screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.details_video.views.CustomProgressBar;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseSigninFragment extends LVAFragment {

    // Argument keys
    protected static final String PURCHASE_IN_TAB = "purchase_in_tab";
    /**
     * Argument key; when true, loginSuccessHanlder presses back on the main activity after an
     * active-user login.
     */
    protected static final String BACK_TO_PREVIOUS_SCREEN_SUCCESS_API = "back_to_prevoius_screen";

    private TextView login;
    private EditText email;
    protected ImageView ivCancel;

    /**
     * Created in onViewCreated; shown once a request starts, then dismissed on success or
     * cancelled on failure.
     */
    private CustomProgressBar customProgressBar;

    public BaseSigninFragment() {
    }

    /**
     * Builds a PurchaseScreen3 whose arguments carry PURCHASE_IN_TAB set to true, the flag that
     * setupView and returnToAppAfterPurchaseComplete read.
     */
    public static PurchaseScreen3 newInstanceInTab() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PURCHASE_IN_TAB, true);
        PurchaseScreen3 fr = new PurchaseScreen3();
        fr.setArguments(bundle);
        return fr;
    }

    /**
     * Same as newInstanceInTab, but sets the flag that triggers a back press after a successful
     * login.
     */
    public static PurchaseScreen3 newInstanceBackToPreviousScreenWhenSuccessApi() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        PurchaseScreen3 fr = new PurchaseScreen3();
        fr.setArguments(bundle);
        return fr;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_2, container, false);
        setupView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because it needs the activity, which getActivity() returns only while the
        // fragment is attached.
        customProgressBar = new CustomProgressBar(getActivity());
    }

    private void setupView(View rootView) {
        email = rootView.findViewById(R.id.input_email);
        login = rootView.findViewById(R.id.continue_button);
        ivCancel = rootView.findViewById(R.id.iv_cancel);

        // The hint follows the same feature switch that login checks, so the prompt matches what
        // validation will accept.
        if (email != null) {
            if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailFieleForLogInScreen()) {
                email.setHint(R.string.login_hint_email_or_username);
            } else {
                email.setHint(R.string.login_hint_email);
            }
        }

        // Tints the cancel icon grey; tapping it sends a back press to the host activity.
        int colorIcon = Color.parseColor("#7e7e7e");
        ivCancel.setColorFilter(colorIcon);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        int tintColor = GetPropertiesApp.getTextHighlight();

        gradientDrawable.setColor(tintColor);
        // The radius is 5 raw pixels, not density-scaled, so the corners look smaller on dense
        // screens.
        gradientDrawable.setCornerRadius(5);
        login.setBackground(gradientDrawable);

        login.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        login();
                    }
                }
        );

        // With PURCHASE_IN_TAB set, the login container in the main activity gets a BELOW rule so
        // it starts under the toolbar. The cast requires that container to sit inside a
        // RelativeLayout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean purchaseInTab = bundle.getBoolean(PURCHASE_IN_TAB);
            if (purchaseInTab) {
                View loginContainer = LVATabUtilities.mainActivity.findViewById(R.id.loginContainer);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginContainer.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            }
        }
    }

    private void login() {
        // Example: " user " becomes "user". With the username switch on, it passes as long as it
        // is non-empty; otherwise isEmailValid must also accept it.
        final String email_cur = email.getText().toString().trim();
        if (!TextUtils.isEmpty(email_cur)
                && ((ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailFieleForLogInScreen()) || (LVATabUtilities.isEmailValid(email_cur)))) {
            if (LVATabUtilities.isConnected()) {
                // Written before the request is sent and kept even if the login then fails;
                // nothing here clears it.
                LVATabUtilities.userEmailAddress = email_cur;
                LoginCustomer.customerLogin(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // Non-2xx replies go through onFailure, which cancels the progress bar.
                        // Their message never equals the no-user text, so they get the generic
                        // error dialog.
                        if (!response.isSuccessful()) {
                            onFailure(call, new Exception("Login request failed with HTTP " + response.code()));
                            return;
                        }
                        // Any 2xx reply counts as success and the body is not inspected. The type
                        // passed always selects the active-user branch.
                        loginSuccessHanlder(PurchaseScreen2LoginFragment.Vidapp_User_Active);

                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        customProgressBar.cancel();
                        Log.e("BRIDENO", "Login error - " + t.getMessage());
                        // An exact match on the Throwable message picks the specific dialog; any
                        // other text, or a null message, falls to the generic one.
                        if ("There is no user with that email address".equals(t.getMessage())) {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("No user found!")
                                    .setMessage("Sorry, we couldn't find a user matching that email and password.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Error")
                                    .setMessage("Something went wrong. Please try again later.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                // Shown after customerLogin returns; the callbacks dismiss or cancel it.
                customProgressBar.show();
            } else {
                // Offline: nothing is sent and the progress bar is never shown.
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Can't connect to the internet.")
                        .setMessage("Please check your connection or try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            // Reached for empty input or, with the username switch off, for an address that
            // isEmailValid rejects. The message text follows the same switch.
            String errorMessage;
            if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailFieleForLogInScreen()) {
                errorMessage = getString(R.string.error_input_empty_email_or_username);
            } else {
                errorMessage = getString(R.string.error_input_empty_email);
            }
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * type must not be null. Vidapp_User_Active unlocks content and reports success; any other
     * value starts the purchase flow for LVATabUtilities.productBeingPurchased instead.
     */
    protected void loginSuccessHanlder(String type) {
        customProgressBar.dismiss();
        if (type.equals(PurchaseScreen2LoginFragment.Vidapp_User_Active)) {
            returnToAppAfterPurchaseComplete();
            TabLayoutNavigator.showAllLoginFragmentInsideMainTab();
            LVATabUtilities.updateRentalIAPStatusesFromVidappServer();

            Bundle bundle = getArguments();
            if (bundle != null) {
                boolean backToPreviousScreen = bundle.getBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API);
                if (backToPreviousScreen) {
                    LVATabUtilities.mainActivity.onBackPressed();
                }
            }

            // Built on mainActivity rather than this fragment's context, so it does not depend on
            // the fragment staying attached after the back press above.
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Successful login!")
                    .setMessage("All of your content has been unlocked!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
            returnToAppAfterPurchaseComplete();
        }
    }

    /**
     * Runs on both success branches. In-tab mode makes loginContainer INVISIBLE, which unlike GONE
     * keeps its layout space. The keyboard is then hidden and the unlock action sent.
     */
    public void returnToAppAfterPurchaseComplete() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean purchaseInTab = bundle.getBoolean(PURCHASE_IN_TAB);
            if (purchaseInTab) {
                View llContain = LVATabUtilities.mainActivity.findViewById(R.id.loginContainer);
                llContain.setVisibility(View.INVISIBLE);
            }
        }
        LVATabUtilities.hideKeyboard();
        Utilities.sendActionUnlockVideos();
    }
}
