/*
 * Screen for withdrawing balance to a phone number. The destination number, amount and reason are
 * copied into the shared AppConfig instance as they are typed, and submit runs WithdrawTask, which
 * posts them with the stored login data and updates the shown balance from the JSON reply. The
 * number can also come from the contact picker, a downline list or a scanner, all of which return
 * through onActivityResult. A toggled panel of three floating buttons opens these sources, and
 * back presses open the activity named by the AppConfig back target.
 */
package app.transaction;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONObject;

import app.network.HttpClient;
import app.task.CustomerNameLookupTask;
import app.ui.AlertHelper;
import app.util.AppConfig;
import app.listener.DelayedTextWatcher;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ActivityCompat;
import app.util.PrefsHelper;
import storage.ResultStore;
import app.util.ViewUtils;

public class WithdrawFragment extends BaseFragment{

    /**
     * Shared AppConfig instance; WithdrawTask reads the number, note and amount from it rather
     * than from the input fields.
     */
    private AppConfig dataModel;
    private MoneyTextView balanceAmount;
    private MaterialEditText amountInput, phoneInput, reasonInput;
    private FancyButton submitButton;
    private View optionsPanel, optionOne, optionTwo, optionThree;
    private Context appContext;

    private TextView balanceLabel;
    private CardView balanceCard;
    /**
     * True while the options panel is open; toggleOptions is the only place that flips it.
     */
    private boolean optionsExpanded = false;

