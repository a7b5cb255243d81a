// Stand-in for com.facebook.accountkit.ui.LoginType (Facebook Account Kit, a sign-in service that no longer
// exists): what AccountKitActivity asks the user for.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
