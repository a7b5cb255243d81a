// Stand-in for com.facebook.accountkit.AccountKitLoginResult (Facebook Account Kit, a sign-in service that no
// longer exists): what AccountKitActivity hands back in its result intent under RESULT_KEY.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Account Kit's result, this one carries no authorization code, so a CODE login hands back
 * neither a token nor a code.
 */
public class AccountKitLoginResult implements Parcelable {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult((AccessToken) in.readSerializable(), (AccountKitError) in.readSerializable(),
                    in.readInt() != 0);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    /** The token of a TOKEN login; null for a CODE login, a cancelled one or a failed one. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(accessToken);
        dest.writeSerializable(error);
        dest.writeInt(cancelled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
