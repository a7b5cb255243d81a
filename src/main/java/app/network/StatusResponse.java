package app.network;

import j5.a_2;

/**
 * Single integer status that reads as 0 if never assigned.
 */
public class StatusResponse {
    @a_2
    @j5.c_2("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
