/*
 * Lets the user choose a deposit payment method and type an amount, and writes each choice
 * straight into the shared AppConfig session. A TopupTask is started from the toolbar menu and is
 * given only the context. onCreate seeds the session with method Wallet, an empty order status and
 * product type id "4". onClick makes the seven radio buttons behave as one group by hand and
 * stores the chosen method's name. The amount field copies its text into the session as the user
 * types.
 */
package cylenor.com.mdpayment.activity;

import app.task.TopupTask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.listener.DelayedTextWatcher;
import app.util.AppConfig;
import app.util.PrefsHelper;

import cylenor.com.pulsajepara.R;

import com.rengwuxian.materialedittext.MaterialEditText;

public class TopupDeposit extends AppCompatActivity implements View.OnClickListener
{
    protected RadioButton walletButton;
    protected RadioButton bcaButton;
    protected RadioButton bniButton;
    protected RadioButton briButton;
    protected RadioButton mandiriButton;
    protected RadioButton mandiriSyariahButton;
    protected RadioButton ovoButton;
    private CardView balanceCard;
    private MaterialEditText amountField;
    private AppConfig session;
    private Context context;
    private TextView infoText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.window_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Topup Deposit");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity with CLEAR_TOP, which removes the activities above it in the
        // task, and passes the issplash flag as true. No animation is used.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // Unchecking all seven buttons before checking the tapped one keeps exactly one selected,
        // whatever grouping the layout does or does not provide.
        walletButton.setChecked(false);
        bcaButton.setChecked(false);
        bniButton.setChecked(false);
        briButton.setChecked(false);
        mandiriButton.setChecked(false);
        mandiriSyariahButton.setChecked(false);
        ovoButton.setChecked(false);

        ((RadioButton)view).setChecked(true);

        // Each button id maps to a fixed method name stored with setPaymentMethod. An id not
        // listed here leaves the stored method unchanged.
        switch (view.getId())
        {
            case R.id.wallet:
                session.setPaymentMethod("Wallet");
                break;

            case R.id.bca:
                session.setPaymentMethod("Bank BCA");
                break;

            case R.id.bni:
                session.setPaymentMethod("Bank BNI");
                break;

            case R.id.bri:
                session.setPaymentMethod("Bank BRI");
                break;

            case R.id.mandiri:
                session.setPaymentMethod("Bank Mandiri");
                break;

            case R.id.mandiri_syariah:
                session.setPaymentMethod("Bank Mandiri Syariah");
                break;

            case R.id.ovo:
                session.setPaymentMethod("Saldo OVO");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_deposit);

        context = this;
        session = AppConfig.getInstance(this);

        walletButton = (RadioButton) findViewById(R.id.wallet);
        infoText = (TextView) findViewById(R.id.infoText);
        // Shows the stored minimum-deposit text as it is.
        infoText.setText(PrefsHelper.getMinimalDeposit(context));

        balanceCard = (CardView) findViewById(R.id.balanceCard);
        balanceCard.setVisibility(View.GONE);
        // The balance card and the wallet button are hidden, yet Wallet is still stored as the
        // method below. It therefore stays the submitted choice until the user taps another
        // method.
        walletButton.setVisibility(View.GONE);

        bcaButton = (RadioButton) findViewById(R.id.bca);
        bniButton = (RadioButton) findViewById(R.id.bni);
        briButton = (RadioButton) findViewById(R.id.bri);
        mandiriSyariahButton = (RadioButton) findViewById(R.id.mandiri_syariah);
        mandiriButton = (RadioButton) findViewById(R.id.mandiri);
        ovoButton = (RadioButton) findViewById(R.id.ovo);

        // These session values are reset on every creation, so a method or order status left from
        // an earlier visit does not carry over.
        session.setPaymentMethod("Wallet");
        session.setOrderStatus("");
        walletButton.setChecked(true);

        bcaButton.setOnClickListener(this);
        bniButton.setOnClickListener(this);
        briButton.setOnClickListener(this);
        mandiriSyariahButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        mandiriButton.setOnClickListener(this);
        ovoButton.setOnClickListener(this);
        LinearLayout amountLayout = (LinearLayout) findViewById(R.id.amountLayout);

        amountField = (MaterialEditText) findViewById(R.id.amountField);
        // Each delayed change stores the raw text as the deposit amount. Nothing is parsed or
        // checked here, so an empty or non-numeric amount goes into the session unchanged.
        amountField.addTextChangedListener(new DelayedTextWatcher(1L){
            @Override
            public void onDelayedTextChanged(Editable editable){
                session.setDepositAmount(editable.toString());
            }
        });
        // Sets the product type id before any task can run from the menu.
        session.setProductTypeId("4");

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Any menu item other than home starts a new TopupTask, so each tap on the done item
            // sends a separate request.
            new TopupTask(context).execute();
        }
        return super.onOptionsItemSelected(item);
    }
}
