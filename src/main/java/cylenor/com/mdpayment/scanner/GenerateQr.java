/*
 * Shows a QR code for a piece of text and lets the user redraw it after editing that text.
 * onCreate fills the text field from the intent, or from the stored login username, and draws the
 * first code at once. Each button tap reads the field again and passes it to generate. generate
 * starts a fresh QrTask, and that task's callback puts the bitmap on the image view.
 */
package cylenor.com.mdpayment.scanner;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.PrefsHelper;

import cylenor.com.pulsajepara.R;

import qr.QrTask;

/**
 * Shows the QR code of a text. The text starts as the login username (what a sender scans to
 * reach this member, as in TransferFragment) or the "text" extra when one is given, and can be
 * edited; the button draws the QR code again for the current text.
 */
public class GenerateQr extends AppCompatActivity {
    private EditText textInput;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("QR Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textInput = findViewById(R.id.qr_text);
        qrImage = findViewById(R.id.qr_image);
        Button generateButton = findViewById(R.id.btn_generate_qr);

        String text = getIntent().getStringExtra("text");
        // Only a missing extra falls back to the username. An empty extra is kept and shows no
        // code.
        if (text == null) {
            text = PrefsHelper.getLoginUsername(this);
        }
        textInput.setText(text);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so any edits made since the screen opened are
                // encoded.
                generate(textInput.getText().toString());
            }
        });
        generate(text);
    }

    private void generate(String content) {
        // With nothing to encode, the previous code is cleared so the image never shows a code for
        // other text.
        if (content == null || content.isEmpty()) {
            qrImage.setImageDrawable(null);
            return;
        }
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        QrTask qrTask = new QrTask();
        qrTask.setContent(content);
        qrTask.setCallback(new QrTask.QrCallback() {
            @Override
            public void onQrReady(Bitmap bitmap) {
                qrImage.setImageBitmap(bitmap);
            }
        });
        qrTask.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
