/*
 * Gson parses a help-key reply into a response code, a message and the listkeyid list of
 * HelpKeyItem entries. Each entry carries an id, a name and two visibility flags.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyIdResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("listkeyid")
    @Expose
    private List<HelpKeyItem> keyList;

    public List<HelpKeyItem> getKeyList() {
        return keyList;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Static nested, so Gson can create it directly; it has no setters, so its values come only
     * from parsing.
     */
    public static class HelpKeyItem{
        @SerializedName("helpkeyid")
        @Expose
        private String helpKeyId;
        @SerializedName("helpkeyname")
        @Expose
        private String helpKeyName;
        /**
         * Both visibility flags stay raw strings as sent; turning them into booleans is left to
         * the code that reads them.
         */
        @SerializedName("dateflag_visible")
        @Expose
        private String dateFlagVisible;
        @SerializedName("remarkflag_visible")
        @Expose
        private String remarkFlagVisible;

        public String getDateFlagVisible() {
            return dateFlagVisible;
        }

        public String getHelpKeyId() {
            return helpKeyId;
        }

        public String getHelpKeyName() {
            return helpKeyName;
        }

        public String getRemarkFlagVisible() {
            return remarkFlagVisible;
        }
    }
}
