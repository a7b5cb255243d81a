// Stand-in for com.facebook.accountkit.internal.AccountKitController (Facebook Account Kit, a sign-in service that
// no longer exists): holds the signed-in account in memory and gives the application context.
package com.facebook.accountkit.internal;

import android.content.Context;

import com.facebook.accountkit.Account;

public final class AccountKitController {

    /**
     * Held only in memory and lost when the process ends, whereas Account Kit kept its login
     * stored.
     */
    private static Account currentAccount;

    private AccountKitController() {
    }

    /** The running application (the framework's ActivityThread knows it; no initialize call is needed). */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(Account account) {
        currentAccount = account;
    }
}
