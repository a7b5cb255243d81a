// Stand-in for com.facebook.accountkit.ui.AccountKitActivity (Facebook Account Kit, a sign-in service that no
// longer exists): the user types a phone number or an e-mail address (per the configuration's LoginType); the
// activity makes it the current account (AccountKit.getCurrentAccount) and hands back an AccountKitLoginResult
// under AccountKitLoginResult.RESULT_KEY. Leaving it hands back a cancelled result.
package com.facebook.accountkit.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.internal.AccountKitController;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AccountKitActivity extends AppCompatActivity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    private AccountKitConfiguration configuration;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(null, null, true)));
        boolean email = configuration.loginType == LoginType.EMAIL;
        setTitle(email ? "Masuk dengan email" : "Masuk dengan nomor telepon");

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        root.addView(form, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        TextView label = new TextView(this);
        label.setText(email ? "Alamat email" : "Nomor telepon");
        form.addView(label);
        input = new EditText(this);
        input.setHint(email ? "nama@contoh.com" : "08xxxxxxxxxx");
        input.setInputType(email ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : InputType.TYPE_CLASS_PHONE);
        form.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button next = new Button(this);
        next.setText("Lanjut");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        form.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (configuration.uiManager instanceof SkinManager) {
            SkinManager skin = (SkinManager) configuration.uiManager;
            next.setBackgroundColor(skin.primaryColor);
            next.setTextColor(Color.WHITE);
            if (skin.backgroundImage != 0) {
                root.setBackgroundResource(skin.backgroundImage);
            }
            int alpha = (int) Math.round(255 * Math.max(0, Math.min(1, skin.tintIntensity)));
            form.setBackgroundColor((alpha << 24) | (skin.tint.color & 0xFFFFFF));
        }
        setContentView(root);
    }

    private void logIn() {
        String value = input.getText().toString().trim();
        boolean email = configuration.loginType == LoginType.EMAIL;
        if (!(email ? Patterns.EMAIL_ADDRESS : Patterns.PHONE).matcher(value).matches()) {
            input.setError(email ? "Alamat email tidak valid" : "Nomor telepon tidak valid");
            return;
        }
        // Unlike Account Kit, no code is sent by SMS or e-mail and none is checked, so any
        // well-formed value signs in. The id is a name-based UUID of that value, so the same input
        // always gives the same id.
        String id = UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString();
        AccountKitController.setCurrentAccount(new Account(id, email ? null : new PhoneNumber(value), email ? value : null));
        // The token is a fresh random UUID on every login, not one issued by a server, so it means
        // nothing outside this process.
        AccessToken token = configuration.responseType == ResponseType.TOKEN
                ? new AccessToken(UUID.randomUUID().toString()) : null;
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(token, null, false)));
        finish();
    }
}
