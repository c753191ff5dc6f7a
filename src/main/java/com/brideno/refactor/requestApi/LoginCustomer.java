/*
 * Signs the stored email in at the backend's customers/login endpoint and, when that succeeds,
 * stores the returned customer and unlocks its products before handing the response on. Each call
 * builds a fresh Retrofit service whose callback executor posts to the main looper, so the inner
 * callback and the caller's both run there. A non-success status is turned into onFailure, with a
 * message read from the error body.
 */
package com.brideno.refactor.requestApi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LoginCustomer {

    /**
     * Gson writes the map as the JSON request body, so its keys Email and Password are the field
     * names the server gets.
     */
    interface LoginService {
        @POST("customers/login")
        Call<LoginResponse> login(@Body HashMap<String, String> body);
    }

    /**
     * Signs in LVATabUtilities.userEmailAddress, with userPassword where set; the password goes
     * with this request only, so a later email-only sign-in sends none. Before the caller's
     * onResponse the customer is kept and its products unlocked; a refusal reaches onFailure with
     * the server's message. Both arrive on the main looper, since the callers show dialogs.
     */
    public static void customerLogin(final Callback<LoginResponse> callback) {
        // Bound to the main looper explicitly, so this also works when customerLogin is called
        // from a thread that has no looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        LoginService service = new Retrofit.Builder()
                .baseUrl(LVATabUtilities.getBackendUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(LoginService.class);

        HashMap<String, String> body = new HashMap<>();
        body.put("Email", LVATabUtilities.userEmailAddress);
        body.put("Password", LVATabUtilities.userPassword);
        // Cleared only after the body has taken its value; the map keeps its own reference, so
        // this request still carries the password.
        LVATabUtilities.userPassword = null;

        service.login(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (!response.isSuccessful()) {
                    String message = "Login request failed with HTTP " + response.code();
                    try {
                        // Any failure here, such as no error body, non-JSON text or no message
                        // field, keeps the default; a 401 with an unreadable body reaches
                        // onFailure as "Login request failed with HTTP 401".
                        message = new Gson().fromJson(response.errorBody().string(), JsonObject.class).get("message").getAsString();
                    } catch (Exception e) {
                        Log.e("BRIDENO", "Login error body unreadable - " + e.getMessage());
                    }
                    callback.onFailure(call, new Exception(message));
                    return;
                }
                LoginResponse customer = response.body();
                Utilities.saveCustomerEmail(customer.getEmail());
                Utilities.saveExternalCustomerID(String.valueOf(customer.getSourceCustomerId()));
                // The name goes into the preferences file named after the package, the same file
                // in which BrowseRepository looks up ExternalCustomerID.
                LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerName", customer.getName()).apply();
                LVATabUtilities.unlockProducts(customer.getProducts());
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
}
