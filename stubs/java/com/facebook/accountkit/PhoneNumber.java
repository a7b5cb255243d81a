// Stand-in for com.facebook.accountkit.PhoneNumber (Facebook Account Kit, a sign-in service that no longer
// exists): the phone number an account signed in with, as the user typed it.
package com.facebook.accountkit;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    private final String phoneNumber;

    public PhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return phoneNumber;
    }
}
