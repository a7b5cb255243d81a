package app.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * statusPin reads as 0 and fingerKey as null if never assigned.
 */
public class PinResponse {
    @Expose
    @SerializedName("statuspin")
    private int statusPin;
    @Expose
    @SerializedName("fingerKey")
    private String fingerKey;

    public String getFingerKey() {
        return fingerKey;
    }

    public int getStatusPin() {
        return statusPin;
    }

    // The same fields under the names the PIN and settings screens read them by.

    public int getValidation() {
        return statusPin;
    }

    public int getStatus() {
        return statusPin;
    }

    public String getApiKey() {
        return fingerKey;
    }
}
