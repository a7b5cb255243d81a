/*
 * Shows a transaction report for a chosen date range and lets the user exchange a bonus balance.
 * onCreate seeds both ends of the range in AppConfig with today's date and starts
 * TransactionReportTask, which fills the eleven report TextViews; each date pick and each
 * pull-to-refresh stores the new state and starts another report task. Tapping the bonus label
 * opens a bottom sheet whose confirm button runs BonusExchangeTask. When the server answers
 * "sukses", the task posts a notification, recreates the activity so the report reloads, and shows
 * a success alert; for any other status it shows the server's message in an info alert.
 */
package cylenor.com.mdpayment.activity;

import app.task.TransactionReportTask;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import app.ui.AlertHelper;
import app.network.HttpClient;
import androidx.core.app.NotificationCompat;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import org.json.JSONObject;

/**
 * Transaction report screen. TransactionReportTask receives no dates. The start date goes into
 * setFromDate and the end date into setToDate, both as yyyy-MM-dd, before each task is started.
 */
public class DataLaporan extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvStartDate, tvEndDate, tvBonusLabel;
    private AppConfig session;
    private LinearLayout layoutStartDate, layoutEndDate;
    /**
     * Holds the currently open bonus sheet; the button handlers dismiss it through this field, and
     * its dismiss listener sets it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * All eleven views are passed to every TransactionReportTask, including tvPending, which
     * onCreate hides.
     */
    private TextView tvBalance, tvDeposit, tvTransfer, tvBonus, tvSales, tvPending, tvCount, tvCommission, tvPoint, tvBonusAmount, tvTotal;

    /**
     * The picker opens on today's date and cannot go past today; a pick stores the end date,
     * updates its label and reloads the report.
     */
    private void showEndDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                // Starts from the current time and overwrites only the year, month and day, so the
                // time of day stays at now; month is zero-based, the same convention
                // Calendar.MONTH uses, so it is set without adjustment.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                long time = c.getTimeInMillis();

                // The session receives the yyyy-MM-dd form, while the label receives
                // UiUtils.formatDate of the same instant.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = sdf.format(c.getTime());
                session.setToDate(formattedDate);

                tvEndDate.setText(UiUtils.formatDate(time));
                new TransactionReportTask(context, tvBalance, tvDeposit, tvTransfer, tvBonus, tvSales, tvPending, tvCount, tvCommission, tvPoint, tvBonusAmount, tvTotal).execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setThemeDark(false);
        dialog.setAccentColor(getResources().getColor(R.color.color_dialog));
        // Today is the latest selectable date, so neither end of the range can be set to a future
        // day.
        dialog.setMaxDate(calendar);
        dialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens on today's date rather than the start date already stored in the session.
     */
    private void showStartDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                long time = c.getTimeInMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = sdf.format(c.getTime());
                // Same flow as the end picker, but it writes the start date through setFromDate.
                session.setFromDate(formattedDate);

                tvStartDate.setText(UiUtils.formatDate(time));
                new TransactionReportTask(context, tvBalance, tvDeposit, tvTransfer, tvBonus, tvSales, tvPending, tvCount, tvCommission, tvPoint, tvBonusAmount, tvTotal).execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setThemeDark(false);
        dialog.setAccentColor(getResources().getColor(R.color.color_dialog));
        dialog.setMaxDate(calendar);
        dialog.show(getFragmentManager(), "Datepickerdialog");
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar_postpaid);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Laporan Transaksi");
        toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Tapping the notification opens MainInbox with CLEAR_TOP; FLAG_ONE_SHOT lets the
     * PendingIntent fire only once, and auto-cancel removes the notification when it is tapped.
     */
    private void showBonusNotification(String message) {
        Intent intent = new Intent(context, MainInbox.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle("Info Tukar Bonus")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setTicker(message)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts with id 0, so each new bonus notice replaces the previous one that used id 0.
        notificationManager.notify(0, notificationBuilder.build());
    }


    //BOTTOM SHEET
    private void showBonusSheet(String message) {
        View view = getLayoutInflater().inflate(R.layout.sheet_tukar_bonus, null);
        TextView tvMessage = view.findViewById(R.id.message);
        tvMessage.setText(message);

        // get bottom views
        View yesButton = view.findViewById(R.id.layoutUnlockProtected);
        View noButton = view.findViewById(R.id.layoutDeleteAccount);

        // Confirm starts the exchange, shows a toast and closes the sheet; the task's own dialog
        // then shows progress.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BonusExchangeTask(context).execute();
                Toast.makeText(getApplicationContext(), "Proses tukar bonus", Toast.LENGTH_SHORT).show();
                bottomSheet.dismiss();
            }
        });

        // The second button only shows a toast and closes the sheet.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Coming Soon...", Toast.LENGTH_SHORT).show();
                bottomSheet.dismiss();
            }
        });

        // The sheet is created after the listeners are attached to its views; the handlers read
        // the bottomSheet field when clicked, so they dismiss this sheet.
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(view);
        // On API 21 and above the sheet's window draws under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = bottomSheet.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheet.show();
        // The dismiss listener is attached after show; it clears the field however the sheet
        // closes.
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheet = null;
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Instead of finishing, this starts MainActivity with CLEAR_TOP, no animation and
        // issplash=true; CLEAR_TOP finishes the activities above MainActivity when it is already
        // in the task.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    @Override
    public void onRefresh() {
        try {
            new TransactionReportTask(context, tvBalance, tvDeposit, tvTransfer, tvBonus, tvSales, tvPending, tvCount, tvCommission, tvPoint, tvBonusAmount, tvTotal).execute();
            // As in the downline screen, the spinner stops right after the task is started, not
            // when the report arrives.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the three views registered in onCreate: the two date rows and
        // the bonus label.
        switch (v.getId()) {
            case R.id.layout_start_date:
                showStartDatePicker();
                break;
            case R.id.layout_end_date:
                showEndDatePicker();
                break;
            case R.id.tv_label_jumlah_saldo_bunga:
                // The sheet message is whatever the bonus amount view shows at tap time, i.e. the
                // last value a report task wrote there, or the layout's text before one has.
                showBonusSheet(tvBonusAmount.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_report);
        context = this;

        session = AppConfig.getInstance(this);

        setupToolbar();

        tvBalance = findViewById(R.id.tv_report_amount);
        tvDeposit = findViewById(R.id.tv_report_tarik_tunai);
        tvTransfer = findViewById(R.id.tv_report_transfer);
        tvBonus = findViewById(R.id.tv_report_beli_bonus);
        tvSales = findViewById(R.id.tv_report_komisi);
        tvPending = findViewById(R.id.tv_report_pending);
        // Hidden, but still passed to every report task.
        tvPending.setVisibility(View.GONE);
        tvCount = findViewById(R.id.tv_report_trx_count);
        tvCommission = findViewById(R.id.tv_report_laba_kotor);
        tvPoint = findViewById(R.id.tv_report_saldo_nik);
        tvBonusAmount = findViewById(R.id.tv_report_saldo_bunga);
        tvBonusLabel = findViewById(R.id.tv_label_jumlah_saldo_bunga);
        tvTotal = findViewById(R.id.tv_report_total);

        layoutEndDate = findViewById(R.id.layout_end_date);
        layoutStartDate = findViewById(R.id.layout_start_date);

        tvEndDate = findViewById(R.id.tv_end_date);
        tvStartDate = findViewById(R.id.tv_start_date);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        Calendar sCal = Calendar.getInstance();
        // Both labels start at today's date in "MMM dd yyyy" form; after a pick, the label is
        // formatted by UiUtils.formatDate.
        SimpleDateFormat sdf_date1 = new SimpleDateFormat("MMM dd yyyy");
        String dateString1 = sdf_date1.format(sCal.getTime());
        tvStartDate.setText(dateString1);

        Calendar eDate = Calendar.getInstance();
        SimpleDateFormat sdf_date2 = new SimpleDateFormat("MMM dd yyyy");
        String dateString2 = sdf_date2.format(eDate.getTime());
        tvEndDate.setText(dateString2);


        Calendar startCalendar = Calendar.getInstance();
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
        String formattedStartDate = SDF.format(startCalendar.getTime());
        // Both range ends are seeded with today before the first report task runs below, so the
        // initial report covers a single day.
        session.setFromDate(formattedStartDate);

        Calendar endCalendar = Calendar.getInstance();
        SimpleDateFormat ESDF = new SimpleDateFormat("yyyy-MM-dd");
        String formattedEndDate = ESDF.format(endCalendar.getTime());
        session.setToDate(formattedEndDate);

        layoutStartDate.setOnClickListener(this);
        layoutEndDate.setOnClickListener(this);
        tvBonusLabel.setOnClickListener(this);

        // The first report load, using the dates just stored in the session.
        new TransactionReportTask(context, tvBalance, tvDeposit, tvTransfer, tvBonus, tvSales, tvPending, tvCount, tvCommission, tvPoint, tvBonusAmount, tvTotal).execute();

    }
    /**
     * Non-static inner class: it calls the activity's getIntent, showBonusNotification and
     * recreate.
     */
    public class BonusExchangeTask extends AsyncTask<Void, Void, String> {

        private final String logTag = "TransferDeposit";
        private String response = "";
        private ProgressDialog progressDialog;
        private Context context;

        public BonusExchangeTask(Context context) {
            PrefsHelper.getInstance();
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            // Cancelable, so Back can close the dialog; this does not stop the task.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... Void) {
            AppConfig.getInstance(context);
            // The endpoint is the stored base URL followed by the path held in the uri_bonus
            // string resource.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.uri_bonus);

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            getIntent().getExtras();

            nameValuePairs.put("username", PrefsHelper.getLoginUsername(context));
            nameValuePairs.put("idagen", PrefsHelper.getIdAgen(context));
            nameValuePairs.put("password", PrefsHelper.getLoginPassword(context));
            nameValuePairs.put("merchant", PrefsHelper.getMerchant(context));
            nameValuePairs.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // The fixed action value sent along with the login fields and licence key.
            nameValuePairs.put("act", "post");

            // Log the request without the password and licence key
            HashMap<String, String> logPairs = new HashMap<String, String>(nameValuePairs);
            logPairs.remove("password");
            logPairs.remove("lisensikey");
            Log.d(logTag, logPairs.toString());

            try {
                // Any exception is caught and logged, leaving response as "", which then fails to
                // parse in onPostExecute.
                response = new HttpClient().post(url, nameValuePairs);
                Log.d("response", response);


            } catch (Exception e) {
                e.printStackTrace();
                e.getStackTrace();
            }

            // onPostExecute reads the response field rather than this return value; both hold the
            // same string.
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            try {
                String response = this.response;

                // Expects a JSON object with "status" and "keterangan"; a missing key or
                // unparsable text throws and lands in the catch below.
                JSONObject jsonobject = new JSONObject(response);
                String status = jsonobject.getString("status");
                String keterangan = jsonobject.getString("keterangan");

                // Only the exact status "sukses" counts as success; any other value takes the info
                // branch.
                if (status.equals("sukses")) {
                    progressDialog.dismiss();
                    showBonusNotification(keterangan);
                    // recreate runs onCreate again, which resets both dates to today and reloads
                    // the report with the new balances.
                    recreate();
                    new AlertHelper(context).showSuccess("Tukar Bonus Berhasil", keterangan);
                } else {
                    progressDialog.dismiss();

                    // Any status other than "sukses" shows the server's keterangan text in an info
                    // alert.
                    new AlertHelper(context).showInfo("INFO", keterangan);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
