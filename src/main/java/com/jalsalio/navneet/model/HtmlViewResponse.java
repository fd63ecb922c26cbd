/*
 * Decodes a JSON reply that holds a status text and an HTML fragment under "htmlview", and exposes
 * both read-only.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HtmlViewResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("htmlview")
    private String htmlView;

    public String getHtmlView() {
        return htmlView;
    }

    public String getResponse() {
        return response;
    }
}
