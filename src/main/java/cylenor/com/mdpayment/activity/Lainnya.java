/*
 * Shows a grid of floating buttons for wallet top-ups, prepaid products, postpaid bills and
 * international or voucher items, and sends each tap to the matching form screen. onCreate
 * inflates the layout, sets up the toolbar and attaches one shared click listener to every button.
 * The listener switches on the tapped view's id, writes a product category key (and, for bills, a
 * screen title) into the AppConfig object, then starts the form activity. Many cases return after
 * launching with their own flags and request code, while the rest break to a common tail that adds
 * no-animation and clear-top flags and uses request code 0. The config write must happen before
 * the launch, so the opened form can read which product was chosen.
 */
package cylenor.com.mdpayment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cylenor.com.mdpayment.scanner.GenerateQr;
import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AppConfig;

public class Lainnya extends AppCompatActivity {

    private Context context;
    private AppConfig appConfig;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById call below; otherwise every lookup
        // returns null.
        setContentView(R.layout.ApkProtector_dup_0x7f0c00b3);

        // Keeps this activity as the Context used to build every Intent in the listener and in
        // onSupportNavigateUp.
        context =  Lainnya.this;
        // The click listener writes the chosen category into this object, and for bills a title as
        // well, before launching the next screen.
        appConfig = AppConfig.getInstance(Lainnya.this);
        // Runs after setContentView because it looks up the toolbar view in the inflated layout.
        setupToolbar();

