/*
 * Tests the profile form FormEditProfile, opened from the main screen's menu, against the backend
 * stub. It covers loading the fields, saving edits, picking and cropping a photo that is uploaded,
 * and a failed load and save with the backend stopped. FileImageDecoder is a Robolectric shadow
 * enabled only for the photo test, so that ImageView can decode the cropped file. text reads an
 * EditText's current value by id.
 */
package cylenor.com.mdpayment;

import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cylenor.com.mdpayment.activity.FormEditProfile;
import cylenor.com.pulsajepara.R;

public class ProfileJobTest extends MemberJobBase {

    /** Robolectric's legacy image decoder lacks the nCreate(FileDescriptor, long, ...) that ImageView.setImageURI(file:)
     *  reaches on SDK 34+; this reads the file as a stream, as the decoder's other sources do. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // The length argument goes unused; the descriptor is wrapped in a FileInputStream and
            // handed to the stream overload inherited from ShadowImageDecoder.
            return nCreate(new FileInputStream(fd), new byte[16384], animated, src);
        }
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLoadsAndSavesTheEditsTheStubKeeps() {
        // The form is built from the intent the menu item started, so it gets the same extras as
        // when opened from the menu.
        FormEditProfile form = Robolectric.buildActivity(FormEditProfile.class, menuEntry(main(), R.id.menu_edit_profile,
                FormEditProfile.class)).setup().get();
        // The name field fills once the profile load returns, and the other fields are read only
        // after this wait.
        waitUntil(() -> text(form, R.id.ApkProtector_dup_0x7f0902f6).equals("Budi Santoso"));
        assertEquals("081234567890", text(form, R.id.ApkProtector_dup_0x7f090340));
        assertEquals("budi@pulsajepara.test", text(form, R.id.ApkProtector_dup_0x7f090199));
        assertEquals("Jepara", text(form, R.id.ApkProtector_dup_0x7f090069));

        ((EditText) form.findViewById(R.id.ApkProtector_dup_0x7f0902f6)).setText(" ");
        ((EditText) form.findViewById(R.id.ApkProtector_dup_0x7f090069)).setText("Jl. Kartini 5, Kudus");
        // The name of one space and the new address are sent with the toolbar's save item.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitUntil(() -> "Edit profile berhasil.".equals(ShadowToast.getTextOfLatestToast()));
        // the stub keeps a name sent blank, and the form shows what the stub saved
        assertEquals("Budi Santoso", text(form, R.id.ApkProtector_dup_0x7f0902f6));
        assertEquals("Jl. Kartini 5, Kudus", text(form, R.id.ApkProtector_dup_0x7f090069));
        // ask queries the stub directly with act=get, which shows the address stored on the server
        // side and the name kept.
        assertTrue(ask("data_profile.php", "act", "get").contains("\"nama\":\"Budi Santoso\",\"phone\":\"081234567890\","
                + "\"email\":\"budi@pulsajepara.test\",\"alamat\":\"Jl. Kartini 5, Kudus\""));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void aPickedAndCroppedPhotoIsShownAndUploaded() throws Exception {
        FormEditProfile form = Robolectric.buildActivity(FormEditProfile.class, menuEntry(main(), R.id.menu_edit_profile,
                FormEditProfile.class)).setup().get();
        waitUntil(() -> text(form, R.id.ApkProtector_dup_0x7f0902f6).equals("Budi Santoso"));
        // The photo button starts CropImageActivity for a result rather than the gallery itself.
        form.findViewById(R.id.ApkProtector_dup_0x7f090065).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // the user picks a photo from the gallery, then taps "Potong"
        File photo = new File(context.getFilesDir(), "foto.png");
        // A 120 by 90 blue PNG is written to the app's files as the picked photo; it is not
        // square, so the square check below shows the crop was applied.
        Bitmap picked = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's own gallery request is answered with the file's URI, as if the user had
        // chosen it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertTrue(clickText(cropper.getWindow().getDecorView(), "Potong"));
        // The cropper's result code and intent are handed back to the form as its activity result.
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ImageView shown = form.findViewById(R.id.ApkProtector_dup_0x7f090084);
        Bitmap cropped = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The crop returns a square, so a 120 by 90 pick comes back with equal width and height.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // the stub now serves the uploaded JPEG under the path the form loads the profile photo from
        URL served = new URL(context.getString(R.string.V_PROD) + "/demo/img_profile/AG001_pulsajepara.jpg");
        // Polls until the served file begins with 0xFF 0xD8, the JPEG start marker; any error,
        // such as a not-found response before the upload lands, counts as not yet.
        waitUntil(() -> {
            try (InputStream in = served.openStream()) {
                return in.read() == 0xFF && in.read() == 0xD8;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aFailedLoadOrSaveClosesItsDialogAndSaysSo() {
        // The entry intent is taken while the backend is still up; after it stops, both the form's
        // load and its save fail.
        Intent entry = menuEntry(main(), R.id.menu_edit_profile, FormEditProfile.class);
        backend.stop();
        FormEditProfile form = Robolectric.buildActivity(FormEditProfile.class, entry).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
        shadowOf(form).clickMenuItem(R.id.action_save);
        Dialog saving = ShadowDialog.getLatestDialog();
        // The save opens its own progress dialog, distinct from the load dialog, and each one must
        // close after its failure.
        assertTrue(saving != loading && saving.isShowing());
        waitUntil(() -> !saving.isShowing());
        assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
    }
}
