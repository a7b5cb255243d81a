/*
 * Covers the QR scanner and the QR generator. The PLN bill form's scan button starts ScanActivity
 * for a result. The test plays the shadow camera, feeding a preview frame that holds a QR code,
 * then hands ScanActivity's result back to the form. It also covers the path where camera
 * permission is refused. GenerateQr is opened from Lainnya, and its image is decoded back to text
 * with ZXing to check what it encodes.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.util.Arrays;

import cylenor.com.mdpayment.activity.FormTagihanPln;
import cylenor.com.mdpayment.activity.Lainnya;
import cylenor.com.mdpayment.scanner.GenerateQr;
import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

/** Scanner and QR: ScanActivity decodes a code from the camera into the form's number field; GenerateQr shows a text's QR code. */
public class ScanQrJobTest extends OrderJobBase {

    /** Plays the back camera: the preview surface appears and a preview frame holds the QR code of the text. */
    private static void showToCamera(Activity scan, String text) throws Exception {
        DecoratedBarcodeView scanner = scan.findViewById(R.id.barcode_scanner);
        // getCameraManager is not public, so reflection reaches the camera that the scanner's
        // CameraInstance opens.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        Object cameraManager = manager.invoke(scanner.getBarcodeView().getCameraInstance());
        Method getCamera = cameraManager.getClass().getMethod("getCamera");
        // The camera is not open at once, so the test polls until the manager has one; a
        // reflection failure fails the test.
        waitUntil(() -> {
            try {
                return getCamera.invoke(cameraManager) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = (Camera) getCamera.invoke(cameraManager);
        TextureView preview = find(scanner, TextureView.class);
        // A detached texture is enough here; calling the listener directly lets the scanner start
        // its preview on it.
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        waitUntil(() -> shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn in a square half the shorter side, centred. For example, a 640x480
        // preview gives a 240 square starting at row 120 and column 200.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        // w*h luma bytes plus half as many chroma bytes is the size of a YUV 4:2:0 preview frame.
        // Only the luma plane carries the code.
        byte[] frame = new byte[w * h * 3 / 2];
        // Filling with 255 makes a white background, so only the code's modules are dark.
        Arrays.fill(frame, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Luma is stored row by row, so the byte index is the row times the width plus the
                // column, each shifted by its centring offset.
                frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The frame is shown again until the decoder, which asks for frames on its own thread, has read one.
        waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            // ScanActivity finishes once it has decoded a frame and set its result, so finishing
            // ends the wait.
            return scan.isFinishing();
        });
    }

    private static String decode(ImageView image) throws Exception {
        // Reads the drawable's pixels as ARGB, binarizes them and runs the QR reader. It throws if
        // no code is found, so callers that poll must catch that.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void scannedCodeFillsTheNumberField() throws Exception {
        FormTagihanPln form = openPlnBill();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The back camera is registered with index 0 and orientation 90, so the scanner has a
        // camera to open.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // This button on the bill form starts ScanActivity for a result; its intent builds the
        // scan screen.
        form.findViewById(R.id.ApkProtector_dup_0x7f09039a).performClick();
        Intent scanning = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity scan = Robolectric.buildActivity(ScanActivity.class, scanning).setup().get();

        showToCamera(scan, "532100000001");
        // A successful scan returns code 101, and the form is handed that code with ScanActivity's
        // result intent.
        assertEquals(101, shadowOf(scan).getResultCode());
        shadowOf(form).receiveResult(scanning, 101, shadowOf(scan).getResultIntent());
        assertEquals("532100000001", ((EditText) form.findViewById(R.id.ApkProtector_dup_0x7f090475)).getText().toString());
    }

    @Test
    public void cameraRefusedLeavesTheNumber() {
        FormTagihanPln form = openPlnBill();
        form.findViewById(R.id.ApkProtector_dup_0x7f09039a).performClick();
        Intent scanning = shadowOf(form).getNextStartedActivityForResult().intent;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanning).setup().get();
        // Without the grant, ScanActivity asks for the camera permission first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand with request code 1; ScanActivity then finishes with
        // RESULT_CANCELED.
        scan.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        shadowOf(form).receiveResult(scanning, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data leaves the number field empty.
        assertEquals("", ((EditText) form.findViewById(R.id.ApkProtector_dup_0x7f090475)).getText().toString());
    }

    @Test
    public void qrCodeShowsItsText() throws Exception {
        signIn();
        Activity menu = Robolectric.buildActivity(Lainnya.class).setup().get();
        // In Lainnya this view opens GenerateQr.
        menu.findViewById(R.id.ApkProtector_dup_0x7f09039a).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(GenerateQr.class.getName(), opened.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(GenerateQr.class, opened).setup().get();
        ImageView image = qr.findViewById(R.id.qr_image);
        waitUntil(() -> image.getDrawable() != null);
        // The first code shown encodes the signed-in username.
        assertEquals("agen01", decode(image));

        ((EditText) qr.findViewById(R.id.qr_text)).setText("081298765432");
        qr.findViewById(R.id.btn_generate_qr).performClick();
        // The image is redrawn after the click; decode failures are treated as not yet, so the
        // wait keeps polling.
        waitUntil(() -> {
            try {
                return decode(image).equals("081298765432");
            } catch (Exception e) {
                return false;
            }
        });

        ((EditText) qr.findViewById(R.id.qr_text)).setText("");
        qr.findViewById(R.id.btn_generate_qr).performClick();
        // An empty text clears the image at once, with nothing left to decode.
        assertNull(image.getDrawable());
    }
}
