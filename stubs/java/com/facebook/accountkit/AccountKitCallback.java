// Stand-in for com.facebook.accountkit.AccountKitCallback (Facebook Account Kit, a sign-in service that no longer
// exists): the answer of an Account Kit request.
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
