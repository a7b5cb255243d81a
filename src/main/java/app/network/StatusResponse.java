/*
 * Holds the single numeric status that Gson reads from the markup endpoint's reply; it is 0 when
 * the key is absent.
 */
package app.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @Expose
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
