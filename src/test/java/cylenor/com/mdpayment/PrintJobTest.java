package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import app.util.AppConfig;
import cylenor.com.mdpayment.activity.DeviceListActivity;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.FormBeliTokenPln;
import cylenor.com.mdpayment.activity.Lainnya;
import cylenor.com.mdpayment.activity.PrintBt;
import cylenor.com.pulsajepara.R;

/** Receipt printing: Detail's print button opens PrintBt, which sends the order's receipt to a paired Bluetooth printer. */
public class PrintJobTest extends OrderJobBase {
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String RECEIPT = "STRUK PEMBELIAN\nNo Order : 1001\nTanggal  : 2024-05-03 10:00:00\nProduk   : TELKOMSEL 5.000\n"
            + "Tujuan   : 081211112222\nTotal    : Rp 5.800\nBayar    : Wallet\nStatus   : Completed";

    /** PrintBt opened with Detail's print button, the home screen's prefs loaded. */
    private Activity print(Activity detail) {
        detail.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(PrintBt.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** The detail of the seeded order 1001, opened as the purchase list opens it. */
    private Activity openPrint() {
        signIn();
        balance();
        AppConfig order = AppConfig.getInstance(context);
        order.setOrderId(1001);
        order.setPaymentMethod("Wallet");
        order.setProductTypeId("1");
        order.setOrderStatus("Completed");
        Activity detail = Robolectric.buildActivity(Detail.class).setup().get();
        waitUntil(() -> texts(detail).contains("TELKOMSEL 5.000"));
        return print(detail);
    }

    /** PrintBt for a PLN token of 20.000 bought through FormBeliTokenPln and Checkout. */
    private Activity openTokenPrint() {
        signIn();
        balance();
        Activity menu = Robolectric.buildActivity(Lainnya.class).setup().get();
        menu.findViewById(R.id.ApkProtector_dup_0x7f09044f).performClick();
        Activity form = Robolectric.buildActivity(FormBeliTokenPln.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Activity checkout = PurchaseJobBase.checkout(form, "532100000001", "Rp 20.500");
        checkout.findViewById(R.id.btn_pay).performClick();
        Activity detail = Robolectric.buildActivity(Detail.class, nextStarted(checkout)).setup().get();
        String id = String.valueOf(AppConfig.getInstance(context).getOrderId());
        waitUntil(() -> AppConfig.getInstance(context).getReceiptText().contains("No Order : " + id));
        return print(detail);
    }

    /** Bluetooth on, with access granted, and the printer RPP02N paired. */
    private BluetoothDevice pairedPrinter() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("RPP02N");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    @Test
    public void receiptIsPrintedOnThePairedPrinter() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        PipedInputStream paper = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(paper));

        Activity print = openTokenPrint();
        String receipt = AppConfig.getInstance(context).getReceiptText();
        String[] token = AppConfig.getInstance(context).getTokenText().split("-");
        assertTrue(receipt, receipt.contains("Produk   : TOKEN PLN 20.000\nTujuan   : 532100000001\n") && token.length == 5);
        assertEquals(receipt, ((TextView) print.findViewById(R.id.receipt_text)).getText().toString());
        print.findViewById(R.id.print_button).performClick();
        Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = list.findViewById(R.id.lvDevice);
        assertEquals("RPP02N\n" + PRINTER, devices.getAdapter().getItem(0));
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(print).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        waitUntil(() -> "Sudah terhubung ke printer..".equals(ShadowToast.getTextOfLatestToast()));
        byte[] bytes = new byte[paper.available()];
        paper.read(bytes);
        String normal = "\u001b!\u0003\u001ba\u0001", large = "\u001b! \u001ba\u0001", dots = "................................\n";
        assertEquals("\u001b!\u0003" + large + "PULSA JEPARA\n" + normal + "pulsajepara.test\n" + normal + dots
                + "\u001b!\b\u001ba\u0000" + receipt + "\n"
                + "\n" + normal + "NOMOR SERI / TOKEN PLN ANDA\n"
                + large + token[0] + "-" + token[1] + "-" + token[2] + "\n" + large + token[3] + "-" + token[4] + "\n"
                + "\n" + normal + dots + normal + "Budi Santoso\n" + normal + "Solusi pembayaran dalam satu aplikasi\n\n\n",
                new String(bytes, StandardCharsets.US_ASCII));
    }

    @Test
    public void receiptIsShared() {
        Activity print = openPrint();
        print.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share struk via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(RECEIPT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        Activity print = openPrint();
        assertTrue(texts(print).contains("Hubungkan Printer") && !texts(print).contains("Print\n"));
        print.findViewById(R.id.enable_button).performClick();
        Intent enable = shadowOf(print).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(print).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Gagal aktifkan bluetooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printerThatFailsToConnectIsAskedForAgain() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        // the printer is off: its socket refuses to connect
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("printer off"));
        socket.close();

        Activity print = openPrint();
        print.findViewById(R.id.print_button).performClick();
        Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = list.findViewById(R.id.lvDevice);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        shadowOf(print).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the next print asks for a printer again; a refreshed list hands its choice on to the print screen
        print.findViewById(R.id.print_button).performClick();
        Intent again = shadowOf(print).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), again.getComponent().getClassName());
        DeviceListActivity relist = Robolectric.buildActivity(DeviceListActivity.class, again).setup().get();
        relist.refresh(null);
        assertTrue((shadowOf(relist).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void deviceWithoutBluetoothOpensThePrintScreen() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity print = openPrint();
        assertTrue(texts(print).contains("Hubungkan Printer"));
        print.findViewById(R.id.enable_button).performClick();
        assertEquals("Bluetooth tidak aktif", ShadowToast.getTextOfLatestToast());
    }
}
