/*
 * Builds an email-and-password sign-in form in code and sends it through
 * LoginCustomer.customerLogin. The host must call setColorHex, and optionally setListener, before
 * the view is created, because onCreateView reads those colors and the ColorScheme property to
 * style the title, input rows and button. Pressing Continue validates the fields, copies the
 * credentials into LVATabUtilities statics, sends the request and swaps the form for a progress
 * wheel. Success notifies the listener and shows a dialog; failure shows an error dialog whose OK
 * refreshes the fragment. onActivityResult fills the email field from an "authAccount" result
 * extra.
 */
package com.brideno.core.purchase_screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseScreen2LoginFragment extends LVAFragment {
    private EditText emailAddressET;
    private EditText nameET;
    private EditText passwordET;

    private PurchaseScreenInterface listener;
    private Video video;

    /**
     * Row background, set in onCreateView before the rows are built: light grey for the Light
     * scheme, dark grey otherwise.
     */
    private int colorItemPurchase = 0;

    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Type tag that BaseSigninFragment.loginSuccessHanlder compares against to choose its unlock
     * branch.
     */
    public static String Vidapp_User_Active = "vidapp_user_active";

    /**
     * Written only by the Continue handler, which sets showLogin to false and
     * waitingForPurchaseQueryToReturn to true once the request is sent.
     */
    public Boolean showLogin = false;
    public Boolean showAccountCreation = false;
    public Boolean waitingForPurchaseQueryToReturn = false;

    /**
     * Color ints from setColorHex. Left unset they are 0, which Android treats as fully
     * transparent.
     */
    public int buttonHEX;
    public int buttonFontHEX;

    public int backgroundHEX;
    public int textHEX;

    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        this.buttonHEX = buttonHEX;
        this.buttonFontHEX = buttonFontHEX;

        this.backgroundHEX = backgroundHEX;
        this.textHEX = textHEX;
    }

    /**
     * Request code matched in onActivityResult for the returned account name.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

    public static PurchaseScreen2LoginFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);

        PurchaseScreen2LoginFragment fragment = new PurchaseScreen2LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the window to resize for the keyboard so the form stays visible; onDestroyView
     * switches it back to pan mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resize the window when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String colorScheme = "Light";

        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // Any scheme other than Light, for example Dark, picks #222222. A missing property keeps
        // the Light default.
        if (colorScheme == null || colorScheme.equals("Light")) {
            colorItemPurchase = Color.parseColor("#F5F5F5");
        } else {
            colorItemPurchase = Color.parseColor("#222222");
        }

        return setUpPurchaseFragment(inflater, container);
    }

    /**
     * Always sets ADJUST_PAN, whatever mode the window had before onCreateView changed it.
     */
    @Override
    public void onDestroyView() {
        // Reset the soft input mode
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    /**
     * Pixel sizes computed in setUpPurchaseFragment. buttonCornerRadius, buttonMargin and
     * buttonPadding feed createPurchaseButton, so they must be set before it runs.
     */
    private int cornerRadius;
    private int buttonCornerRadius;

    private int closeButtonWidth;
    private int detailsButtonWidth;



    private int buttonMargin;
    private int buttonPadding;

    private int layoutMargin;


    public ViewGroup setUpPurchaseFragment(LayoutInflater pLayoutInflater, ViewGroup container) {
        int[] screenSize = LVATabUtilities.getScreenSize();
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int biggerDimension = Math.max(screenHeight, screenWidth);
        int shorterDimension = Math.min(screenHeight, screenWidth);
        // Truncated to int, so fractional densities round down. At 1.5 this is 1, giving the title
        // 15 px top padding, while cornerRadius becomes (int)(7*1.5) = 10.
        int screenDensity = (int) LVATabUtilities.getScreenDensity();

        // At density 2.0: cornerRadius 14, buttonCornerRadius 8, close and details widths 80,
        // buttonMargin 4, buttonPadding 16.
        cornerRadius = (int)(7 * LVATabUtilities.getScreenDensity());
        buttonCornerRadius = (int)(4 * LVATabUtilities.getScreenDensity());

        closeButtonWidth = (int)(40 * LVATabUtilities.getScreenDensity());

        detailsButtonWidth = (int)(40 * LVATabUtilities.getScreenDensity());

        buttonMargin = (int)(2 * LVATabUtilities.getScreenDensity());
        buttonPadding = (int)(8 * LVATabUtilities.getScreenDensity());

        layoutMargin = LVATabUtilities.dpToPx(15);
        // Order matters: the sizes above and the color fields must be set before the row and
        // button factories run below.
        ViewGroup purchaseFragmentView = (ViewGroup) pLayoutInflater.inflate(R.layout.fragment_purchase_sign, container, false);

        final TextView textTitle = (TextView) purchaseFragmentView.findViewById(R.id.text_title);
        final LinearLayout viewSignElement = (LinearLayout) purchaseFragmentView.findViewById(R.id.ll_purchase_sign_element);
        viewSignElement.setPadding(layoutMargin, 0, layoutMargin, 0);

        // Set the text color
        textTitle.setTextColor(textHEX);
        // The text is localized and then parsed as HTML, so markup in the translation is rendered
        // rather than shown literally.
        textTitle.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? Sign in here.")));
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setPadding(0, 15 * screenDensity, 0, 5 * screenDensity);

        final View emailView = createEmailView();
        final View passwordView = createPasswordView();

        final TextView btnPurchase = createPurchaseButton("Continue");

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("BRIDENO", "Login! Email is - " + emailAddressET.getText().toString());

                // Checks run in order, email or username first and then password, and only the
                // first failing check shows a dialog. An all-spaces password is not equal to ""
                // and passes.
                if (!isValidEmailAddress()) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please enter an email address!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                } else if(passwordET.getText().toString().equals("")) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please enter your password before proceeding!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                } else {
                    // Stores the raw field text, not the trimmed value that isValidEmailAddress
                    // checked, so surrounding spaces reach the shared fields.
                    LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
                    LVATabUtilities.userPassword = passwordET.getText().toString();

                    Log.e("BRIDENO", "Sending login query!");

                    LoginCustomer.customerLogin(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            // Non-2xx replies are routed to onFailure, so they get the same error
                            // dialog as network failures.
                            if (!response.isSuccessful()) {
                                onFailure(call, new Exception("Login request failed with HTTP " + response.code()));
                                return;
                            }
                            // Any 2xx reply counts as success and the body is not read. The
                            // listener is told first, then statuses reload and the keyboard is
                            // hidden.
                            returnToAppAfterPurchaseComplete();
                            LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
                            LVATabUtilities.hideKeyboard();
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Successful login!")
                                    .setMessage("All of your content has been unlocked!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Error")
                                    .setMessage("Something went wrong. Please try again later.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The form rows were removed when the request was sent
                                            // and nothing else in this class puts them back, so
                                            // this refresh is the way out of the loading state
                                            // after a failure.
                                            FullScreenNavigator.refreshFragment(PurchaseScreen2LoginFragment.this);
                                        }
                                    })
                                    .show();
                        }
                    });

                    // Runs right after the request is handed off, without waiting for the reply,
                    // so the form disappears and Continue cannot be pressed again.
                    viewSignElement.removeAllViews();

                    ProgressBar progressWheel = new ProgressBar(LVATabUtilities.context);
                    progressWheel.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                    viewSignElement.addView(progressWheel);
                    showLogin = false;
                    waitingForPurchaseQueryToReturn = true;
                }
            }
        });

        // Overrides the params createPurchaseButton set. At density 2.0 the button becomes 80 px
        // tall with 40 px top and side margins, while the bottom keeps buttonMargin, 4 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPurchase.getLayoutParams();
        params.height = (int)(40 * LVATabUtilities.getScreenDensity());
        params.topMargin = (int)(20 * LVATabUtilities.getScreenDensity());
        params.leftMargin = (int)(20 * LVATabUtilities.getScreenDensity());
        params.rightMargin = (int)(20 * LVATabUtilities.getScreenDensity());
        btnPurchase.setLayoutParams(params);

        // Replaces the layoutMargin side padding set earlier, so the rows reach the container's
        // edges.
        viewSignElement.setPadding(0, 0, 0, 0);
        viewSignElement.addView(emailView);
        viewSignElement.addView(passwordView);
        viewSignElement.addView(btnPurchase);

        purchaseFragmentView.setBackgroundColor(backgroundHEX);

        return purchaseFragmentView;
    }

    /**
     * Input that is empty after trimming fails. With the username switch on, any other input
     * passes; otherwise isEmailValid decides. Example: "bob" passes only with the switch on.
     */
    private boolean isValidEmailAddress() {
        if(emailAddressET.getText().toString().trim().equals("")) {
            return false;
        } else if(ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailFieleForLogInScreen()) {
            return true;
        } else if(!LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())){
            return false;
        } else {
            return true;
        }
    }


    private View createEmailView() {
        // Inflated without a parent, so the row's LayoutParams are set by hand below before it is
        // added.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
	    view.setBackgroundColor(colorItemPurchase);
        Drawable tintimg = getResources().getDrawable(R.drawable.signup_email);
        // SRC_IN keeps the icon's shape but paints it in textHEX, matching the entered text.
        tintimg.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
        ImageView emailLogoImg = (ImageView) view.findViewById(R.id.img_text_thumbnail);
        emailLogoImg.setImageDrawable(tintimg);

        emailAddressET = (EditText) view.findViewById(R.id.edit_text_content);
        emailAddressET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Allow input of a username into the email text field
        emailAddressET.setTextColor(textHEX);
        if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailFieleForLogInScreen()) {
            emailAddressET.setHint(R.string.login_hint_email_or_username);
        } else {
            emailAddressET.setHint(R.string.login_hint_email);
        }

        emailAddressET.setHintTextColor(Color.LTGRAY);

        // Prefills from the shared address left by an earlier attempt; userEmailAddress must be
        // non-null here.
        if(!LVATabUtilities.userEmailAddress.isEmpty()) {
            emailAddressET.setText(LVATabUtilities.userEmailAddress);
        }

        LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lpItem.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lpItem);

        return view;
    }

    private View createPasswordView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(colorItemPurchase);
        Drawable tintimg = getResources().getDrawable(R.drawable.signup_lock);
	    tintimg.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
        ImageView emailLogoImg = (ImageView) view.findViewById(R.id.img_text_thumbnail);
        emailLogoImg.setImageDrawable(tintimg);

        passwordET = (EditText) view.findViewById(R.id.edit_text_content);
        // The later setInputType call replaces this one. The final type is text with the password
        // variation, which masks the characters.
        passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordET.setTextColor(textHEX);
        passwordET.setHint("Password");
        passwordET.setHintTextColor(Color.LTGRAY);
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor at the end of the text; for a new, empty field that is position 0.
        passwordET.setSelection(passwordET.getText().length());

        LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lpItem.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lpItem);

        return view;
    }

    /**
     * A plain TextView styled as a button: a filled, rounded background in buttonHEX and centered
     * text in buttonFontHEX, with the title parsed as HTML.
     */
    private TextView createPurchaseButton(String pTitle) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(buttonHEX);
        drawable.setCornerRadius(buttonCornerRadius);

        final TextView appCompatButton = new TextView(LVATabUtilities.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        appCompatButton.setLayoutParams(lp);

        appCompatButton.setBackground(drawable);

        appCompatButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);

        appCompatButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        appCompatButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        appCompatButton.setGravity(Gravity.CENTER);

        appCompatButton.setTextColor(buttonFontHEX);

        appCompatButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        // getLayoutParams returns the lp set above, so this adds buttonMargin on all sides; the
        // caller later overrides the top, left and right margins.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appCompatButton.getLayoutParams();
        params.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        appCompatButton.setText(Html.fromHtml(pTitle));

        return appCompatButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

        // Any other request code is ignored. If data is null, the inner catch leaves result_s as
        // "", so the email field is cleared.
        if(requestCode == REQUEST_CODE_EMAIL) {
            try {
                String result_s = "";
                try {
                    result_s = data.getStringExtra("authAccount");
                    Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + result_s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    emailAddressET.setText(result_s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Argument key under which newInstance stores the position.
     */
    private static final String POSITION = "position";

    /**
     * Forwards to the listener; with none set, a successful login only shows the dialog.
     */
    private void returnToAppAfterPurchaseComplete() {
        if(listener != null) {
            listener.returnToAppAfterPurchaseComplete();
        }
    }
}
