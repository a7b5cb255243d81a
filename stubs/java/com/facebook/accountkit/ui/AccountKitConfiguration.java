// Stand-in for com.facebook.accountkit.ui.AccountKitConfiguration (Facebook Account Kit, a sign-in service that no
// longer exists): how AccountKitActivity logs in (phone or e-mail, token or code) and looks.
package com.facebook.accountkit.ui;

import java.io.Serializable;

/**
 * Holds the login and response types and UI manager from its builder; the UI manager stays null
 * unless setUIManager is called.
 */
public class AccountKitConfiguration implements Serializable {

    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final UIManager uiManager;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, UIManager uiManager) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.uiManager = uiManager;
    }

    public static class AccountKitConfigurationBuilder {

        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private UIManager uiManager;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setUIManager(UIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, uiManager);
        }
    }
}
