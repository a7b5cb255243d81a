/*
 * Payment screen for the product already stored in AppConfig: it shows the product name with its
 * nominal, the price, the saldo balance and a logo, and records every choice back into the session
 * as it is made. The payment method comes from a hand-managed set of radio buttons, the favorite
 * flag and name from a switch and text field, and a remark from another field. The pay button
 * starts CheckoutAltTask for product type "212" and CheckoutTask otherwise. Product type "2" also
 * starts CustomerNameCheckTask to fill the customer lines, type "3" shows the stored customer
 * name, and other types show only the destination number.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.task.CheckoutAltTask;
import app.task.CheckoutTask;
import app.task.CustomerNameCheckTask;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;
import app.listener.DelayedTextWatcher;

import cylenor.com.pulsajepara.R;

import customfonts.MyEditText;

import org.fabiomsr.moneytextview.MoneyTextView;

public class Checkout extends AppCompatActivity implements View.OnClickListener {
    private TextView accountText;
    private TextView amountText;
    private MoneyTextView moneyAmount;
    public ImageView bankLogo;
    private TextView merchantText;
    private TextView descText;
    private Context context;
    private AppConfig session;
    private TextView payButton;
    private MyEditText customAmountInput;

    /**
     * Checks the id as well, so it only reacts when attached to btn_pay.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btn_pay) {

                // Product type "212" takes the alternative checkout task; every other type,
                // including an unset one, takes CheckoutTask.
                if (session.getProductTypeId().equals("212")) {
                    new CheckoutAltTask(context).execute();
                } else {
                    new CheckoutTask(context).execute();
                }
            }
        }
    };

    protected RadioButton atmRadio;

    protected RadioButton mandiriRadio;
    protected RadioButton mandiriSyariahRadio;
    protected RadioButton briRadio;
    protected RadioButton bniRadio;
    protected RadioButton bcaRadio;
    protected RadioButton walletRadio;
    private Switch customAmountSwitch;
    private EditText remarkInput;
    private LinearLayout detailLayout;
    private LinearLayout bankLayout;
    private View infoView;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pembayaran");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhiteText));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The bank radios are kept exclusive by hand: all are cleared, then the clicked one is checked
     * again, so exactly one stays on.
     */
    @Override
    public void onClick(View v) {
        walletRadio.setChecked(false);
        bcaRadio.setChecked(false);
        mandiriRadio.setChecked(false);
        bniRadio.setChecked(false);
        briRadio.setChecked(false);
        mandiriSyariahRadio.setChecked(false);
        atmRadio.setChecked(false);

        ((RadioButton) v).setChecked(true);

        // No default branch, so an unknown id leaves the previously stored method in place.
        switch (v.getId()) {
            case R.id.rb_bank_wallet:
                session.setPaymentMethod("Wallet");
                break;
            case R.id.rb_bank_bca:
                session.setPaymentMethod("Bank BCA");
                break;
            case R.id.rb_bank_bni:
                session.setPaymentMethod("Bank BNI");
                break;
            case R.id.rb_bank_bri:
                session.setPaymentMethod("Bank BRI");
                break;
            case R.id.rb_bank_syariah:
                session.setPaymentMethod("Bank Mandiri Syariah");
                break;
            case R.id.rb_bank_mandiri:
                session.setPaymentMethod("Bank Mandiri");
                break;
            case R.id.rb_bank_atm:
                session.setPaymentMethod("ATM Bank Transfer");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_checkout);
        context = this;
        session = AppConfig.getInstance(this);
        accountText = (TextView) findViewById(R.id.tv_account);
        // Dashes in the product name become spaces, e.g. "Pulsa-Tsel" with nominal "10000" shows
        // "Pulsa Tsel 10000".
        String namacustomer = session.getProductName().replace("-", " ") + " " + session.getNominal();
        accountText.setText(namacustomer);

        merchantText = (TextView) findViewById(R.id.tv_merchant);
        bankLogo = (ImageView) findViewById(R.id.iv_bank_logo);
        TextView accountNo = (TextView) findViewById(R.id.tv_account_no);
        moneyAmount = (MoneyTextView) findViewById(R.id.mtv_amount);
        // PrefsHelper.getSaldo must hold a number string; parseFloat throws otherwise and onCreate
        // stops here.
        moneyAmount.setAmount(Float.parseFloat(PrefsHelper.getSaldo(context)));
        amountText = (TextView) findViewById(R.id.tv_amount);
        payButton = (TextView) findViewById(R.id.btn_pay);

        amountText.setText(session.getPrice());
        // The license key value is loaded as the logo image URL, and only when it is non-empty.
        if (!session.getLicenseKey().isEmpty()) {
            UiUtils.loadUrl(context, bankLogo, session.getLicenseKey());
        }
        payButton.setOnClickListener(payClickListener);
        customAmountSwitch = (Switch) findViewById(R.id.switch_custom_amount);
        // Reset on every open so a favorite choice from an earlier checkout does not carry over.
        session.setSaveFavorite("tidak");
        customAmountInput = (MyEditText) findViewById(R.id.input_custom_amount);
        // The typed text is stored as the favorite name only after 1200 ms without further typing.
        customAmountInput.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable editable) {
                session.setFavoriteName(editable.toString());
            }
        });
        customAmountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off also clears the stored favorite name, so no stale name is
                // sent with "tidak".
                if (customAmountSwitch.isChecked()) {
                    session.setSaveFavorite("ya");
                    customAmountInput.setVisibility(View.VISIBLE);
                } else {
                    session.setSaveFavorite("tidak");
                    session.setFavoriteName("");
                    customAmountInput.setVisibility(View.GONE);
                }
            }
        });

        walletRadio = (RadioButton) findViewById(R.id.rb_bank_wallet);
        bcaRadio = (RadioButton) findViewById(R.id.rb_bank_bca);
        bniRadio = (RadioButton) findViewById(R.id.rb_bank_bni);
        briRadio = (RadioButton) findViewById(R.id.rb_bank_bri);
        mandiriSyariahRadio = (RadioButton) findViewById(R.id.rb_bank_syariah);
        mandiriRadio = (RadioButton) findViewById(R.id.rb_bank_mandiri);
        atmRadio = (RadioButton) findViewById(R.id.rb_bank_atm);
        // The stored default matches the wallet radio checked next, so paying without touching the
        // radios uses "Wallet".
        session.setPaymentMethod("Wallet");
        walletRadio.setChecked(true);
        bcaRadio.setOnClickListener(this);
        bniRadio.setOnClickListener(this);
        briRadio.setOnClickListener(this);
        mandiriSyariahRadio.setOnClickListener(this);
        walletRadio.setOnClickListener(this);
        mandiriRadio.setOnClickListener(this);
        atmRadio.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.layout_customer_detail);
        bankLayout = (LinearLayout) findViewById(R.id.layout_bank);

        infoView = findViewById(R.id.cardview_info);

        remarkInput = (EditText) findViewById(R.id.input_remark);
        session.getProductTypeId().equals("3");
        // The remark and its stored value are both cleared on entry, keeping the field and the
        // session in step.
        remarkInput.setText("");
        session.setBannerUrl("");
        // A 1 ms delay stores the remark almost on every keystroke.
        remarkInput.addTextChangedListener(new DelayedTextWatcher(1L) {
            @Override
            public void onDelayedTextChanged(Editable editable) {
                session.setBannerUrl(editable.toString());
            }
        });

        // Types "2" and "3" show the customer detail and info card; only type "2" also shows the
        // bank layout.
        if (session.getProductTypeId().equals("2") || session.getProductTypeId().equals("3")) {
            detailLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            descText = (TextView) findViewById(R.id.tv_description);
            if (session.getProductTypeId().equals("3")) {
                descText.setText(session.getCustomerName());
            }

            if (session.getProductTypeId().equals("2")) {
                bankLayout.setVisibility(View.VISIBLE);
                // Fills the description and merchant lines for type "2".
                new CustomerNameCheckTask(context, descText, merchantText).execute();
            }
        } else {
            detailLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            // For other types the merchant line shows the destination number instead.
            merchantText.setText(session.getDestinationNumber());
        }

        setupToolbar();
    }
}
