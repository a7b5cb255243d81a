/*
 * Shows one order's details and lets the user cancel the order, print it or go on to payment.
 * onCreate binds the views and sets their visibility from the payment method, the status text
 * already on screen and the product type id. It then hands the views to DetailOrderTask and loads
 * a bank logo from a URL built from PrefsHelper.getVpnUrl and the payment method. onRefresh
 * repeats that load and runs on swipe, on every pause, on destroy, and when a broadcast whose
 * message starts with "p" or "j" arrives. The receiver is registered in onResume and unregistered
 * in onDestroy. Back and up go to MainActivity unless the session marker is "DataTransaksi".
 */
package cylenor.com.mdpayment.activity;

import app.ui.AlertHelper;
import app.task.CancelTransactionTask;
import app.task.DetailOrderTask;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mehdi.sakout.fancybuttons.FancyButton;

public class Detail extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Public and assigned again on each onRefresh, so it always holds the view found most
     * recently.
     */
    public ImageView productImageView;
    public ImageView bankLogoView;
    protected SwipeRefreshLayout refreshLayout;
    private TextView statusView;
    private TextView amountView;
    private TextView productNameView;
    private TextView priceView;
    private TextView adminFeeView;
    private TextView totalView;
    private TextView customerNameView;
    private TextView customerPhoneView;
    private TextView paymentMethodView;
    private TextView dateView;
    private TextView titleView;
    private TextView referenceView;
    private TextView balanceView;
    private TextView quantityView;
    private TextView noteView;
    private TextView expiryView;
    private TextView statusDetailView;
    private TextView messageView;

    private LinearLayout infoLayout;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LinearLayout step3Layout;
    private LinearLayout actionLayout;
    private LinearLayout waitingLayout;
    private LinearLayout doneLayout;

    private FancyButton cancelButton;
    private FancyButton detailButton;
    private FancyButton homeButton;

    private CardView statusCard;
    private CardView actionCard;
    private CardView resultCard;

    /**
     * Comes from AppConfig.getInstance; the menu and the cancel dialog fetch it again before they
     * use it.
     */
    private AppConfig transaction;
    private Context context;
    /**
     * Taken from statusView's text, not from transaction, so it reflects only what is shown at the
     * moment it is read.
     */
    private String currentStatus;
    private FloatingActionButton printFab;

    /**
     * Must run after setContentView; getSupportActionBar is non-null only because
     * setSupportActionBar was called first.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Detail Pemesanan");
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Comparing from the literal means a null marker also goes to MainActivity; that path does
        // not finish this activity itself.
        if(!"DataTransaksi".equals(PrefsHelper.getSessionActivity(context))){
            startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("activity",true));
        }else{
            // Clearing the marker means the next back from a detail screen goes to MainActivity
            // unless the marker is set again.
            PrefsHelper.setSessionActivity(context, "");
            super.onBackPressed();
        }
        return true;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onRefresh(){
        //reload status
        currentStatus = statusView.getText().toString();
        productImageView = (ImageView) findViewById(R.id.productImage);
        // The argument list matches the one in onCreate, and its order must match the task's
        // constructor.
        DetailOrderTask detailOrderTask = new DetailOrderTask(context, productImageView,printFab, actionLayout,cancelButton,statusCard,actionCard,resultCard,homeButton,statusView,amountView,productNameView,priceView,adminFeeView,totalView,customerNameView, customerPhoneView,paymentMethodView,dateView,referenceView,balanceView,quantityView,noteView,expiryView,statusDetailView,messageView,titleView);
        detailOrderTask.execute();

        //reload logo
        bankLogoView = (ImageView) findViewById(R.id.bank);
        // getPaymentMethod must not return null because toLowerCase is called on it; "Bank
        // Transfer" becomes getVpnUrl + "logobank/bank_transfer.png".
        String logoUrl = PrefsHelper.getVpnUrl(context) + "logobank/"+ transaction.getPaymentMethod().toLowerCase().replace(" ", "_") +".png";
        UiUtils.loadUrl(context, bankLogoView, logoUrl);

        // The spinner stops as soon as the reload has been started, without waiting for the task.
        refreshLayout.setRefreshing(false);

        // The match is case-sensitive; any other status leaves the current visibility unchanged.
        if(currentStatus.equals("Cancelled") || currentStatus.equals("Confirmed") ||  currentStatus.equals("Failed")){
            cancelButton.setVisibility(View.GONE);
            statusCard.setVisibility(View.VISIBLE);
            actionCard.setVisibility(View.GONE);
            resultCard.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.GONE);
            printFab.setVisibility(View.GONE);
        }

        // Makes onCreateOptionsMenu run again so the print item follows the latest AppConfig order
        // status.
        invalidateOptionsMenu();
    }

    /**
     * The visibility blocks below run in order and each can undo an earlier one. With "Wallet",
     * "Confirmed" and type "1", the Wallet block hides the action card, the status block shows
     * resultCard, and the type "1" block hides it again and shows step1.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        context = this;
        // Loaded before any visibility decision, since every block below reads it.
        transaction = AppConfig.getInstance(this);

        //swipetorefresh
        refreshLayout = findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        amountView = findViewById(R.id.amount);
        statusView = findViewById(R.id.status);
        // Read straight after setContentView, so this is the status text the layout starts with.
        currentStatus = statusView.getText().toString();
        printFab = findViewById(R.id.fab);
        productNameView = findViewById(R.id.product);
        priceView = findViewById(R.id.price);
        adminFeeView = findViewById(R.id.fee);
        totalView = findViewById(R.id.total);
        referenceView = findViewById(R.id.reference);
        balanceView = findViewById(R.id.balance);
        titleView = findViewById(R.id.title);
        infoLayout = findViewById(R.id.infoLayout);
        waitingLayout = findViewById(R.id.waitingLayout);
        doneLayout = findViewById(R.id.doneLayout);
        step1Layout = findViewById(R.id.step1Layout);
        step2Layout = findViewById(R.id.step2Layout);
        step3Layout = findViewById(R.id.step3Layout);
        actionLayout = findViewById(R.id.actionLayout);
        customerNameView = findViewById(R.id.customerName);
        customerPhoneView = findViewById(R.id.customerPhone);
        paymentMethodView = findViewById(R.id.paymentMethod);
        dateView = findViewById(R.id.date);

        // Everything starts hidden and the product type blocks below reveal only what they need.
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        printFab.setVisibility(View.GONE);

        //print
        printFab.setOnClickListener(this);

        quantityView = findViewById(R.id.quantity);
        noteView = findViewById(R.id.note);
        expiryView = findViewById(R.id.expiry);
        statusDetailView = findViewById(R.id.stausDetail);
        messageView = findViewById(R.id.message);
        //buttonview
        cancelButton = findViewById(R.id.CancelBtn);
        actionCard = findViewById(R.id.actionCard);
        resultCard = findViewById(R.id.resultCard);
        statusCard = findViewById(R.id.statusCard);
        cancelButton.setVisibility(View.GONE);

        //actionview
        cancelButton = findViewById(R.id.CancelBtn);
        cancelButton.setOnClickListener(this);
        detailButton = findViewById(R.id.detailBtn);
        detailButton.setOnClickListener(this);
        homeButton = findViewById(R.id.HomeBtn);
        homeButton.setOnClickListener(this);

        // Payment method "Wallet" hides the info layout and the action card but still shows the
        // status card.
        if (transaction.getPaymentMethod().equals("Wallet")) {
            infoLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            statusCard.setVisibility(View.VISIBLE);
            actionCard.setVisibility(View.GONE);
        }

        // Uses the same three finished statuses as onRefresh, but leaves printFab alone because it
        // was hidden above.
        if (currentStatus.equals("Cancelled") || currentStatus.equals("Confirmed") ||  currentStatus.equals("Failed")){
            cancelButton.setVisibility(View.GONE);
            statusCard.setVisibility(View.VISIBLE);
            actionCard.setVisibility(View.GONE);
            resultCard.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.GONE);
        }

        // Each type id check is separate; a type other than "1" to "4" keeps the defaults set
        // above.
        if (transaction.getProductTypeId().equals("1")) {
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            resultCard.setVisibility(View.GONE);
            actionCard.setVisibility(View.GONE);
        }

        // Type "4" hides every step, the info layout and the action layout; the menu code also
        // checks this id for the print item.
        if (transaction.getProductTypeId().equals("4")) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }

        // Type "2" shows steps 2 and 3; step 1 stays hidden from the defaults.
        if (transaction.getProductTypeId().equals("2")) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            step3Layout.setVisibility(View.VISIBLE);
        }

        // Type "3" shows the waiting layout instead of the done layout and hides the result and
        // action cards and the cancel button.
        if (transaction.getProductTypeId().equals("3")) {
            waitingLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
            resultCard.setVisibility(View.GONE);
            actionCard.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        productImageView = (ImageView) findViewById(R.id.productImage);
        // Started only after every visibility rule has run, with the same views that onRefresh
        // passes.
        DetailOrderTask detailOrderTask = new DetailOrderTask(context, productImageView,printFab, actionLayout,cancelButton,statusCard,actionCard,resultCard,homeButton,statusView,amountView,productNameView,priceView,adminFeeView,totalView,customerNameView, customerPhoneView,paymentMethodView,dateView,referenceView,balanceView,quantityView,noteView,expiryView,statusDetailView,messageView,titleView);
        detailOrderTask.execute();

        //reload logo
        bankLogoView = (ImageView) findViewById(R.id.bank);
        String logoUrl = PrefsHelper.getVpnUrl(context) + "logobank/"+ transaction.getPaymentMethod().toLowerCase().replace(" ", "_") +".png";
        UiUtils.loadUrl(context, bankLogoView, logoUrl);

        // Runs last, after the content view and views are in place.
        setupToolbar();
    }

    //toolbar function
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fetched again because the menu is rebuilt on each invalidateOptionsMenu, and it decides
        // from getOrderStatus rather than the on-screen text.
        transaction = AppConfig.getInstance(context);
        // The print menu is inflated only when the account is not "Wallet", getOrderStatus() is not a
        // finished status, and the company code is "4". Every branch returns true.
        if (transaction.getPaymentMethod().equals("Wallet"))
            if (transaction.getOrderStatus().equals("Cancelled") || transaction.getOrderStatus().equals("Confirmed") || transaction.getOrderStatus().equals("Failed"))
                return true;
            else
                return true;
        else if(transaction.getOrderStatus().equals("Cancelled") || transaction.getOrderStatus().equals("Confirmed") || transaction.getOrderStatus().equals("Failed"))
            return true;
        else if(transaction.getProductTypeId().equals("4"))
            getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // Each pause starts another DetailOrderTask and logo load before the activity pauses.
        onRefresh();
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        // Same routing as up navigation: MainActivity with CLEAR_TOP unless the session marker is
        // "DataTransaksi".
        if(!"DataTransaksi".equals(PrefsHelper.getSessionActivity(context))){
            startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("activity",true));
        }else{
            PrefsHelper.setSessionActivity(context, "");
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this activity; the print item opens PrintBt.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_print) {
            startActivity(new Intent(context, PrintBt.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("print", true));
        } else {
            // Any other item id first checks the order status: a finished order restores the
            // finished layout and shows a message, and otherwise a payment screen or a notice is
            // shown depending on the payment method.
            if (transaction.getOrderStatus().equals("Cancelled") || transaction.getOrderStatus().equals("Confirmed") || transaction.getOrderStatus().equals("Failed")){
                cancelButton.setVisibility(View.GONE);
                statusCard.setVisibility(View.VISIBLE);
                actionCard.setVisibility(View.GONE);
                resultCard.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.GONE);
                AlertHelper dialog = new AlertHelper(context);
                dialog.showMessage("Transksi Anda sedang dalam proses.");
            }else{
                // For this one payment method string only a message is shown; every other method
                // opens Pembayaran.
                if (transaction.getPaymentMethod().equals("Saldo OVO")){
                    AlertHelper dialog = new AlertHelper(context);
                    dialog.showMessage("Mohon MA'AF, Masih tahap pengembangan.");
                } else {
                    Intent pembayaran = new Intent(context, Pembayaran.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("pembayaran", true);
                    startActivity(pembayaran);
                }
            }
        }
        // The superclass result is returned for every item, even one handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Registered again on every resume for that action string; an exception from
            // registering is only logged.
            context.registerReceiver(messageReceiver, new IntentFilter("cylenor.com.hebatpay.DISPLAY_MESSAGE"));
        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the cancel button, the home button and the print fab.
        switch (v.getId()){
            case R.id.CancelBtn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Anda yakin akan membatalkan transaksi ini?");
                // The cancellation only starts after "YA" is pressed; "TIDAK" has a null listener,
                // so it just closes the dialog.
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        context = Detail.this;
                        // The context and AppConfig are set again before the task starts.
                        transaction = AppConfig.getInstance(context);

                        // The task gets the status text, the cards and the buttons it may change
                        // once the order is cancelled.
                        CancelTransactionTask cancelTransaction = new CancelTransactionTask(context,statusView,statusCard,detailButton,homeButton,cancelButton,actionCard,resultCard);
                        cancelTransaction.execute();
                    }
                });
                builder.setNegativeButton("TIDAK", null);
                builder.show();
                break;
            case R.id.HomeBtn:
                startActivity(new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("activity",true));
                break;
            case R.id.fab:
                // The fab leads to the same PrintBt screen as the print menu item.
                startActivity(new Intent(context, PrintBt.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("print",true));
        }
    }

    @Override
    public void onDestroy(){
        try {
            // Both calls share one try block, so if unregistering throws, the final onRefresh is
            // skipped.
            context.unregisterReceiver(messageReceiver);
            onRefresh();
        } catch (Exception e) {
            // Do nothing
        }
        super.onDestroy();
    }

    /**
     * Turns broadcast messages into reloads of this screen.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            //Get the message
            String message = intent.getExtras().getString("message");

            // The first character is the code and the rest is the text; "pPaid" gives code "p" and
            // msg "Paid". Null extras or an empty message throws here, outside any try.
            String code = message.charAt(0)+"";
            String msg = intent.getExtras().getString("message").substring(1);

            // code has one character, so contains works as an equality test; a "p" triggers a
            // reload and any exception it throws is only logged.
            if(code.contains("p")) {
                try {
                    onRefresh();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A "j" triggers the same reload as "p".
            if(code.contains("j")) {
                try {
                    onRefresh();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
}
