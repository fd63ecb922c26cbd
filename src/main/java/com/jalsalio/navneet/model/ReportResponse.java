/*
 * Gson parses a report reply into a response code, a message and the listreport list of rows. Each
 * row has a heading text, three values under trg1 to trg3, and five more values: youvanonpaper,
 * hq, bosspaper, youvapaper and sell. Each of those five has its own visibility flag, while the
 * trg values have none. Every value is kept as the string sent, and there are no setters, so rows
 * are filled only by parsing.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportResponse {

    @SerializedName("resp")
    @Expose
    private String responseCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("listreport")
    @Expose
    private List<ReportRow> reports;

    public List<ReportRow> getReports() {
        return reports;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Static nested, so Gson can create it without an outer ReportResponse; a key missing from a
     * row leaves that field null.
     */
    public static class ReportRow{

        @SerializedName("hedtxt")
        @Expose
        private String hedText;
        /**
         * The three trg keys map to fields and getters of the same names, listed here from trg3
         * down to trg1.
         */
        @SerializedName("trg3")
        @Expose
        private String trg3;
        @SerializedName("trg2")
        @Expose
        private String trg2;
        @SerializedName("trg1")
        @Expose
        private String trg1;
        @SerializedName("youvanonpaper")
        @Expose
        private String youvanonpaper;
        @SerializedName("hq")
        @Expose
        private String hq;
        @SerializedName("bosspaper")
        @Expose
        private String bosspaper;
        @SerializedName("youvapaper")
        @Expose
        private String youvapaper;
        @SerializedName("sell")
        @Expose
        private String sell;
        /**
         * Each flag key is its value's key with _visible_flag appended; for example,
         * hq_visible_flag fills hqVisible, which pairs with hq. Flags are strings, not booleans.
         */
        @SerializedName("youvanonpaper_visible_flag")
        @Expose
        private String youvanonpaperVisible;
        @SerializedName("hq_visible_flag")
        @Expose
        private String hqVisible;
        @SerializedName("bosspaper_visible_flag")
        @Expose
        private String bosspaperVisible;
        @SerializedName("youvapaper_visible_flag")
        @Expose
        private String youvapaperVisible;
        @SerializedName("sell_visible_flag")
        @Expose
        private String sellVisible;

        public String getBosspaper() {
            return bosspaper;
        }

        public String getBosspaperVisible() {
            return bosspaperVisible;
        }

        public String getHedText() {
            return hedText;
        }

        public String getHq() {
            return hq;
        }

        public String getHqVisible() {
            return hqVisible;
        }

        public String getSell() {
            return sell;
        }

        public String getSellVisible() {
            return sellVisible;
        }

        public String getTrg1() {
            return trg1;
        }

        public String getTrg2() {
            return trg2;
        }

        public String getTrg3() {
            return trg3;
        }

        public String getYouvanonpaper() {
            return youvanonpaper;
        }

        public String getYouvanonpaperVisible() {
            return youvanonpaperVisible;
        }

        public String getYouvapaper() {
            return youvapaper;
        }

        public String getYouvapaperVisible() {
            return youvapaperVisible;
        }
    }
}
