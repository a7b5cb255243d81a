/*
 * Gson model of the upload reply. Both fields are plain strings and are read only through the
 * getters.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of the profile photo upload: status "1" on success and the stored photo's name
 * (read as getPhoto() by the profile form and as getUrl() by the main screen).
 */
public class ApiResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName(value = "photo", alternate = {"url"})
    private String photo;

    public String getStatus() {
        return status;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return photo;
    }
}
