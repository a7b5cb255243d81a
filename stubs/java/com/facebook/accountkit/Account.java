// Stand-in for com.facebook.accountkit.Account (Facebook Account Kit, a sign-in service that no longer exists):
// the signed-in account, with the phone number or the e-mail it signed in with (the other one is null).
package com.facebook.accountkit;

import java.io.Serializable;

public class Account implements Serializable {

    private final String id;
    private final PhoneNumber phoneNumber;
    private final String email;

    public Account(String id, PhoneNumber phoneNumber, String email) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
