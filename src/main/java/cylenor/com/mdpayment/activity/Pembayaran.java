/*
 * Shows the details of a pending transfer and counts down the time left to pay. On creation it
 * starts PaymentStatusTask to fill the amount, account and status views. It also starts
 * BitmapLoadTask to fetch a logo named after the payment method stored in AppConfig. Entering
 * minutes in the expiry field starts a CountDownTimer that updates a text and a progress bar each
 * second. When the timer runs out, the user is sent back to the Detail screen with a notice. The
 * confirm button asks before ConfirmTransferTask runs, and the copy buttons put the account number
 * or the bare total on the clipboard.
 */
package cylenor.com.mdpayment.activity;

import app.task.ConfirmTransferTask;
import app.task.PaymentStatusTask;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cylenor.com.pulsajepara.R;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.listener.DelayedTextWatcher;

public class Pembayaran extends AppCompatActivity implements View.OnClickListener {

    private AppConfig dataManager;
    private Context context;
    public ImageView qrImage;
    private Bitmap logoBitmap;
    private TextView totalAmountText, bankNameText, amountLabelText, ownerNameText, statusText, accountNumberText, totalLabelText, hoursText;

    private FancyButton copyAccountButton, copyTotalButton, confirmButton;
    private EditText minutesInput;
    private int minutes = 0;

    // initially 0, set via textfield
    private long durationMillis = 0;

    private Pembayaran.TimerState timerState = Pembayaran.TimerState.STOPPED;
    private TextView timerText;
    private ProgressBar timerProgress;
    /**
     * Null until the first countdown starts; startCountdown and onDestroy check for that before
     * cancelling.
     */
    private CountDownTimer countDownTimer;

    private enum TimerState {
        STARTED,
        STOPPED
    }

    /**
     * Splits milliseconds into whole hours, leftover minutes and leftover seconds. E.g. 3725000
     * gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, formatted "01:02:05".
     */
    private String formatCountdown(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.cylenor_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Data Pembayaran");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        timerProgress = (ProgressBar) findViewById(R.id.progresstime);
        timerText = (TextView) findViewById(R.id.tvtimer);
    }

    private void updateProgress() {
        // The scale is whole seconds, e.g. a 300000 ms duration sets both max and progress to 300,
        // showing the bar full.
        timerProgress.setMax((int) (durationMillis / 1000));
        timerProgress.setProgress((int) (durationMillis / 1000));
    }

