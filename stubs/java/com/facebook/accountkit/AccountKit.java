// Stand-in for com.facebook.accountkit.AccountKit (Facebook Account Kit, a sign-in service that no longer exists):
// answers the account of the last login made through AccountKitActivity, until logOut().
package com.facebook.accountkit;

import com.facebook.accountkit.internal.AccountKitController;

public final class AccountKit {

    private AccountKit() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        // Answers at once from memory, whereas Account Kit fetched the account over the network
        // and answered later.
        Account account = AccountKitController.getCurrentAccount();
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError("Belum masuk"));
        }
    }

    public static void logOut() {
        AccountKitController.setCurrentAccount(null);
    }
}
