// Stand-in for com.facebook.accountkit.AccountKitError (Facebook Account Kit, a sign-in service that no longer
// exists): why an Account Kit request failed.
package com.facebook.accountkit;

import java.io.Serializable;

public class AccountKitError implements Serializable {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
