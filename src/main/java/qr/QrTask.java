/*
 * Callers set the content and the callback, then call execute once. doInBackground encodes the
 * string into a square bitmap. onPostExecute then runs on the UI thread and passes any non-null
 * bitmap to the callback.
 */
package qr;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Encodes the content set with setContent into a QR code bitmap off the UI thread and hands it to
 * the callback on the UI thread. Nothing is handed back when encoding fails.
 */
public class QrTask extends AsyncTask<Void, Void, Bitmap> {

    public interface QrCallback {
        void onQrReady(Bitmap bitmap);
    }

    /**
     * Width and height of the bitmap in pixels. The code is scaled to fill this square.
     */
    private static final int SIZE = 500;

    private String content;
    private QrCallback callback;

    public void setContent(String content) {
        this.content = content;
    }

    public void setCallback(QrCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed encode, or a task with no callback set, leaves the caller without any notice.
        if (bitmap != null && callback != null) {
            callback.onQrReady(bitmap);
        }
    }
}