    private void cancelTimer() {
        countDownTimer.cancel();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation does not just finish. It brings up Detail, clearing the activities above
        // it in the task, with no animation and the extra activity set to true.
        startActivity(new Intent(context, Detail.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
        return true;
    }

    @Override
    public void onClick(View v) {
        // Confirming asks a yes/no question first. Only YA starts ConfirmTransferTask, which gets
        // the confirm button and the bank, amount and status views to update.
        if (v.getId() == R.id.payment_button) {
            context = this;
            dataManager = AppConfig.getInstance(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Anda yakin sudah melakukan transfer?");
            dialog.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context = Pembayaran.this;
                    dataManager = AppConfig.getInstance(context);
                    new ConfirmTransferTask(context, confirmButton, bankNameText,
                            amountLabelText, statusText).execute();
                }
            });
            dialog.setNegativeButton("TIDAK", null);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        context = this;
        dataManager = AppConfig.getInstance(this);

        totalAmountText = (TextView) findViewById(R.id.total_amount_text);
        hoursText = (TextView) findViewById(R.id.hours_text);
        statusText = (TextView) findViewById(R.id.tv_status);
        accountNumberText = (TextView) findViewById(R.id.account_number_text);
        totalLabelText = (TextView) findViewById(R.id.tvtotal_label);
        bankNameText = (TextView) findViewById(R.id.bank_name_text);
        amountLabelText = (TextView) findViewById(R.id.amount_label);
        ownerNameText = (TextView) findViewById(R.id.account_owner);
        qrImage = (ImageView) findViewById(R.id.qr_image);
        copyAccountButton = (FancyButton) findViewById(R.id.copy_account);
        copyAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);                cm.setPrimaryClip(ClipData.newPlainText("rekening", accountNumberText.getText().toString()));
                new AlertHelper(context).show(accountNumberText.getText().toString());
            }
        });

        copyTotalButton = (FancyButton) findViewById(R.id.copy_total);
        copyTotalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Strips the thousands commas and the "Rp " prefix so the clipboard holds bare
                // digits, e.g. "Rp 150,000" becomes "150000". The alert still shows the formatted
                // text.
                cm.setPrimaryClip(ClipData.newPlainText("total", totalAmountText.getText().toString().replace(",","").replace("Rp ","")));
                new AlertHelper(context).show(totalAmountText.getText().toString());
            }
        });

        FancyButton instructionButton = (FancyButton) findViewById(R.id.instruction_button);
        instructionButton.setOnClickListener(this);
        confirmButton = (FancyButton) findViewById(R.id.payment_button);
        confirmButton.setOnClickListener(this);

        // Result is not used.
        dataManager.getPaymentMethod().equals("Wallet");
        if (timerState == Pembayaran.TimerState.STARTED) {
            cancelTimer();
        }
        initViews();

        setupToolbar();

        minutesInput = (EditText) findViewById(R.id.et_expire);

        minutesInput.addTextChangedListener(new DelayedTextWatcher(1000L) {
            @Override
            public void onDelayedTextChanged(Editable editable) {
                if (minutesInput.getText().toString().trim().isEmpty()) {
                    return;
                }

                // A non-numeric entry makes parseInt throw NumberFormatException here.
                minutes = Integer.parseInt(minutesInput.getText().toString().trim());
                // Minutes to milliseconds, e.g. 5 gives 5 × 60 × 1000 = 300000. Each settled edit
                // replaces the running countdown with one from the new value; an empty field keeps it.
                durationMillis = minutes * 60 * 1000;

                startCountdown();

            }
        });
        // The logo URL comes from the payment method, lower-cased with spaces turned into
        // underscores. E.g. "Virtual Account" gives logobank/virtual_account.png.
        new BitmapLoadTask().execute(PrefsHelper.getVpnUrl(context) + "logobank/" + dataManager.getPaymentMethod().toLowerCase().replace(" ", "_") + ".png");

        new PaymentStatusTask(context, amountLabelText, bankNameText, confirmButton, statusText, minutesInput, hoursText, totalAmountText, totalLabelText, accountNumberText, ownerNameText).execute();
    }

    private class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {

        private BitmapLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            try {
                // The stream is decoded straight from the URL's content. On any exception
                // logoBitmap keeps its earlier value, null on the first run, and onPostExecute
                // then leaves the image unchanged.
                logoBitmap = BitmapFactory.decodeStream((InputStream) new URL(param[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return logoBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                qrImage.setImageBitmap(result);
            }
        }
    }

    public void startCountdown() {
        // Any running countdown is cancelled first, so only one timer drives the text and the bar.
        if (countDownTimer != null) {
            cancelTimer();
        }
        // Ticks every 1000 ms, starting from durationMillis. CountDownTimer delivers the first
        // tick as soon as start is called.
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                timerText.setText(formatCountdown(millisUntilFinished));
                // Progress counts the remaining whole seconds, e.g. 299500 ms left gives 299.
                timerProgress.setProgress((int) (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {

                // On expiry the bar is reset to full and the user is sent back to Detail the same
                // way up navigation does. Then the expiry notice is shown.
                updateProgress();
                startActivity(new Intent(context, Detail.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
                new AlertHelper(context).show("Waktu transfer sudah habis.");
                timerState = Pembayaran.TimerState.STOPPED;

            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks and onFinish from touching views or launching Detail after
        // this screen is destroyed.
        if (countDownTimer != null) {
            cancelTimer();
        }
    }
}
