/*
 * Holds the login reply that Gson fills from JSON. Each field is bound to a capitalized key by
 * @SerializedName, and callers read it only through getters, since no setters exist.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {

    @SerializedName("SourceCustomerId")
    private int sourceCustomerId;
    @SerializedName("AccessToken")
    private String accessToken;
    @SerializedName("Email")
    private String email;
    @SerializedName("Name")
    private String name;

    /**
     * Stays null, not an empty list, when the reply has no Products key, so callers must
     * null-check before iterating.
     */
    @SerializedName("Products")
    private List<ProductResponse> products = null;

    @SerializedName("DataSource")
    private String dataSource;

    @SerializedName("ImageSource")
    private String imageSource;

    public int getSourceCustomerId() {
        return sourceCustomerId;
    }

    public List<ProductResponse> getProducts() {
        return products;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getImageSource() {
        return imageSource;
    }
}
