/*
 * Decodes a user's profile reply: a status text, a code, a name, an email, a mobile number and a
 * list of image entries under "lstimage_User". Each ImageFile holds a file name and a path name
 * exactly as sent, and nothing here loads or checks the files.
 */
package com.jalsalio.navneet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileResponse {

    @Expose
    @SerializedName("resp")
    private String response;
    @Expose
    @SerializedName("sapcode")
    private String sapCode;
    @Expose
    @SerializedName("sename")
    private String seName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("lstimage_User")
    private List<ImageFile> images;

    public String getEmail() {
        return email;
    }

    public List<ImageFile> getImages() {
        return images;
    }

    public String getMobile() {
        return mobile;
    }

    public String getResponse() {
        return response;
    }

    public String getSapCode() {
        return sapCode;
    }

    public String getSeName() {
        return seName;
    }

    public static class ImageFile {
        @Expose
        @SerializedName("filename")
        private String fileName;
        /**
         * Mapped from "FilePathName" with capital letters, unlike the lower-case keys elsewhere,
         * and the case must match exactly.
         */
        @Expose
        @SerializedName("FilePathName")
        private String filePathName;

        public String getFilePathName() {
            return filePathName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
