/*
 * Gson-bound product entry inside a login reply's Products list, keyed by SourceProductId and
 * Name.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

public class ProductResponse {

    @SerializedName("SourceProductId")
    private int sourceProductId;

    @SerializedName("Name")
    private String name;

    public Integer getSourceProductId() {
        return sourceProductId;
    }
}
