/*
 * Builds a balance-transfer screen where the user enters a destination number and an amount, and a
 * background task posts both to a transfer endpoint together with stored login details, then shows
 * the result. The amount field rewrites its own text with thousands separators and keeps the plain
 * digits in the shared AppConfig. The phone field stores its number in AppConfig after a typing
 * pause and starts a name lookup. The number can also come from the contact picker, the downline
 * list or the camera scanner, each returning through onActivityResult, which fills the phone
 * field. A three-button panel opens and closes through togglePanel, and the screen shows a QR code
 * of the login username.
 */
package app.transaction;

import static android.Manifest.permission.READ_CONTACTS;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cylenor.com.mdpayment.activity.DataDownline;
import cylenor.com.mdpayment.activity.ListDownline;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.MainInbox;
import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONObject;

import app.task.CustomerNameLookupTask;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ActivityCompat;
import app.ui.AlertHelper;
import storage.ResultStore;
import qr.QrTask;
import app.listener.DelayedTextWatcher;

/**
 * Views are kept in fields set in onCreateView, and context is the hosting activity, so the
 * methods that use them must run after onCreateView.
 */
public class TransferFragment extends BaseFragment {
    private CardView balanceCard;
    private MoneyTextView balanceAmount;
    private ImageView qrImage;
    private TextView balanceText;
    private MaterialEditText amountField;
    private MaterialEditText phoneField;
    private FancyButton submitButton;
    private Context context;
    /**
     * Set in generateQr's callback to "qr_" followed by the text that was encoded.
     */
    private String qrContent;
    private Bitmap qrBitmap;
    private AppConfig appConfig;
    private View panelContainer;
    private View panelItemOne;
    private View panelItemTwo;
    private View panelItemThree;

    /**
     * True while the three-button panel is open; togglePanel flips it and keeps whatever
     * ViewUtils.toggle returns.
     */
    private boolean panelExpanded = false;

    public TransferFragment() {
    }

