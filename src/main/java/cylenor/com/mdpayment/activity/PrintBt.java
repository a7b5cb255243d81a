/*
 * Prints a receipt on a Bluetooth printer and lets the user share the same text with other apps.
 * The enable button either asks the system to turn Bluetooth on (request 2) or opens
 * DeviceListActivity (request 1). The address the user picks is connected on a background thread
 * through run(), and on success a message to handler updates the buttons and calls printReceipt.
 * printReceipt takes the shared printerStream from the socket and then drives printLine and
 * printFeedLine, which write command bytes and text to it. While the socket is null, every print
 * attempt sends the user back to device selection instead of printing.
 */
package cylenor.com.mdpayment.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cylenor.com.pulsajepara.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import printer.PrinterCommands;
import app.util.AppConfig;
import app.util.PrefsHelper;

/**
 * Runnable, so the activity itself is the body of the connect thread that onActivityResult starts.
 */
public class PrintBt extends AppCompatActivity implements Runnable{

     BluetoothAdapter bluetoothAdapter;
     private BluetoothSocket socket;
     BluetoothDevice device;
     private FancyButton enableButton, printButton, disconnectButton;
     private EditText receiptText;
     private Context context;
     private AppConfig session;
     private ProgressDialog progressDialog;
     /**
      * Assigned by printReceipt before any printLine or printFeedLine call, and those helpers
      * write to it unchecked, so they must only run after that assignment; being static it is
      * shared by all instances of the activity.
      */
     private static OutputStream printerStream;


