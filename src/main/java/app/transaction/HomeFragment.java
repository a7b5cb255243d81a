/*
 * Builds and runs a home screen: it inflates the layout, wires the menu buttons, and fills a
 * banner carousel, an image slider, a promo strip and a news list. Most menu taps go through one
 * shared click listener. For purchase and bill items it first writes a product category, and
 * sometimes a bill title, into AppConfig, then starts the matching screen without a transition
 * animation. A balance refresh through CheckBalanceTask starts on each resume, on
 * swipe-to-refresh, on one menu item and on two kinds of broadcast received between onResume and
 * onStop. onCreateView must run first, because it sets context, sessionManager, baseUrl and every
 * view field that the other methods use. A Timer created there scrolls the promo strip until
 * onDestroyView cancels it.
 */
package app.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;

import app.ui.AlertHelper;
import app.data.PackageItem;
import app.indicator.PageIndicatorHelper;
import app.listener.RecyclerItemClickListener;
import app.model.ItemData;
import app.model.PackageAdapter;
import app.network.NetworkChecker;
import app.repository.PromoRepository;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import app.task.CheckBalanceTask;
import app.util.AppConfig;
import app.util.PrefsHelper;

import cylenor.com.mdpayment.activity.DataLaporan;
import cylenor.com.mdpayment.activity.FormBeliOvo;
import cylenor.com.mdpayment.activity.FormBeliPaketData;
import cylenor.com.mdpayment.activity.FormBeliPaketDataOmni;
import cylenor.com.mdpayment.activity.FormBeliPulsa;
import cylenor.com.mdpayment.activity.FormBeliPulsaInternational;
import cylenor.com.mdpayment.activity.FormBeliSaldoEtoll;
import cylenor.com.mdpayment.activity.FormBeliSaldoGoPay;
import cylenor.com.mdpayment.activity.FormBeliSaldoGrab;
import cylenor.com.mdpayment.activity.FormBeliTokenPln;
import cylenor.com.mdpayment.activity.FormBeliVoucher;
import cylenor.com.mdpayment.activity.FormBeliVoucherGame;
import cylenor.com.mdpayment.activity.FormTagihanPln;
import cylenor.com.mdpayment.activity.FormTransferAntarBank;
import cylenor.com.mdpayment.activity.FormTransferDeposit;
import cylenor.com.mdpayment.activity.Lainnya;
import cylenor.com.mdpayment.activity.ListDownline;
import cylenor.com.mdpayment.activity.MainHistory;
import cylenor.com.mdpayment.activity.NomorFavorit;
import cylenor.com.mdpayment.activity.TopupDeposit;
import cylenor.com.mdpayment.activity.WebNews;
import cylenor.com.pulsajepara.R;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import customfonts.MyTextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

import org.fabiomsr.moneytextview.MoneyTextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Acts as its own click listener for slider slides, its own page-change listener for the slider,
 * and its own refresh listener for the swipe layout. The slide and page callbacks below are empty
 * and exist only to satisfy those interfaces.
 */