    /**
     * onActivityResult treats any RESULT_OK result as a picked contact, so the request code 1 used
     * here is not what routes the reply.
     */
    private void showContactPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
// show only contacts with phone numbers.
        pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
// Launch the contact picker
        startActivityForResult(pickIntent, 1);
    }

    /**
     * Request code 99; onActivityResult reads the NOMOR extra when the returned result code is 99
     * or 100.
     */
    private void showDownlineList() {
        Intent intentweb = new Intent(context, DataDownline.class);
        startActivityForResult(intentweb, 99);
    }

    /**
     * Request code 101; onActivityResult takes the last entry of the stored result_list when the
     * result code is 101.
     */
    private void showCameraScanner() {
        Intent intent = new Intent(context, ScanActivity.class);
        startActivityForResult(intent, 101);
    }

    public static TransferFragment newInstance() {
        return new TransferFragment();
    }

    /**
     * Returns a watcher that regroups the amount with commas and stores the ungrouped digits in
     * AppConfig. For example, typing 1500000 shows 1,500,000 and stores 1500000.
     */
    private TextWatcher createAmountWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while the text is rewritten, because setText would otherwise call this
                // same method again and recurse; it is reattached at the end, also after a parse
                // failure.
                amountField.removeTextChangedListener(this);

                try {
                    String raw = s.toString();

                    // Strips the commas from the previous pass so the text parses as a plain long:
                    // typing 6 after 12,345 gives 12,3456, which becomes 123456 and is shown as
                    // 123,456.
                    if (raw.contains(",")) {
                        raw = raw.replaceAll(",", "");
                    }

                    // An empty field, a lone minus sign or a value beyond the long range throws
                    // NumberFormatException; the catch leaves the text and the stored amount as
                    // they were, so clearing the field keeps the last stored amount.
                    Long value = Long.parseLong(raw);

                    // Locale.US makes the grouping separator a comma, the same character stripped
                    // above and below.
                    DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    numberFormat.applyPattern("#,###,###,###");

                    String formatted = numberFormat.format(value);
                    amountField.setText(formatted);

                    // The stored amount has no commas, so TransferTask sends plain digits.
                    appConfig.setAmount(formatted.replaceAll(",", ""));
                    // Moves the cursor to the end, because setText does not leave it after the
                    // last typed digit.
                    amountField.setSelection(amountField.getText().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                amountField.addTextChangedListener(this);
            }
        };
    }

    /**
     * Posts a notification carrying the server's message that opens MainInbox when tapped.
     * FLAG_ONE_SHOT lets the pending intent fire once, and the fixed id 0 makes each new
     * notification replace the previous one.
     */
    private void showTransferNotification(String pesan) {
        Intent notificationIntent = new Intent(context, MainInbox.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setPriority is called twice, and the later value, PRIORITY_MAX, is the one kept.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.mdicon).setContentTitle("Info Transfer Saldo")
                .setContentText(pesan).setAutoCancel(true).setSound(alarmSound)
                .setContentIntent(intent).setTicker(pesan)
                .setSmallIcon(R.drawable.mdicon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Passes target and the wanted state to ViewUtils.toggle, keeps the state it returns, then
     * shows or hides the three items and the container to match. Callers pass the image view so
     * that every path toggles the same view.
     */
    private void togglePanel(View target) {
        panelExpanded = ViewUtils.toggle(target, !panelExpanded);

        if (panelExpanded) {
            ViewUtils.show(panelItemOne);
            ViewUtils.show(panelItemTwo);
            ViewUtils.show(panelItemThree);
            panelContainer.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(panelItemOne);
            ViewUtils.hide(panelItemTwo);
            ViewUtils.hide(panelItemThree);
            panelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 11 is the contacts permission asked in requestContactsPermission. The picker
     * opens only when the first result is granted; a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case 11:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    showContactPicker();
                }
                break;
        }
    }

    /**
     * Picks the screen to return to from the back target stored in AppConfig; any value other than
     * the two known ones returns without starting anything. The started activity gets NEW_TASK and
     * NO_ANIMATION and the issplash extra set to true.
     */
    @Override
    protected void onBackAction() {
        appConfig = AppConfig.getInstance(context);

        Intent back = null;

        if (appConfig.getBackTarget().equals("BACKTOACTIVITY")) {
            back = new Intent(context, MainActivity.class);
        } else if (appConfig.getBackTarget().equals("BACKTODOWNLINE")) {
            back = new Intent(context, ListDownline.class);
        } else {
            return;
        }

        startActivity(back
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true)
        );
    }

    /**
     * Below Android M, permissions are granted at install time, so the picker opens at once. From
     * M on it opens directly when READ_CONTACTS is already held; otherwise it requests the
     * permission with code 11, first showing an explanation dialog when the system says a
     * rationale is due. Dismissing that dialog in any way sends the request.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(context, READ_CONTACTS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                showContactPicker();
            } else {
                // The cast holds because context is set from getActivity in onCreateView.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, READ_CONTACTS)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setTitle("Contacts access needed");
                    alertBuilder.setMessage("please confirm Contacts access");
                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{READ_CONTACTS}, 11);
                        }
                    });
                    alertBuilder.show();

                } else {
                    requestPermissions(new String[]{READ_CONTACTS}, 11);
                }
            }
        } else {
            showContactPicker();
        }
    }

    /**
     * Renders the content on a QrTask and, in the callback, keeps the bitmap and shows it in
     * qrImage, so qrImage must already be assigned. onCreateView calls this last, with the login
     * username.
     */
    public void generateQr(String content) {
        QrTask qrTask = new QrTask();
        qrTask.setContent(content);
        qrTask.setCallback(new QrTask.QrCallback() {
            @Override
            public void onQrReady(Bitmap bitmap) {
                qrBitmap = bitmap;
                qrContent = "qr_" + content;
                qrImage.setImageBitmap(bitmap);
            }

        });
        qrTask.execute();
    }

    /**
     * Fills the phone field from whichever screen returned. A RESULT_OK result is handled as a
     * picked contact whatever reqCode is. Otherwise resultCode itself is compared with 99, 100 and
     * 101, the values the downline screens and the scanner return.
     */
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        int REQUEST_DOWNLINE = 99;
        int REQUEST_DOWNLINE_SUMMARY = 100;
        int REQUEST_CAMERA = 101;
