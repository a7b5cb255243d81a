// Stand-in for com.facebook.accountkit.AccessToken (Facebook Account Kit, a sign-in service that no longer
// exists): the token a login with response type TOKEN hands back.
package com.facebook.accountkit;

import java.io.Serializable;

public class AccessToken implements Serializable {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
