/*
 * Camera screen that decodes one code and hands the text back through ResultStore instead of the
 * result intent. onCreate sets up the barcode view with a single-shot callback and asks for the
 * camera permission if it is missing. The view is resumed only while the permission is held: in
 * onResume, or when the grant arrives. It is paused in onPause. On a decode the text is stored,
 * the result code is set and the screen closes. A refused permission closes it with no result.
 */
package cylenor.com.mdpayment.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cylenor.com.pulsajepara.R;

import java.util.List;

import storage.ResultStore;

/**
 * Scans one barcode or QR code with the camera. The decoded text is appended to ResultStore's
 * "result_list" and the screen finishes with result code 101; the callers take the last entry of
 * that list as the scanned number.
 */
public class ScanActivity extends AppCompatActivity {
    /**
     * Only this code tells the caller a scan happened. The text itself is never put in a result
     * intent.
     */
    public static final int RESULT_SCAN = 101;
    private static final int REQUEST_CAMERA = 1;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Scan Barcode / QR");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText("Arahkan kamera ke barcode atau QR code");
        // decodeSingle reports only the first decode, so one scan gives one stored entry and one
        // finish.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // A decode without text is ignored and the screen stays open.
                if (result.getText() == null) {
                    return;
                }
                // The text is appended, not written over. Earlier scans stay in the list, which is
                // why callers must read the last entry.
                ResultStore.getInstance(ScanActivity.this).addToList("result_list", result.getText());
                setResult(RESULT_SCAN);
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        // The callback is set before this request. The camera itself starts only once the
        // permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the camera is not started here. onRequestPermissionsResult starts
        // it when the grant comes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground, including while the
        // permission dialog covers it.
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grant array, which comes when the request was interrupted, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                // Without the camera nothing can be scanned; the caller gets no result.
                finish();
            }
        }
    }
}