    /**
     * Opens the system picker limited to phone entries; the chosen contact comes back to
     * onActivityResult as RESULT_OK.
     */
    private void pickContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContact, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The case is chosen by the result code the started activity returns: RESULT_OK for a
        // picked contact, 99 or 100 with a NOMOR extra, or 101 for a scan.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;
            case Activity.RESULT_OK:
                Uri contactData = data.getData();
                // Two queries run on the same picked URI: the first projects only the number
                // column, the second takes every column so the display name can be read.
                Cursor c = getActivity().getContentResolver().query(contactData, new String[]{
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                Cursor cNama = getActivity().getContentResolver().query(contactData, null, null, null, null);
                // Both cursors are read from their first row, so the picked URI must yield at
                // least one row.
                c.moveToFirst();
                cNama.moveToFirst();
                int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int columnNama = cNama.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String contactNama = cNama.getString(columnNama);
                String contactNumber = c.getString(column);
                // Normalize the number to the local 0-prefixed form
                contactNumber = contactNumber.replace("+", "");
                contactNumber = contactNumber.replace(" ", "");
                contactNumber = contactNumber.replace("-", "");
                // "+62 812-3456-7890" becomes "6281234567890" and then "081234567890".
                if (contactNumber.startsWith("62")) {
                    contactNumber = "0" + contactNumber.substring(2);
                }
                // A bare local number also gets the leading zero, so "8123456789" becomes
                // "08123456789"; a number already starting with 0 is left as it is.
                if (contactNumber.startsWith("8")) {
                    contactNumber = "0" + contactNumber;
                }
                // The field is set, cleared and then refilled by append, so it ends holding only
                // the normalized number; an empty number leaves it empty. The contact's name is
                // shown in an alert.
                phoneInput.setText(contactNumber);
                phoneInput.setText("");
                AlertHelper alertHelper = new AlertHelper(appContext);
                alertHelper.showMessage(contactNama);
                if(!TextUtils.isEmpty(contactNumber)) {
                    phoneInput.append(contactNumber);
                }
                break;
            case 99:
                String NOMOR = data.getStringExtra("NOMOR");
                phoneInput.setText(NOMOR);
                break;
            case 100:
                String valNomor = data.getStringExtra("NOMOR");
                phoneInput.setText(valNomor);
                break;
            case 101:
                ResultStore resultStore = ResultStore.getInstance(appContext);
                ArrayList<String> results = resultStore.getList("result_list");
                // Takes the most recent entry in the stored result_list, so the list must hold at
                // least one entry.
                String barcode = results.get(results.size() -1);
                phoneInput.setText(barcode);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment transaction attaches the returned view.
        View rootView =inflater.inflate(R.layout.fragment_withdraw_saldo_ex20, null);
        appContext = this.getActivity();
        dataModel = AppConfig.getInstance(appContext);
        balanceLabel = (TextView) rootView.findViewById(R.id.saldo);
        balanceCard = (CardView) rootView.findViewById(R.id.card_saldo_base);
        balanceAmount = (MoneyTextView) rootView.findViewById(R.id.saldoResult);
        // The stored saldo string must parse as a float for the balance view to be filled.
        balanceAmount.setAmount(Float.parseFloat(PrefsHelper.getSaldo(appContext)));
        amountInput = (MaterialEditText) rootView.findViewById(R.id.form_saldo);
        amountInput.setText("");
        // The stored amount is reset to "0" so that a value left from earlier use of the shared
        // instance is not sent.
        dataModel.setAmount("0");
        amountInput.addTextChangedListener(createAmountWatcher());
        phoneInput = (MaterialEditText) rootView.findViewById(R.id.input_phone);
        // When the delayed change fires, the number is stored both as destination and as withdraw
        // number, and CustomerNameLookupTask is started with the balance label and card it fills.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1100) {
            @Override
            public void onDelayedTextChanged(Editable text) {
                dataModel.setDestinationNumber(text.toString());
                dataModel.setWithdrawNumber(text.toString());
                new CustomerNameLookupTask(appContext, balanceLabel, balanceCard).execute();
            }
        });
        reasonInput = (MaterialEditText) rootView.findViewById(R.id.keterangan);
        reasonInput.addTextChangedListener(new DelayedTextWatcher(1100) {
            @Override
            public void onDelayedTextChanged(Editable text) {
                dataModel.setWithdrawNote(text.toString());
            }
        });
        dataModel.setProductTypeId("999");
        optionsPanel = rootView.findViewById(R.id.linearlayout3);
        FloatingActionButton kontakbtn = (FloatingActionButton) rootView.findViewById(R.id.buttonKontak);
        FloatingActionButton datadownline = (FloatingActionButton) rootView.findViewById(R.id.datadownline);
        FloatingActionButton qrcode = (FloatingActionButton) rootView.findViewById(R.id.buttonQRCode);
        ImageView addButton = (ImageView) rootView.findViewById(R.id.eximg001);
        optionOne = rootView.findViewById(R.id.textView2);
        optionTwo = rootView.findViewById(R.id.textView3);
        optionThree = rootView.findViewById(R.id.textView8);
        ViewUtils.prepare(optionOne);
        ViewUtils.prepare(optionTwo);
        ViewUtils.prepare(optionThree);
        // The panel starts hidden, which matches optionsExpanded starting false.
        optionsPanel.setVisibility(View.GONE);
        // Toggles the panel and hides the soft keyboard if some view in the activity currently has
        // focus.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions(view);
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                View inputMangerView = getActivity().getCurrentFocus();
                if (inputMangerView != null) {
                    imm.hideSoftInputFromWindow(inputMangerView.getWindowToken(), 0);
                }
            }
        });
        // Tapping the panel itself also toggles it, passing addButton as the anchor so the icon
        // state stays tied to that button.
        optionsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions(addButton);
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                View inputMangerView = getActivity().getCurrentFocus();
                if (inputMangerView != null) {
                    imm.hideSoftInputFromWindow(inputMangerView.getWindowToken(), 0);
                }
            }
        });
        // Each of the three source buttons starts its source and then toggles the panel, closing
        // it after the choice.
        kontakbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestContactsPermission();
                toggleOptions(addButton);
            }
        });
        datadownline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDataDownline();
                toggleOptions(addButton);
            }
        });
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleOptions(addButton);
            }
        });

        // Prefills the field from a destination number already held by the shared instance;
        // setting it also fires the delayed watcher, which stores it again and looks up the name.
        if(!dataModel.getDestinationNumber().isEmpty()) {
            phoneInput.setText(dataModel.getDestinationNumber());
        }
        submitButton = (FancyButton) rootView.findViewById(R.id.tombol_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (number, then amount, then reason), and only the first empty
                // field is reported.
                if (phoneInput.getText().toString().isEmpty()) {
                    new AlertHelper(appContext).showMessage("Isi nomor tujuan tarik saldo.");
                } else if (amountInput.getText().toString().isEmpty()) {
                    new AlertHelper(appContext).showMessage("Tentukan jumlah tarik saldo.");
                } else if (reasonInput.getText().toString().isEmpty()) {
                    new AlertHelper(appContext).showMessage("Tambahkan alasan tarik saldo.");
                } else {
                    // The number and reason shown are sent even when the delayed watchers have not
                    // stored them yet.
                    dataModel.setDestinationNumber(phoneInput.getText().toString());
                    dataModel.setWithdrawNumber(phoneInput.getText().toString());
                    dataModel.setWithdrawNote(reasonInput.getText().toString());
                    new WithdrawTask(appContext, phoneInput, amountInput,  balanceAmount).execute();
                }
            }
        });
        return rootView;
    }

    private void openDataDownline() {
        Intent downline = new Intent(appContext, DataDownline.class);
        // DataDownline answers through onActivityResult, which reads the NOMOR extra when the
        // result code is 99.
        startActivityForResult(downline, 99);
    }

    private void openScanner() {
        Intent scan = new Intent(appContext, ScanActivity.class);
        startActivityForResult(scan, 101);
    }

    public static WithdrawFragment newInstance() {
        return new WithdrawFragment();
    }

    /**
     * Reformats the amount as it is typed, for example "1234567" becomes "1,234,567" on screen
     * while "1234567" is stored in dataModel. Commas are stripped before parsing as a long, so
     * retyping over a formatted value works.
     */
    private TextWatcher createAmountWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached during setText, because otherwise the change it makes
                // would call afterTextChanged again without end.
                amountInput.removeTextChangedListener(this);
                try {
                    String inilai = editable.toString();
                    inilai = inilai.contains(",") ? inilai.replaceAll(",", "") : inilai;
                    // Empty text, non-digit characters or a value beyond the long range throw
                    // NumberFormatException. It is caught, the field is left as typed and the
                    // stored amount keeps its last value.
                    Long longval = Long.parseLong(inilai);
                    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    amountInput.setText(formattedString);
                    dataModel.setAmount(formattedString.replaceAll(",", ""));
                    // setText moves the cursor to the start, so it is placed back at the end to
                    // let typing continue.
                    amountInput.setSelection(amountInput.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                amountInput.addTextChangedListener(this);
            }
        };
    }

    /**
     * Below Android M the picker opens at once. From M on it opens only if READ_CONTACTS is
     * already granted; otherwise the permission is requested with code 11, either directly or
     * after a rationale dialog, and onRequestPermissionsResult opens the picker when it is
     * granted.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) appContext,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            // The request is made on any dismissal of the rationale dialog,
                            // however the dialog is closed.
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    builder.show();

                } else {

                    // No explanation needed, we can request the permission.

                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS}
                            , 11);
                }
                } else{
                    pickContact();
                }
        } else {
            pickContact();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                return;
            }
        }
    }

    /**
     * ViewUtils.toggleState receives the anchor and the wanted state, and its return value becomes
     * the new state. The three option views and the panel are then shown or hidden together.
     */
    private void toggleOptions(View anchor) {
        optionsExpanded = ViewUtils.toggleState(anchor, !optionsExpanded);
        if (optionsExpanded) {
            ViewUtils.show(optionOne);
            ViewUtils.show(optionTwo);
            ViewUtils.show(optionThree);
            optionsPanel.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(optionOne);
            ViewUtils.hide(optionTwo);
            ViewUtils.hide(optionThree);
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the notification opens MainInbox with CLEAR_TOP, through a one-shot immutable
     * pending intent.
     */
    private void showWithdrawNotification(String outputString) {
        Intent openContent = new Intent(appContext, MainInbox.class);
        openContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, openContent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Info Tarik Saldo")
                .setContentText(outputString)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker(outputString)
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setPriority(Notification.PRIORITY_MAX);


        NotificationManager n = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new withdraw notification replaces the previous one.
        n.notify(0, notificationBuilder.build()); //0 = ID of notification

    }

    /**
     * Inner class, so it uses the fragment's getActivity and showWithdrawNotification. A
     * non-cancelable progress dialog covers the request, doInBackground posts the form, and
     * onPostExecute reads the JSON reply.
     */
    public class WithdrawTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private MoneyTextView balanceView;
        private String responseBody = "";
        private AppConfig userData;
        private String logTag = "TarikDeposit";


        public WithdrawTask(Context context, MaterialEditText phone, MaterialEditText amount, MoneyTextView newBalance) {
            PrefsHelper.getInstance();
            this.context = context;
            this.balanceView = newBalance;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // This parses the responseBody field, which holds the same string doInBackground
                // returns. After a failed request it is still "", so parsing throws and the catch
                // closes the dialog and shows the network-error message.
                JSONObject jsonObject = new JSONObject(responseBody);

                String status = jsonObject.getString("status");
                String keterangan = jsonObject.getString("keterangan");
                // status and keterangan must be present; nomor, jumlah_tarik and saldoakhir may
                // be missing from a refusal.
                jsonObject.optString("nomor");
                jsonObject.optString("jumlah_tarik");
                String balance = jsonObject.optString("saldoakhir");
                // The view first shows the stored saldo; on success it is replaced with
                // saldoakhir, which is saved first and must parse as a float, else the catch shows
                // the connection message.
                balanceView.setAmount(Float.parseFloat(PrefsHelper.getSaldo(context)));
                if (status.equals("sukses")) {
                    PrefsHelper.setSaldo(context, balance);
                    balanceView.setAmount(Float.parseFloat(balance));
                    progressDialog.dismiss();
                    showWithdrawNotification(keterangan);
                    // On success the activity is recreated so its screens show the new balance,
                    // then a success alert shows keterangan.
                    getActivity().recreate();
                    new AlertHelper(context).showSuccess("Tarik Saldo Berhasil", keterangan);
                } else {
                    progressDialog.dismiss();
                    // A refusal shows the server's keterangan in an INFO dialog and leaves the
                    // stored balance unchanged.
                    new AlertHelper(context).showDialog("INFO", keterangan);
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
        protected String doInBackground(Void... voids) {
            // The context given to the constructor is replaced by the fragment's current activity
            // here, so the fragment must still be attached while the request runs.
            userData = AppConfig.getInstance(getActivity());
            context = getActivity();
            // The request URL is the stored VPN base URL followed by the api_path_ex20 string
            // resource.
            String requestUrl = PrefsHelper.getVpnUrl(context) + context.getString(R.string.api_path_ex20);
            HashMap<String, String> values = new HashMap<>();
            getActivity().getIntent().getExtras();
            values.put("username", PrefsHelper.getLoginUsername(context));
            values.put("idagen", PrefsHelper.getIdAgen(context));
            values.put("password", PrefsHelper.getLoginPassword(context));
            values.put("merchant", PrefsHelper.getMerchant(context));
            // The request takes the number, reason and amount from dataModel, which the watchers
            // and the submit button fill from the input fields.
            values.put("nomor", userData.getWithdrawNumber());
            values.put("keterangan", userData.getWithdrawNote());
            values.put("jumlah_tarik", userData.getAmount());
            values.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // act is always "post"; the remaining fields are the login credentials, agent id,
            // merchant and licence key from PrefsHelper.
            values.put("act", "post");

            // Keep credentials out of the log
            HashMap<String, String> loggedValues = new HashMap<>(values);
            loggedValues.remove("password");
            loggedValues.remove("lisensikey");
            Log.d(logTag, "" + loggedValues);
            try {
                responseBody = new HttpClient().post(requestUrl, values);
                Log.d("response", responseBody);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseBody;
        }
    }

    @Override
    protected void onBackAction() {
        String val = dataModel.getBackTarget();
        Intent intent;
        // getBackTarget holds the back target. With any other value the back press is still
        // consumed but nothing opens.
        if (val.equals("BACKTOACTIVITY")) {
            intent = new Intent(appContext, MainActivity.class);

        } else if (val.equals("BACKTODOWNLINE")) {
            intent = new Intent(appContext, ListDownline.class);
        } else {
            return;
        }
        // The target opens in a new task without animation, and the issplash extra is set to true.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
    }
}