    /**
     * Service record UUID passed by run() to createRfcommSocketToServiceRecord when connecting to
     * the chosen device.
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Built while the activity is constructed, so it handles messages on the main thread; run()
     * posts here after connect() succeeds, which keeps the dialog, button and toast work on the UI
     * thread. The message content is ignored, and printing starts right after the connection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            enableButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.VISIBLE);
            Toast.makeText(PrintBt.this, "Sudah terhubung ke printer..", Toast.LENGTH_SHORT).show();
            printReceipt();
        }
    };

    /**
     * Only logs each bonded device's name and address; the choice itself is made in
     * DeviceListActivity, which is launched right after each call.
     */
    private void logPairedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices)
                Log.v("TAG", "PairedDevices: " + device.getName() + "  " + device.getAddress());
        }
    }

    /**
     * Close failures are logged and swallowed so the error path in run() can still reset the
     * socket and dismiss the dialog.
     */
    private void closeSocket(BluetoothSocket openSocket) {
        try {
            openSocket.close();
            Log.d("TAG", "SocketClosed");
        } catch (IOException ex) {
            Log.d("TAG", "CouldNotCloseSocket");
        }
    }

    /**
     * font selects one of four print-mode sequences (0 to 3) and align selects left, center or
     * right (0 to 2); any other value skips that command, so the printer keeps its previous mode
     * or alignment. The text is written with the platform default charset and followed by one
     * newline. Write errors are only printed, so a failed line does not stop the caller from
     * sending the next one.
     */
    private void printLine(String msg, int font, int align) {
        byte[] SetNormal_Mode = {0x1B, (byte)0x21,3 };
        byte[] SetSmall_Mode = { 0x1B, (byte)0x21,0x08 };
        byte[] SetLarge_Mode = { 0x1B, (byte)0x21,0x20 };
        byte[] SetSmallDouble_Mode = {0x1B, (byte)0x21,0x10};
        try {
            // setup font
            switch (font) {
                case 0:
                    printerStream.write(SetNormal_Mode);
                    break;
                case 1:
                    printerStream.write(SetSmall_Mode);
                    break;
                case 2:
                    printerStream.write(SetLarge_Mode);
                    break;
                case 3:
                    printerStream.write(SetSmallDouble_Mode);

            }
            // set alignment
            switch (align) {
                case 0:
                    printerStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    printerStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    printerStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }

            // Send text to the Printer
            printerStream.write(msg.getBytes());
            // New line
            printerStream.write('\n');
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the FEED_LINE command; it separates receipt blocks and adds trailing space after the
     * footer.
     */
    private void printFeedLine() {
        try {
            printerStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    protected void printReceipt() {
        // No connection yet: open the device picker instead. Its result connects in
        // onActivityResult, and handler then calls this method again.
        if (socket == null) {
            logPairedDevices();
            startActivityForResult(new Intent(PrintBt.this, DeviceListActivity.class), 1);
            return;
        } else {
            OutputStream opstream = null;
            try {
                opstream = socket.getOutputStream();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // printerStream is set before the pause and set again from the socket afterwards; the
            // helpers below only ever use the second value.
            printerStream = opstream;
            try {
                try {
                    // Waits one second on the calling thread before the first write.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                printerStream = socket.getOutputStream();
                byte[] SetNormal_Mode = {0x1B, (byte)0x21,3 };
                // Resets the print mode before any text is sent.
                printerStream.write(SetNormal_Mode);

                // Merchant name and web address are each printed only when non-empty; the name is
                // upper-cased, large and centered.
                if (!PrefsHelper.getNamaMerchant(context).isEmpty()){
                    printLine(PrefsHelper.getNamaMerchant(context).toUpperCase(), 2, 1);
                }
                if (!PrefsHelper.getWebMerchant(context).isEmpty()){
                    printLine(PrefsHelper.getWebMerchant(context), 0, 1);
                }
                // A centered row of 32 dots: each of the 32 '\0' chars in new char[32] becomes
                // '.'.
                printLine(new String(new char[32]).replace("\0", "."), 0, 1);
                // Prints the text as currently shown on screen, including any edits, in the small
                // mode and left-aligned.
                printLine(receiptText.getText().toString(), 1, 0);

                String token = session.getTokenText();

                // The fixed xxxx pattern means there is no token block. Otherwise the token needs
                // at least five dash-separated groups, since indexes 0 to 4 are read:
                // 1111-2222-3333-4444-5555 prints as 1111-2222-3333 and 4444-5555, both large and
                // centered.
                if (!session.getTokenText().equals("xxxx-xxxx-xxxx-xxxx")){
                    String[] options = token.split("-");

                    String firstLine = options[0]+"-"+options[1]+"-"+options[2];
                    String secondLine = options[3]+"-"+options[4];

                    printFeedLine();
                    printLine("NOMOR SERI / TOKEN PLN ANDA", 0, 1);
                    printLine(firstLine, 2, 1);
                    printLine(secondLine, 2, 1);
                }

                // Footer: another dotted row, the user's name and the tagline, then two feeds.
                printFeedLine();
                printLine(new String(new char[32]).replace("\0", "."), 0, 1);
                printLine(PrefsHelper.getNamaUser(context), 0, 1);
                printLine("Solusi pembayaran dalam satu aplikasi", 0, 1);

                printFeedLine();
                printFeedLine();
                // Pushes all buffered bytes to the printer; the socket stays open, so pressing
                // print again reuses it.
                printerStream.flush();

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return;
        }
    }

    /**
     * Request 1 returns the chosen printer address under DeviceAddress. Request 2 is the system
     * prompt to enable Bluetooth, and on success it goes straight on to the device list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String extra = data.getExtras().getString("DeviceAddress");
                    Log.v("TAG", "Coming incoming address " + extra);
                    device = bluetoothAdapter.getRemoteDevice(extra);
                    // Cancelable dialog; run() dismisses it on failure, or handler dismisses it on
                    // success.
                    progressDialog = ProgressDialog.show(this, "Connecting...", device.getName() + " : " + device.getAddress(), false, true);
                    // connect() blocks, so it runs on a separate thread with this activity as the
                    // Runnable.
                    Thread connectThread = new Thread(this);
                    connectThread.start();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    logPairedDevices();
                    startActivityForResult(new Intent(PrintBt.this, DeviceListActivity.class), 1);
                }
                else {
                    Toast.makeText(this, "Gagal aktifkan bluetooth", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Closes any open socket before finishing and reports RESULT_CANCELED to the caller.
     */
    @Override
    public void onBackPressed() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_bt);
        context = this;
        session = AppConfig.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Print Struk");
        toolbar.setNavigationIcon(R.drawable.arrow_back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finishes directly without the socket close in onBackPressed; onDestroy closes the
               // socket.
               finish();
            }
        });

        receiptText = (EditText) findViewById(R.id.receipt_text);
        // Receipt text comes from the session and is shown in a monospace face; printing and
        // sharing both read the edited content of this field.
        receiptText.setTypeface(Typeface.MONOSPACE);
        receiptText.setText(session.getReceiptText());

        enableButton = (FancyButton) findViewById(R.id.enable_button);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDefaultAdapter returns null when the device has no Bluetooth support.
                if (bluetoothAdapter == null) {
                    Toast.makeText(PrintBt.this, "Bluetooth tidak aktif", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i;
                    if (!bluetoothAdapter.isEnabled()) {
                        i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(i, 2);
                    }
                    else {
                        logPairedDevices();
                        i = new Intent(PrintBt.this, DeviceListActivity.class);
                        startActivityForResult(i, 1);
                    }
                }
            }
        });

        FancyButton shareButton = (FancyButton) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current text as plain text through the system chooser; no printer
                // connection is needed.
                String waText = receiptText.getText().toString();

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share Struk");
                intent.putExtra(Intent.EXTRA_TEXT, waText);
                startActivity(Intent.createChooser(intent, "Share struk via"));
            }
        });


        printButton = (FancyButton) findViewById(R.id.print_button);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no socket yet, this opens the device list instead of printing.
                printReceipt();
            }
        });

        disconnectButton = (FancyButton) findViewById(R.id.disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns off the whole Bluetooth adapter and puts the buttons back in their enable
                // state.
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.disable();
                }

                enableButton.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.GONE);
                printButton.setVisibility(View.GONE);
            }
        });

        // The starting buttons depend only on whether Bluetooth is on, not on a connected printer;
        // if print is shown before any connection, printReceipt's null-socket branch routes the
        // user to device selection.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
            enableButton.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
            printButton.setVisibility(View.GONE);
        }
        else {
            enableButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            // Runs on the connect thread. Discovery is cancelled first because an ongoing scan
            // slows a connection, and connect() blocks until it succeeds or throws.
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            // Only success posts a message, so handler's print always follows a working
            // connection.
            handler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d("TAG", "CouldNotConnectToSocket", eConnectException);
            closeSocket(socket);
            // The next print asks for a printer again.
            socket = null;
            progressDialog.dismiss();
        }
    }

}
