package app.network;

import j5.a_2;

/**
 * statusPin reads as 0 and fingerKey as null if never assigned.
 */
public class PinResponse {
    @a_2
    @j5.c_2("statuspin")
    private int statusPin;
    @a_2
    @j5.c_2("fingerKey")
    private String fingerKey;

    public String getFingerKey() {
        return fingerKey;
    }

    public int getStatusPin() {
        return statusPin;
    }
}