        // Each id looked up here must exist in the inflated layout, because the result is used
        // right away; a missing id gives null and the next line throws a NullPointerException.
        grabButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901d1);
        // Every button gets the same listener instance; the switch on view.getId() inside it
        // decides what happens.
        grabButton.setOnClickListener(clickListener);

        ovoButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09032a);
        ovoButton.setOnClickListener(clickListener);

        gopayButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901d0);
        gopayButton.setOnClickListener(clickListener);

        voucherButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0904ad);
        voucherButton.setOnClickListener(clickListener);


        // Tapping this button stores the category key etoll and opens its own top-up form with
        // request code 0.
        etollButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901a2);
        etollButton.setOnClickListener(clickListener);




        // Unlike the wallet buttons above, this one's case breaks out of the switch, so it gets
        // the shared no-animation and clear-top flags.
        digiposButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09017d);
        digiposButton.setOnClickListener(clickListener);


        transferBankButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09023d);
        transferBankButton.setOnClickListener(clickListener);

        // The QR case is the only one that uses request code 123, and it adds clear-top but not
        // no-animation.
        qrButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09039a);
        qrButton.setOnClickListener(clickListener);



        // product start

        flashSaleButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901bd);
        // The lookups for this group are all done first and the listeners attached afterwards; the
        // order between the two blocks does not matter, as long as each lookup comes before its
        // own setOnClickListener call.
        pulsaButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090366);
        dataPackageButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09032d);
        tokenPlnButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09044f);
        voucherGameButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0904ae);


        flashSaleButton.setOnClickListener(clickListener);
        pulsaButton.setOnClickListener(clickListener);
        dataPackageButton.setOnClickListener(clickListener);
        voucherGameButton.setOnClickListener(clickListener);
        tokenPlnButton.setOnClickListener(clickListener);

        // product end

        // postpaid start
        plnBillButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090407);
        phoneBillButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09040b);
        installmentButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090111);
        bpjsButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0900b6);
        televisionButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090464);
        pdamButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09033a);
        pbbButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090339);
        insuranceButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09007b);
        pgnButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09033e);

        // All nine bill buttons open the same form class. Only the bill title and category key set
        // in each case make one bill type different from another.
        plnBillButton.setOnClickListener(clickListener);
        phoneBillButton.setOnClickListener(clickListener);
        installmentButton.setOnClickListener(clickListener);
        bpjsButton.setOnClickListener(clickListener);
        televisionButton.setOnClickListener(clickListener);
        pdamButton.setOnClickListener(clickListener);
        pbbButton.setOnClickListener(clickListener);
        insuranceButton.setOnClickListener(clickListener);
        pgnButton.setOnClickListener(clickListener);

        // postpaid end

        // international start
        chinaButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09010f);
        malaysiaButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090295);
        philippinesButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09033f);
        singaporeButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0903c4);
        thailandButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090447);
        activationButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090498);
        gameButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09049d);
        vtvButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0904af);

        // Every international and voucher button opens the same form. Only the category key set in
        // each case tells them apart.
        chinaButton.setOnClickListener(clickListener);
        malaysiaButton.setOnClickListener(clickListener);
        philippinesButton.setOnClickListener(clickListener);
        singaporeButton.setOnClickListener(clickListener);
        thailandButton.setOnClickListener(clickListener);
        activationButton.setOnClickListener(clickListener);
        gameButton.setOnClickListener(clickListener);
        vtvButton.setOnClickListener(clickListener);

        // These two voucher buttons are handled by the same international-form branch of the
        // listener as the country buttons, under their own category keys.
        shoppingVoucherButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f090499);
        entertainmentVoucherButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09049e);
        shoppingVoucherButton.setOnClickListener(clickListener);
        entertainmentVoucherButton.setOnClickListener(clickListener);

    }
    /**
     * Created as a field initializer, before onCreate runs. It reads context and appConfig
     * only when a click arrives, which works because onCreate assigns both before any listener is
     * attached.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Cases that end in return launch their screen themselves. Cases that end in break fall
        // through to the shared launch after the switch. An id with no case reaches default and
        // nothing is launched.
        @Override
        public void onClick(View view) {
            // Every case that breaks assigns intent, so the code after the switch never sees it
            // unassigned; default returns before that point.
            Intent intent;
            switch (view.getId()){

                case R.id.ApkProtector_dup_0x7f0901d1:
                    // grab
                    appConfig.setProductCategory("grab");
                    // This wallet form is opened with no-animation and clear-task flags and
                    // request code 0, and it never reaches the shared tail.
                    intent = new Intent(context, FormBeliSaldoGrab.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f09032a:
                    // ovo
                    appConfig.setProductCategory("ovo");
                    intent = new Intent(context, FormBeliOvo.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f0901d0:
                    // gopay
                    appConfig.setProductCategory("gopay");
                    // setFlags replaces any flags on the Intent, so this launch carries only
                    // single-top. It is started with startActivity, so no request code is
                    // attached.
                    Intent gopayIntent = new Intent(context, FormBeliSaldoGoPay.class);
                    gopayIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(gopayIntent);
                    return;

                case R.id.ApkProtector_dup_0x7f0904ad:
                    // voucher
                    appConfig.setProductCategory("voucher");
                    intent = new Intent(context, FormBeliVoucher.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f0901a2:
                    // e-toll
                    appConfig.setProductCategory("etoll");
                    intent = new Intent(context, FormBeliSaldoEtoll.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f09017d:
                    // digipos
                    appConfig.setProductCategory("digipos");
                    // No flags here: the shared tail after the switch adds no-animation and
                    // clear-top and starts the form with request code 0.
                    intent = new Intent(context, FormDigiposOutlet.class);
                    break;

                // This id and the three cases after it get no listener from onCreate. They are
                // reached only if some other view with the same id passes a click to this
                // listener.
                case R.id.ApkProtector_dup_0x7f090458:
                    intent = new Intent(context, FormTransferDeposit.class);
                    // Request code 99 is shared by this case and the next two, which separates
                    // these launches from the request code 0 product forms.
                    startActivityForResult(intent, 99);
                    return;

                case R.id.ApkProtector_dup_0x7f0902fe:
                    intent = new Intent(context, NomorFavorit.class);
                    startActivityForResult(intent, 99);
                    return;

                case R.id.ApkProtector_dup_0x7f090189:
                    // downline
                    intent = new Intent(context, ListDownline.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 99);
                    return;

                case R.id.ApkProtector_dup_0x7f09023d:
                    // transfer bank
                    appConfig.setProductCategory("trfbank");
                    intent = new Intent(context, FormTransferAntarBank.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f09039a:
                    intent = new Intent(context, GenerateQr.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 123);
                    return;

                case R.id.ApkProtector_dup_0x7f09023e:
                    intent = new Intent(context, DataLaporan.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f0901bd:
                    // Flash sale opens the same form as the data package button. The two differ
                    // only in the category key, flash_sale against paket_data.
                    appConfig.setProductCategory("flash_sale");
                    Intent flashSaleIntent = new Intent(context, FormBeliPaketData.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // context is this activity, so this is a plain start with no request code and
                    // no result is delivered back for this launch.
                    context.startActivity(flashSaleIntent);
                    return;

                case R.id.ApkProtector_dup_0x7f090366:
                    appConfig.setProductCategory("pulsa");
                    // The plain pulsa form breaks to the shared tail, unlike the data package and
                    // voucher forms below, which launch themselves with only no-animation.
                    intent = new Intent(context, FormBeliPulsa.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09032d:
                    appConfig.setProductCategory("paket_data");
                    intent = new Intent(context, FormBeliPaketData.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f0904ae:
                    // voucher game
                    appConfig.setProductCategory("voucher_game");
                    intent = new Intent(context, FormBeliVoucherGame.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f09044f:
                    // token PLN
                    appConfig.setProductCategory("token_pln");
                    intent = new Intent(context, FormBeliTokenPln.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 0);
                    return;

                case R.id.ApkProtector_dup_0x7f090407:
                    // pln postpaid
                    appConfig.setBillTitle("Bayar Tagihan Listrik");
                    appConfig.setProductCategory("pln");
                    // This form class is shared by every bill type. Reusing it for a new bill type
                    // only needs a new title and category key in its case.
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09040b:
                    // tagihan telepon
                    appConfig.setBillTitle("Bayar Tagihan Telepon");
                    appConfig.setProductCategory("telepon");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090111:
                    // cicilan
                    appConfig.setBillTitle("Bayar Cicilan");
                    appConfig.setProductCategory("finance");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f0900b6:
                    // BPJS
                    appConfig.setBillTitle("Bayar BPJS");
                    appConfig.setProductCategory("bpjs");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090464:
                    // TV
                    appConfig.setBillTitle("Bayar Televisi");
                    appConfig.setProductCategory("tv");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09033a:
                    // PDAM
                    appConfig.setBillTitle("Bayar PDAM");
                    appConfig.setProductCategory("pdam");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090339:
                    // PBB
                    appConfig.setBillTitle("Bayar PBB");
                    appConfig.setProductCategory("pbb");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09007b:
                    // INSURANCE
                    appConfig.setBillTitle("Bayar Asuransi");
                    appConfig.setProductCategory("asuransi");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09033e:
                    // PGN
                    appConfig.setBillTitle("Bayar PGN");
                    appConfig.setProductCategory("pgn");
                    intent = new Intent(context, FormTagihanPln.class);
                    break;

                // Every international and voucher case opens FormBeliPulsaInternational. The key
                // passed to setProductCategory is the only thing that tells them apart.
                case R.id.ApkProtector_dup_0x7f09010f:
                    // CHINA
                    appConfig.setProductCategory("china");
                    // Each country case stores its lowercase key, for example "china", and breaks,
                    // so the shared international form is started through the common tail.
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090295:
                    // MALAYSIA
                    appConfig.setProductCategory("malaysia");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09033f:
                    // PHILLIPINES
                    appConfig.setProductCategory("philippines");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f0903c4:
                    // SINGAPORE
                    appConfig.setProductCategory("singapore");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090447:
                    // THAILAND
                    appConfig.setProductCategory("thailand");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090498:
                    // AKTIVASI
                    appConfig.setProductCategory("aktivasi");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09049d:
                    // GAME
                    appConfig.setProductCategory("vgame");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09049e:
                    // HIBURAN
                    appConfig.setProductCategory("vhiburan");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f0904af:
                    // VTV
                    appConfig.setProductCategory("vtv");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090499:
                    // BELANJA
                    appConfig.setProductCategory("vbelanja");
                    intent = new Intent(context, FormBeliPulsaInternational.class);
                    break;

                // Ids not listed above come here, for example a clicked view that carries no id,
                // and the tap is ignored without touching appConfig.
                default:
                    return;
            }
            // Only cases that ended in break reach this point: the digipos, pulsa, bill,
            // international and voucher cases. They all share no-animation, clear-top and request
            // code 0.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Called from onCreate after setContentView, because it looks up the toolbar in the inflated
     * layout and installs it as the support action bar.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        // The custom navigation icon replaces the default up arrow on this toolbar; tapping it
        // goes to onSupportNavigateUp.
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed on the line above, which is why it can
        // be used here without a null check.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // The fixed title is set after setSupportActionBar, because installing the toolbar as the
        // action bar can overwrite its title with the activity label.
        ab.setTitle("Lainnya");
    }

    /**
     * Up navigation does not just finish this activity. It starts MainActivity with clear-top,
     * which removes the activities above an existing MainActivity in the task, and this screen
     * among them.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        // Returning true tells the framework the up action has been handled, so it does not run
        // its default up navigation as well.
        return true;
    }

    /**
     * Each button field is assigned in onCreate from the inflated layout and only has the shared
     * listener attached. The click handling itself works from view ids, not from these references.
     */
    private FloatingActionButton grabButton;
    private FloatingActionButton ovoButton;
    private FloatingActionButton gopayButton;
    private FloatingActionButton voucherButton;
    private FloatingActionButton etollButton;
    private FloatingActionButton digiposButton;
    private FloatingActionButton transferBankButton;
    private FloatingActionButton qrButton;
    private FloatingActionButton chinaButton;
    private FloatingActionButton malaysiaButton;
    private FloatingActionButton philippinesButton;
    private FloatingActionButton singaporeButton;
    private FloatingActionButton thailandButton;
    private FloatingActionButton activationButton;
    private FloatingActionButton gameButton;
    private FloatingActionButton vtvButton;

    private FloatingActionButton flashSaleButton;
    private FloatingActionButton pulsaButton;
    private FloatingActionButton dataPackageButton;
    private FloatingActionButton voucherGameButton;
    private FloatingActionButton tokenPlnButton;

    private FloatingActionButton plnBillButton;
    private FloatingActionButton phoneBillButton;
    private FloatingActionButton installmentButton;
    private FloatingActionButton bpjsButton;
    private FloatingActionButton televisionButton;
    private FloatingActionButton pdamButton;
    private FloatingActionButton pbbButton;
    private FloatingActionButton insuranceButton;
    private FloatingActionButton pgnButton;

    private FloatingActionButton shoppingVoucherButton;
    private FloatingActionButton entertainmentVoucherButton;

    @Override
    public void onResume(){
        super.onResume();
    }
}