public class HomeFragment extends BaseFragment
        implements BaseSliderView.OnSliderClickListener,
        com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds five entries, and its length sets the carousel page count in onCreateView. The banner
     * listener uses entries 0 and 1 as the loading and error images. All five refer to the same
     * drawable.
     */
    int[] placeholderImages = {
            cylenor.com.pulsajepara.R.drawable.ApkProtector_dup_0x7f080306,
            cylenor.com.pulsajepara.R.drawable.ApkProtector_dup_0x7f080306,
            cylenor.com.pulsajepara.R.drawable.ApkProtector_dup_0x7f080306,
            cylenor.com.pulsajepara.R.drawable.ApkProtector_dup_0x7f080306,
            cylenor.com.pulsajepara.R.drawable.ApkProtector_dup_0x7f080306
    };
    /**
     * Filled from PrefsHelper.getVpnUrl in onCreateView, before the carousel listener is attached.
     * Banner URLs are built by plain concatenation onto it, so any separator between it and
     * "banner/" must already be part of this value.
     */
    String baseUrl;
    public TextView infoText, marqueeText;
    private MoneyTextView balanceView, depositView;
    /**
     * The first back press sets this flag. onBackAction leaves the app only when it is already
     * set.
     */
    boolean backPressed = false;
    private MyTextView balanceText;
    private MyTextView pointsText;
    private MyTextView commissionText;
    /**
     * Obtained from AppConfig.getInstance in onCreateView. The click handlers use it to store the
     * product category and bill title that the next screen is opened with.
     */
    private AppConfig sessionManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned inside the AppConfig.getInstance call in onCreateView. Until that runs it is null,
     * so onResume, onStop and every click handler depend on onCreateView having run.
     */
    private Context context;
    private RecyclerView newsRecycler;
    /**
     * This same list object is handed to NewsLoadTask and read by position in the news item-click
     * handler. Reassigning the field would split the two apart.
     */
    private List<ItemData> newsItems = new ArrayList<>();
    private FloatingActionButton grabButton,
            ovoButton,
            gopayButton,
            etollButton,
            transferBankButton,
            otherButton,
            chinaButton,
            malaysiaButton,
            philippinesButton,
            singaporeButton,
            thailandButton,
            voucherButton,
            phoneBillButton,
            installmentButton,
            bpjsButton,
            televisionBillButton,
            waterBillButton,
            tokenPlnButton, pulsaButton,
            dataPackageButton, voucherGameButton;
    private FancyButton topupButton;
    LinearLayoutManager promoLayoutManager;
    PackageAdapter promoAdapter;
    /**
     * Created in onCreateView and cancelled in onDestroyView. It stays null if onCreateView fails
     * before the promo setup is reached.
     */
    private Timer promoTimer;

    /**
     * Registered in onResume and unregistered in onStop, so broadcasts are handled only while the
     * fragment is between those calls. The whole update code arrives in the "message" extra.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first character of the message tells which update was pushed
            String status = intent.getExtras()
                    .getString(
                            "message").charAt(
                    0) + "";
            // For a message "p42", status is "p" and msg is "42". An empty message makes charAt(0)
            // throw. A missing extras bundle or a missing "message" string throws a
            // NullPointerException. Neither case is inside a try, so either one escapes onReceive.
            String msg = intent.getExtras().getString("message")
                    .substring(1);

            // status always holds exactly one character, so contains("p") matches only when the
            // message starts with 'p'.
            if (status.contains("p")) {

                try {
                    // The task receives the fragment's context and the seven balance and text
                    // views. Only construction and the start are inside the try, so a failure
                    // there is printed and the broadcast is otherwise ignored.
                    new CheckBalanceTask(
                            context,
                            balanceText, pointsText, commissionText, balanceView, depositView, marqueeText, infoText)
                            .execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            // A message starting with 'j' starts the same balance refresh as one starting with
            // 'p'. Any other first character does nothing.
            if (status.contains("j")) {

                try {
                    new CheckBalanceTask(
                            context,
                            balanceText, pointsText, commissionText, balanceView, depositView, marqueeText, infoText)
                            .execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };

    ImageView
            downlineIcon,
            reportIcon,
            favoriteNumberIcon,
            historyIcon,
            transferDepositIcon,
            dataOmniButton;
    /**
     * Cases that end in break fall through to the shared tail after the switch, which adds
     * NO_ANIMATION, starts the screen with request code 0 and cancels the transition. Cases that
     * return start their own screen, or do no navigation at all. An id the switch does not list
     * returns without starting anything.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {

                // This is the id that onCreateView gives historyIcon. The history screen goes
                // through the shared tail.
                case R.id.ApkProtector_dup_0x7f0901e2:
                    intent = new Intent(context, MainHistory.class);

                    break;
                // Handles its own start with request code 99 and with CLEAR_TOP, so an existing
                // copy of this screen in the task is brought forward instead of stacking another.
                case R.id.ApkProtector_dup_0x7f090189:
                    intent = new Intent(context, ListDownline.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 99);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                case R.id.ApkProtector_dup_0x7f09023e:
                    intent = new Intent(context, DataLaporan.class);

                    break;

                // Starts with request code 99. Unlike the shared tail, it adds no NO_ANIMATION
                // flag and does not override the pending transition.
                case R.id.ApkProtector_dup_0x7f0902fe:
                    intent = new Intent(context, NomorFavorit.class);

                    startActivityForResult(intent, 99);

                    return;

                case R.id.ApkProtector_dup_0x7f09023d:
                    intent = new Intent(context, Lainnya.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 99);
                    getActivity().overridePendingTransition(
                            0, 0);
                    return;
                // This id is the one bound to newsLayout in onCreateView. A tap there refreshes
                // the balances in place and opens no screen.
                case R.id.ApkProtector_dup_0x7f090374:
                    try {
                        new CheckBalanceTask(
                                context,
                                balanceText, pointsText, commissionText, balanceView, depositView, marqueeText, infoText)
                                .execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;


                // Like the favorite-number case, it uses request code 99 with the default window
                // transition.
                case R.id.ApkProtector_dup_0x7f090458:
                    intent = new Intent(context, FormTransferDeposit.class);
                    startActivityForResult(intent, 99);

                    return;

                case R.id.ApkProtector_dup_0x7f0901d1:
                    // Each purchase case stores its key through setProductCategory before building
                    // the intent, so the value is written before the next screen starts.
                    sessionManager.setProductCategory("grab");
                    intent = new Intent(getContext(), FormBeliSaldoGrab.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    break;

                case R.id.ApkProtector_dup_0x7f0901d0:
                    // setFlags replaces all earlier flags on the intent. Because of the return,
                    // this case is the only purchase that uses startActivity without a result,
                    // without NO_ANIMATION and without overridePendingTransition.
                    sessionManager.setProductCategory("gopay");
                    Intent intentGopay = new Intent(getContext(), FormBeliSaldoGoPay.class);
                    intentGopay.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentGopay);
                    return;

                case R.id.ApkProtector_dup_0x7f09032a:
                    sessionManager.setProductCategory("ovo");
                    intent = new Intent(getContext(), FormBeliOvo.class);
                    break;

                case R.id.ApkProtector_dup_0x7f0904ad:
                    sessionManager.setProductCategory("voucher");
                    intent = new Intent(getContext(), FormBeliVoucher.class);
                    break;

                case R.id.ApkProtector_dup_0x7f0901a2:
                    sessionManager.setProductCategory("etoll");
                    intent = new Intent(getContext(), FormBeliSaldoEtoll.class);
                    break;

                case R.id.ApkProtector_dup_0x7f090461:
                    sessionManager.setProductCategory("trfbank");
                    intent = new Intent(getContext(), FormTransferAntarBank.class);
                    break;
                case R.id.ApkProtector_dup_0x7f090366:
                    // CLEAR_TOP is added here, and the shared tail adds NO_ANIMATION after break,
                    // so this intent carries both flags.
                    sessionManager.setProductCategory("pulsa");
                    intent = new Intent(getContext(), FormBeliPulsa.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case R.id.ApkProtector_dup_0x7f09032d:
                    sessionManager.setProductCategory("paket_data");
                    intent = new Intent(getContext(), FormBeliPaketData.class);
                    break;
                case R.id.ApkProtector_dup_0x7f0904ae:
                    sessionManager.setProductCategory("voucher_game");
                    intent = new Intent(getContext(), FormBeliVoucherGame.class);
                    break;

                case R.id.ApkProtector_dup_0x7f09044f:
                    sessionManager.setProductCategory("token_pln");
                    intent = new Intent(getContext(), FormBeliTokenPln.class);
                    break;
                // The five international cases open the same FormBeliPulsaInternational screen.
                // Only the key passed to setProductCategory differs.
                case R.id.ApkProtector_dup_0x7f09010f:
                    sessionManager.setProductCategory("china");
                    intent = new Intent(getContext(), FormBeliPulsaInternational.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                case R.id.ApkProtector_dup_0x7f090295:
                    sessionManager.setProductCategory("malaysia");
                    intent = new Intent(getContext(), FormBeliPulsaInternational.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                case R.id.ApkProtector_dup_0x7f09033f:
                    sessionManager.setProductCategory("philippines");
                    intent = new Intent(getContext(), FormBeliPulsaInternational.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                case R.id.ApkProtector_dup_0x7f0903c4:
                    sessionManager.setProductCategory("singapore");
                    intent = new Intent(getContext(), FormBeliPulsaInternational.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                case R.id.ApkProtector_dup_0x7f090447:
                    sessionManager.setProductCategory("thailand");
                    intent = new Intent(getContext(), FormBeliPulsaInternational.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(
                            0, 0);

                    return;

                // Each of the five bill cases writes a bill title and then a category, and all of
                // them open FormTagihanPln with CLEAR_TOP. That form can only tell them apart
                // through those two stored values.
                case R.id.ApkProtector_dup_0x7f09040b:
                    sessionManager.setBillTitle("Bayar Tagihan Telepon");
                    sessionManager.setProductCategory("telepon");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;
                case R.id.ApkProtector_dup_0x7f090111:
                    sessionManager.setBillTitle("Bayar Cicilan");
                    sessionManager.setProductCategory("finance");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;

                case R.id.ApkProtector_dup_0x7f0900b6:
                    sessionManager.setBillTitle("Bayar BPJS");
                    sessionManager.setProductCategory("bpjs");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;

                case R.id.ApkProtector_dup_0x7f090464:
                    sessionManager.setBillTitle("Bayar Televisi");
                    sessionManager.setProductCategory("tv");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;

                case R.id.ApkProtector_dup_0x7f09033a:
                    sessionManager.setBillTitle("Bayar PDAM");
                    sessionManager.setProductCategory("pdam");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;

                // Top-up is the only purchase-style case that sets no product category. It opens
                // TopupDeposit through the shared tail.
                case R.id.ApkProtector_dup_0x7f0900d3:

                    intent = new Intent(getContext(), TopupDeposit.class);

                    break;

                default:
                    return;
            }

            // Reached only by the cases that break. At this point intent is always assigned,
            // because the default case and all other paths return first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivityForResult(intent, 0);

            // Passing 0 for both animations cancels the window transition, so the new screen
            // appears at once, matching the NO_ANIMATION flag.
            getActivity().overridePendingTransition(
                    0, 0);
        }
    };

    SliderLayout slider;
    CarouselView carousel;
    LinearLayout newsLayout;
    /**
     * The carousel asks for one position at a time. Each call rebuilds the five URLs from baseUrl
     * and loads the one at that position with Picasso.
     */
    final ImageListener bannerImageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {

            // Position 0 maps to banner_1.png and position 4 to banner_5.png. The carousel page
            // count is placeholderImages.length, which is 5, so positions stay within 0 to 4. A
            // larger page count would index past the end of this array.
            String imageUrls[] = {
                                            baseUrl+"banner/banner_1.png",
                                            baseUrl+"banner/banner_2.png",
                                            baseUrl+"banner/banner_3.png",
                                            baseUrl+"banner/banner_4.png",
                                            baseUrl+"banner/banner_5.png",


            };

            // fit() waits until the ImageView has been measured and then resizes the image to its
            // bounds, and centerCrop() fills those bounds by cropping the overflow. Picasso
            // requires fit() or a resize before centerCrop().
            Picasso.with(getContext()).load(imageUrls[position])
                    .placeholder(placeholderImages[0])
                    .error(placeholderImages[1])
                    .fit()
                    .centerCrop().into(imageView);
        }
    };

    /**
     * Takes no arguments and returns a new instance that has no arguments bundle.
     */
    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    /**
     * Runs after onCreateView on each return to the foreground. It uses the context and views that
     * onCreateView stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            // From Android 13 the receiver is registered for this app's own broadcasts only;
            // Android 14 refuses a registration that says neither.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The action string here must match the one the sender broadcasts with, or
                // onReceive never runs.
                context.registerReceiver(
                        messageReceiver, new IntentFilter("cylenor.com.hebatpay.DISPLAY_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(
                        messageReceiver, new IntentFilter("cylenor.com.hebatpay.DISPLAY_MESSAGE"));
            }

            // Balances are refreshed on every resume, so values changed on another screen show up
            // when the user comes back here.
            new CheckBalanceTask(
                    context,
                    balanceText, pointsText, commissionText, balanceView, depositView, marqueeText, infoText)
                    .execute();
            // Restarts the slider's automatic paging, which may have stopped while the fragment
            // was away. If registration or the balance task throws first, this line is skipped.
            slider.startAutoCycle();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a two-press pattern. The first press shows a toast and sets the flag, and a press while
     * the flag is set launches the launcher home screen.
     */
    @Override
    protected void onBackAction() {

        try{
            if (backPressed) {
                // ACTION_MAIN with CATEGORY_HOME opens the device home screen. The app is moved to
                // the background and no activity is finished.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                return;
            }
            backPressed = true;
            Toast.makeText(context, "Klik sekali lagi untuk keluar.", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }




    @Override
    public void onSliderClick(BaseSliderView slider) {


    }



    /**
     * Called by the SwipeRefreshLayout, which this fragment registers as its listener in
     * onCreateView.
     */
    @Override
    public void onRefresh() {

        try{
            new CheckBalanceTask(
                    context,
                    balanceText, pointsText, commissionText, balanceView, depositView, marqueeText, infoText)
                    .execute();

            // setRefreshing(false) runs right after execute() returns. The spinner is cleared at
            // that point and does not wait for new balances to arrive.
            refreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Almost all setup sits in one try block. An exception at any step prints its stack trace and
     * skips every later step, but the partly wired view is still returned.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root element
        // are not applied.
        View view =
                inflater.inflate(
                        R.layout.ApkProtector_dup_0x7f0c0089, null);

        try{
            // The assignment inside the argument sets the context field to the host activity, and
            // AppConfig receives that same object.
            sessionManager = AppConfig.getInstance(context = getActivity());

            NetworkChecker networkReceiver = new NetworkChecker(context);
            carousel = (CarouselView) view.findViewById(R.id.ApkProtector_dup_0x7f0900f1);
            // baseUrl is read once here. The banner listener later builds every carousel URL from
            // this stored copy.
            baseUrl = PrefsHelper.getVpnUrl(context);

            marqueeText = (TextView) view.findViewById(R.id.ApkProtector_dup_0x7f090220);
            // This id comes from the carousel library's R class, not from the app's own resources.
            infoText = (TextView) view.findViewById(com.synnapps.carouselview.R.id.info);
            // A TextView marquee scrolls only while the view is selected. Single-line mode keeps
            // the text on one line so it can scroll.
            marqueeText.setSelected(true);
            marqueeText.setSingleLine(true);

            balanceView = (MoneyTextView) view.findViewById(R.id.ApkProtector_dup_0x7f090391);
            depositView = (MoneyTextView) view.findViewById(R.id.ApkProtector_dup_0x7f09034f);


            favoriteNumberIcon = (ImageView)view.findViewById(R.id.ApkProtector_dup_0x7f0902fe);
            favoriteNumberIcon.setOnClickListener(menuClickListener);

            reportIcon = (ImageView)view.findViewById(R.id.ApkProtector_dup_0x7f09023e);
            reportIcon.setOnClickListener(menuClickListener);

            downlineIcon = (ImageView)view.findViewById(R.id.ApkProtector_dup_0x7f090189);
            downlineIcon.setOnClickListener(menuClickListener);

            otherButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09023d);
            otherButton.setOnClickListener(menuClickListener);


            historyIcon = (ImageView)view.findViewById(R.id.ApkProtector_dup_0x7f0901e2);
            historyIcon.setOnClickListener(menuClickListener);

            transferDepositIcon = (ImageView) view.findViewById(R.id.ApkProtector_dup_0x7f090458);
            transferDepositIcon.setOnClickListener(menuClickListener);

            grabButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0901d1);
            grabButton.setOnClickListener(menuClickListener);

            ovoButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09032a);
            ovoButton.setOnClickListener(menuClickListener);

            gopayButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0901d0);

            gopayButton.setOnClickListener(menuClickListener);

            voucherButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0904ad);
            voucherButton.setOnClickListener(menuClickListener);

            etollButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0901a2);
            etollButton.setOnClickListener(menuClickListener);

            transferBankButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090461);
            transferBankButton.setOnClickListener(menuClickListener);

            // The listeners for pulsaButton, dataPackageButton and voucherGameButton are attached
            // further down, after dataOmniButton. An exception before that point leaves these
            // three buttons without a click listener.
            pulsaButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090366);

            dataPackageButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09032d);

            tokenPlnButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09044f);
            tokenPlnButton.setOnClickListener(menuClickListener);

            voucherGameButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0904ae);

            chinaButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09010f);

            chinaButton.setOnClickListener(menuClickListener);

            malaysiaButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090295);
            malaysiaButton.setOnClickListener(menuClickListener);

            philippinesButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09033f);
            philippinesButton.setOnClickListener(menuClickListener);

            singaporeButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0903c4);
            singaporeButton.setOnClickListener(menuClickListener);

            thailandButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090447);
            thailandButton.setOnClickListener(menuClickListener);

            phoneBillButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09040b);
            phoneBillButton.setOnClickListener(menuClickListener);

            installmentButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090111);
            installmentButton.setOnClickListener(menuClickListener);

            bpjsButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f0900b6);
            bpjsButton.setOnClickListener(menuClickListener);

            televisionBillButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f090464);
            televisionBillButton.setOnClickListener(menuClickListener);

            waterBillButton = (FloatingActionButton) view.findViewById(R.id.ApkProtector_dup_0x7f09033a);
            waterBillButton.setOnClickListener(menuClickListener);

            topupButton = (FancyButton) view.findViewById(R.id.ApkProtector_dup_0x7f0900d3);
            topupButton.setOnClickListener(menuClickListener);

            dataOmniButton = (ImageView) view.findViewById(R.id.ApkProtector_dup_0x7f09031f);
            // Stores the same "paket_data" category as the data-package menu item, but opens a
            // different form. It starts the screen itself, the same way the shared tail does.
            dataOmniButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                     sessionManager.setProductCategory("paket_data");
                     Intent intent = new Intent(getContext(), FormBeliPaketDataOmni.class);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                     startActivityForResult(intent, 0);
                     getActivity().overridePendingTransition(
                             0, 0);
                 }

            });

            networkReceiver = new NetworkChecker(context);


            pulsaButton.setOnClickListener(menuClickListener);
            dataPackageButton.setOnClickListener(menuClickListener);
            voucherGameButton.setOnClickListener(menuClickListener);


            newsRecycler =
                    (RecyclerView) view.findViewById(R.id.ApkProtector_dup_0x7f090371);

            refreshLayout =
                    (SwipeRefreshLayout)
                            view.findViewById(R.id.ApkProtector_dup_0x7f0903f4);
            refreshLayout.setOnRefreshListener(this);

            // newsLayout shares the shared listener's balance-refresh case, so tapping this layout
            // reloads the balances.
            newsLayout = (LinearLayout) view.findViewById(R.id.ApkProtector_dup_0x7f090374);
            newsLayout.setOnClickListener(menuClickListener);

            slider =
                    (SliderLayout)
                            view.findViewById(R.id.ApkProtector_dup_0x7f0903c9);

            // Each entry maps a label to a slide image URL made of the base URL, the merchant
            // value and a slide number. A HashMap does not keep insertion order, so the loop below
            // adds slides in hash order rather than numbering order.
            HashMap<String, String> urlMaps = new HashMap<>();
            urlMaps.put(
                    "Hannibal",
                    PrefsHelper.getVpnUrl(context)+"/slide/" + PrefsHelper.getMerchant(context) + "_slide_1.png");
            urlMaps.put(
                    "Big Bang Theory",
                    PrefsHelper.getVpnUrl(context)+"/slide/" + PrefsHelper.getMerchant(context) + "_slide_2.png");
            urlMaps.put(
                    "House of Cards",
                    PrefsHelper.getVpnUrl(context)+"/slide/" + PrefsHelper.getMerchant(context) + "_slide_3.png");
            urlMaps.put(
                    "Game of Thrones",
                    PrefsHelper.getVpnUrl(context)+"/slide/" + PrefsHelper.getMerchant(context) + "_slide_4.png");
            urlMaps.put(
                    "Game of Thrones",
                    PrefsHelper.getVpnUrl(context)+"/slide/" + PrefsHelper.getMerchant(context) + "_slide_5.png");

            for (String name : urlMaps.keySet()) {
                // Every slide gets the description "1" and a bundle with image_number set to 1,
                // whatever its position. The map key is used only to look up the URL.
                BaseSliderView textSliderView = new TextSliderView(getContext());
                textSliderView
                        .description(String.valueOf(1))
                        .image(urlMaps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putInt("image_number", 1);

                slider.addSlider(textSliderView);
            }
            // The accordion page transformer, the bottom-center indicator, the description
            // animation and this listener must all be set before auto-cycling starts.
            // setDuration(4000) leaves 4000 ms between automatic page changes.
            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(4000);
            slider.addOnPageChangeListener(this);

            slider.startAutoCycle();

            // The page count decides how many times, and with which positions, bannerImageListener
            // will be asked for an image.
            carousel.setPageCount(placeholderImages.length);

            // set ImageListener, for this class do the job
            carousel.setImageListener(bannerImageListener);

            ProgressBar progress = (ProgressBar) view.findViewById(R.id.ApkProtector_dup_0x7f090364);
            // SRC_IN keeps the drawable's shape and replaces its colors with the app color, which
            // tints the progress bar.
            progress.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.ApkProtector_dup_0x7f060072), PorterDuff.Mode.SRC_IN);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ApkProtector_dup_0x7f090370);

            // A horizontal manager with reverseLayout false shows promo items left to right. The
            // timer task below reads its visible positions.
            promoLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(promoLayoutManager);

            // subList(0,3) keeps the first three items and throws IndexOutOfBoundsException if
            // fewer than three are loaded. In that case the outer catch skips the promo timer, the
            // indicator and the news list setup.
            List<PackageItem> list = PromoRepository.loadItems(context).subList(0,3);
            promoAdapter = new PackageAdapter(context, list, R.layout.ApkProtector_dup_0x7f0c0099);
            recyclerView.setAdapter(promoAdapter);
            // Clearing the fling listener removes any snap helper that was set before
            // PageIndicatorHelper is attached below.
            recyclerView.setOnFlingListener(null);
            // Advance the promo list every 7 seconds, wrapping back to the first item. The timer
            // stops in onDestroyView and a new one starts with the next view.
            promoTimer = new Timer();
            // The first run happens at once (delay 0), then every 7000 ms. The Timer's own thread
            // posts each step to the main thread, which reads and scrolls the list. With three
            // items the last index is 2. Values below 2 step forward by one, and 2 or more sends
            // the list back to position 0.
            promoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(promoLayoutManager.findLastCompletelyVisibleItemPosition() < promoAdapter.getItemCount()-1){
                                promoLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), promoLayoutManager.findLastCompletelyVisibleItemPosition()+1);
                            }else if(promoLayoutManager.findLastCompletelyVisibleItemPosition() >= promoAdapter.getItemCount()-1) {
                                promoLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                            }
                        }
                    });
                }
            },0,7000);

            // The maximum is the promo item count, which is 3, and progress starts at 1. The bar
            // therefore shows one third while the first item is in view.
            progress.setMax(list.size());
            progress.setProgress(1);

            PageIndicatorHelper pageIndicatorHelper = new PageIndicatorHelper();
            pageIndicatorHelper.attachToRecyclerView(recyclerView);
            pageIndicatorHelper.setOnPageChangeCallback(new PageIndicatorHelper.OnPageChangeCallback() {
                @Override
                public void onPageChanged(View v, int position) {
                    // The callback position is zero-based, so one is added. Page 0 shows 1 of 3,
                    // and page 2 shows 3 of 3, a full bar.
                    progress.setProgress(position + 1);
                }
            });

            // A tap is resolved to a position by RecyclerItemClickListener, and that position is
            // then looked up in newsItems. A position beyond the list's size makes get throw
            // inside the click handler.
            newsRecycler.addOnItemTouchListener(
                    new RecyclerItemClickListener(
                            context,
                            recyclerView,
                            new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                    ItemData news = newsItems.get(position);
                                    Intent intent = new Intent(context, WebNews.class);
                                    // Appending "" turns a null id or name into the text "null"
                                    // rather than a null extra.
                                    intent.putExtra("id", news.getId() + "");

                                    intent.putExtra("title", news.getName() + "");

                                    // The URL is built from the base URL and the item id. It
                                    // reaches the user only through the alert below, while WebNews
                                    // receives just the id and the title extras.
                                    String url =
                                            PrefsHelper.getVpnUrl(context) + "news-cms/single.php?id="
                                                    + news.getId();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);


                                    startActivityForResult(intent, 0);

                                    getActivity().overridePendingTransition(
                                            0, 0);

                                    // The alert is shown on this fragment's context right after
                                    // the new screen has been started.
                                    AlertHelper alert = new AlertHelper(context);
                                    alert.show("Link:".concat(url));

                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                }
                            }));

            // The news list starts loading only after all other setup has succeeded, and it shares
            // newsItems with the click handler above.
            new NewsLoadTask(context, newsRecycler, newsItems).execute();
        }catch (Exception e){
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer is null when onCreateView failed before creating it. Cancelling it stops
        // future runs, so no scroll step is posted to a recycler view that belongs to a destroyed
        // view.
        if (promoTimer != null) {
            promoTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
     * registered, for example when onStop comes without an earlier onResume. The empty catch
     * absorbs that so super.onStop() is still reached.
     */
    @Override
    public void onStop() {
        try{
            context.unregisterReceiver(messageReceiver);
        }catch(Exception ignore){

        }

        super.onStop();
    }

}
