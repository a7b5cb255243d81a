// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper, not served by Maven Central):
// lets the user pick an image, shows its crop area, and on "Potong" writes the cropped image to a cache file and
// returns its Uri in a CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int MAX_SIDE = 2048;
    private static final String STATE_SOURCE = "source";

    private CropImageView cropImageView;
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (options.getCharSequence(CropImage.EXTRA_TITLE) != null) {
            setTitle(options.getCharSequence(CropImage.EXTRA_TITLE));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        cropImageView.setFixedAspectRatio(options.getBoolean(CropImage.EXTRA_FIX_ASPECT_RATIO));
        cropImageView.setAspectRatio(options.getInt(CropImage.EXTRA_ASPECT_X, 1), options.getInt(CropImage.EXTRA_ASPECT_Y, 1));
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        cropButton.setText("Potong");
        if (options.containsKey(CropImage.EXTRA_MENU_ICON_COLOR)) {
            cropButton.setTextColor(options.getInt(CropImage.EXTRA_MENU_ICON_COLOR));
        }
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        sourceUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable(STATE_SOURCE) : null;
        if (sourceUri != null) {
            load();
        } else if (savedInstanceState == null) {
            // Only a content chooser is offered, whereas the library's picker also lists camera
            // apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, getTitle()), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, sourceUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                sourceUri = data.getData();
                load();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void load() {
        try {
            // Decode at a power-of-two sample size that keeps the longer side within MAX_SIDE.
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
                BitmapFactory.decodeStream(in, null, decode);
            }
            decode.inSampleSize = 1;
            while (Math.max(decode.outWidth, decode.outHeight) / decode.inSampleSize > MAX_SIDE) {
                decode.inSampleSize *= 2;
            }
            decode.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            if (bitmap == null) {
                throw new IOException("Gambar tidak dapat dibaca: " + sourceUri);
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void crop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            return;
        }
        Bundle options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        int minWidth = options.getInt(CropImage.EXTRA_MIN_WIDTH);
        int minHeight = options.getInt(CropImage.EXTRA_MIN_HEIGHT);
        // A crop smaller than the minimum is scaled up here, whereas the library instead keeps the
        // crop window from shrinking below that size. For example, a 100x50 crop with a 200x200
        // minimum gets scale max(2, 4) = 4 and becomes 400x200.
        if (cropped.getWidth() < minWidth || cropped.getHeight() < minHeight) {
            float scale = Math.max((float) minWidth / cropped.getWidth(), (float) minHeight / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale),
                    Math.round(cropped.getHeight() * scale), true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        finishWithResult(RESULT_OK, Uri.fromFile(file), null);
    }

    private void finishWithResult(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri, error)));
        finish();
    }
}