// check whether the result is ok
        if (resultCode == Activity.RESULT_OK) {
// getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
//Query the content uri
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // The first query reads only the number column, and this one reads all columns to get
            // the display name; both cursors are then moved to their first row, the selected
            // entry.
            Cursor cursor2 = getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            cursor2.moveToFirst();
// column index of the phone number
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
// column index of the contact name
            int nameIndex = cursor2.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String phoneNo = cursor.getString(phoneIndex);
            String name = cursor2.getString(nameIndex);

            // Normalises the number by removing plus signs, spaces and dashes, turning a leading
            // 62 into 0 and putting 0 before a number that starts with 8. For example, +62
            // 812-3456 becomes 628123456 and then 08123456, and 812345 becomes 0812345.
            phoneNo = phoneNo.replace("+", "")
                    .replace(" ", "")
                    .replace("-", "");

            if (phoneNo.startsWith("62")) {
                phoneNo = "0" + phoneNo.substring(2);
            }

            if (phoneNo.startsWith("8")) {
                phoneNo = "0" + phoneNo;
            }

            phoneField.setText(phoneNo);

// Set the value to the textviews
            phoneField.setText("");
            // Shows the contact's display name in a message.
            AlertHelper alert = new AlertHelper(context);
            alert.showMessage(name);
            // The field was cleared above, so appending leaves only the normalised number, with
            // the cursor after it.
            if (!TextUtils.isEmpty(phoneNo)) phoneField.append(phoneNo);
        } else if (resultCode == REQUEST_DOWNLINE || resultCode == REQUEST_DOWNLINE_SUMMARY) {
            // NOMOR is the extra that carries the chosen number.
            String value = data.getStringExtra("NOMOR");
            phoneField.setText(value);

        } else if (resultCode == REQUEST_CAMERA) {
            // The scanner's results are read from ResultStore, not from the returned intent, and
            // the newest entry, the last in the list, becomes the number.
            ArrayList<String> resultList = ResultStore.getInstance(context).getList("result_list");

            phoneField.setText(resultList.get(resultList.size() - 1));
        }
    }


    /**
     * Inflates the layout, keeps the activity as context, resets the stored amount to 0, sets
     * product type 99 and wires the watchers, the panel, its three buttons and the submit button,
     * then starts the QR render. context and appConfig are assigned first because everything below
     * uses them.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transfer_layout, null);
        context = getActivity();
        appConfig = AppConfig.getInstance(context);
        balanceText = (TextView) view.findViewById(R.id.tx_balance_value);
        balanceCard = (CardView) view.findViewById(R.id.card_balance);
        balanceAmount = (MoneyTextView) view.findViewById(R.id.moneyTextViewssssseee2);
        // Float.parseFloat throws if the saldo stored in preferences is not numeric.
        balanceAmount.setAmount(Float.parseFloat(PrefsHelper.getSaldo(context)));

        amountField = (MaterialEditText) view.findViewById(R.id.et_amount);


        qrImage = (ImageView) view.findViewById(R.id.img_qr);


        // Clearing the field and storing 0 happen before the watcher is attached, so this setText
        // skips the formatter.
        amountField.setText("");
        appConfig.setAmount("0");
        amountField.addTextChangedListener(createAmountWatcher());
        phoneField = (MaterialEditText) view.findViewById(R.id.et_phone_number);
        // After a 1100 ms pause in typing, stores the text as both destination and withdraw
        // number, then starts a name lookup given the balance text and card.
        phoneField.addTextChangedListener(new DelayedTextWatcher(1100L) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                appConfig.setDestinationNumber(s.toString());
                appConfig.setWithdrawNumber(s.toString());
                new CustomerNameLookupTask(context, balanceText, balanceCard).execute();
            }
        });

        appConfig.setProductTypeId("99");

        panelContainer = view.findViewById(R.id.panelContainer);

        ImageButton btn = (FloatingActionButton) view.findViewById(R.id.btnContact);
        ImageButton btn2 = (FloatingActionButton) view.findViewById(R.id.btnSumLog);
        ImageButton btn3 = (FloatingActionButton) view.findViewById(R.id.btnCam);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView8);

        panelItemOne = view.findViewById(R.id.panelItem1);
        panelItemTwo = view.findViewById(R.id.panelItem2);
        panelItemThree = view.findViewById(R.id.panelItem3);

        // Items start hidden and the container gone, which matches panelExpanded starting false.
        ViewUtils.hideInitially(panelItemOne);
        ViewUtils.hideInitially(panelItemTwo);
        ViewUtils.hideInitially(panelItemThree);

        panelContainer.setVisibility(View.GONE);

// Toggle panel on image click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(v);
                // Hides the soft keyboard when some view holds focus; with no focused view there
                // is no window token to pass.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

// Collapse when overlay is tapped
        panelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the image view rather than the overlay, so ViewUtils.toggle acts on the
                // same view as the image click.
                togglePanel(imageView);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Each panel button starts its action and then calls togglePanel; the panel is open when
        // its buttons are tapped, so this collapses it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                togglePanel(imageView);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownlineList();
                togglePanel(imageView);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraScanner();
                togglePanel(imageView);
            }
        });

        // Restores a number left in AppConfig; this setText reaches the delayed watcher the same
        // way typing does.
        if (!appConfig.getDestinationNumber().isEmpty()) {
            phoneField.setText(appConfig.getDestinationNumber());
        }
        submitButton = (FancyButton) view.findViewById(R.id.button_confirm_transfer);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the phone field first and then the amount field, showing a message for
                // the first one that is empty; the task starts only when both hold text.
                if (phoneField.getText().toString().isEmpty()) {
                    AlertHelper alert = new AlertHelper(context);
                    alert.showMessage("Isi nomor tujuan transfer.");
                } else if (amountField.getText().toString().isEmpty()) {
                    AlertHelper alert = new AlertHelper(context);
                    alert.showMessage("Tentukan jumlah transfer.");
                } else {
                    // The number shown is sent even when the delayed watcher has not stored it yet.
                    appConfig.setDestinationNumber(phoneField.getText().toString());
                    // The amount sent is the value the watcher last stored in AppConfig, not the
                    // field's text.
                    new TransferTask(context, phoneField, amountField, balanceAmount).execute();
                }
            }
        });
        generateQr(PrefsHelper.getLoginUsername(context));
        return view;
    }

    /**
     * Posts the transfer off the main thread. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground sends the stored credentials with the destination and amount from AppConfig,
     * and onPostExecute parses the JSON reply, updates the balance and closes the dialog on every
     * path.
     */
    public class TransferTask extends AsyncTask<Void, Void, String> {
        private String logTag = "TransferDeposit";
        private Context context;
        private ProgressDialog progressDialog;

        private AppConfig session;
        private String response = "";

        private MoneyTextView amountView;

        /**
         * The two field arguments are not stored; the values sent are read from AppConfig in
         * doInBackground.
         */
        public TransferTask(Context context, MaterialEditText phoneField, MaterialEditText amountField, MoneyTextView amountView) {
            PrefsHelper.getInstance();
            this.context = context;
            this.amountView = amountView;
        }


        @Override
        protected String doInBackground(Void... params) {
            // Context is taken again from the fragment's activity, and session supplies the
            // destination and amount stored earlier.
            context = getActivity();
            session = AppConfig.getInstance(context);

            // The endpoint is the stored base URL followed by the url_transfer_saldo string
            // resource.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.url_transfer_saldo);

            HashMap<String, String> attributes = new HashMap<>();
            getActivity().getIntent().getExtras();

            attributes.put("username", PrefsHelper.getLoginUsername(context));
            attributes.put("idagen", PrefsHelper.getIdAgen(context));
            attributes.put("password", PrefsHelper.getLoginPassword(context));
            attributes.put("merchant", PrefsHelper.getMerchant(context));
            attributes.put("nomor", session.getDestinationNumber());
            attributes.put("jumlah_transfer", session.getAmount());
            attributes.put("lisensikey",  PrefsHelper.getLisensiKey(context));
            attributes.put("act", "post");

            // Credentials are kept out of the log
            HashMap<String, String> loggedAttributes = new HashMap<>(attributes);
            loggedAttributes.remove("password");
            loggedAttributes.remove("lisensikey");
            Log.d(logTag, "" + loggedAttributes);
            try {
                response = new HttpClient().post(url, attributes);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the request fails, response stays "", and onPostExecute then shows the
            // network-error message.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // status and keterangan must be present; nomor, jumlah_transfer and saldoakhir may
                // be missing from a refusal. A missing key or unparseable body goes to the catch
                // block, which closes the progress dialog and shows the network-error message.
                JSONObject responseObject = new JSONObject(response);
                String title = responseObject.getString("status");
                String message = responseObject.getString("keterangan");
                responseObject.optString("nomor");
                responseObject.optString("jumlah_transfer");
                // saldoakhir comes back empty when absent. On success it is stored as the balance
                // and must parse as a float, or the catch path runs.
                String remaining = responseObject.optString("saldoakhir");

                // The stored balance is shown first, so a refusal leaves the previous balance on
                // screen.
                amountView.setAmount(Float.parseFloat(PrefsHelper.getSaldo(context)));
                // Only the status sukses counts as success; any other status shows the server's
                // message as information.
                if (title.equals("sukses")) {
                    PrefsHelper.setSaldo(context, remaining);
                    amountView.setAmount(Float.parseFloat(remaining));
                    progressDialog.dismiss();
                    showTransferNotification(message);
                    // The activity is recreated after the new balance is saved to preferences, so
                    // the rebuilt screen reads it in onCreateView; the success dialog is then
                    // built with the same context.
                    getActivity().recreate();
                    AlertHelper alert = new AlertHelper(context);
                    alert.showSuccess("Transfer Berhasil", message);

                } else {
                    progressDialog.dismiss();
                    AlertHelper alertHelper = new AlertHelper(context);
                    alertHelper.showInfo("INFO", message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the constructor's context; every branch of onPostExecute dismisses this dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
