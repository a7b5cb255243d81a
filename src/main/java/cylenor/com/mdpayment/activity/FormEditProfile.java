/*
 * Lets the user view and change their profile details and profile photo. On creation it clears the
 * app cache, wires the crop button, starts LoadProfileTask to fill the four text fields from
 * data_profile.php with act=get, and loads the current photo from the server's img_profile path. A
 * cropped photo comes back through onActivityResult, is shrunk until its JPEG bytes are under 650
 * KB, Base64-encoded and sent by uploadPhoto through Retrofit, which saves the returned photo id
 * in preferences. Any menu item other than Up starts SaveProfileTask, which posts the field values
 * with act=post and writes the server's reply back into the fields.
 */
package cylenor.com.mdpayment.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.network.ApiService;
import app.network.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.ApiResponse;
import app.ui.AlertHelper;
import app.network.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FormEditProfile extends AppCompatActivity {
  
  /**
   * Base64 text of the last compressed photo; set in onActivityResult just before uploadPhoto is
   * called with it.
   */
  String encodedPhoto;
  private FloatingActionButton cropButton;
  private ImageView photoView;
  private AppCompatEditText nameField, phoneField, emailField, addressField;
  /**
   * Set to this activity in onCreate; read by the upload callback, the toasts and the cache
   * cleanup.
   */
  private Context context;
  
  /**
   * Empties the app's cache directory through deleteRecursive, which also removes the directory
   * itself once its children are gone; any exception is swallowed so a failed cleanup never stops
   * the caller.
   */
  public static void clearCache(Context context) {
    try {
      File dir = context.getCacheDir();
      deleteRecursive(dir);
    } catch (Exception e) {}
  }
  
  // Deletes a file, or a directory with all of its content; stops at the first failure.
  public static boolean deleteRecursive(File fileOrDirectory) {
    // Children are deleted depth first, so the directory is already empty when its own delete
    // runs; the first failed child returns false and leaves the remaining entries in place.
    if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
      for (String child : fileOrDirectory.list())
        if (!deleteRecursive(new File(fileOrDirectory, child))) return false;
      return fileOrDirectory.delete();
    }
    if (fileOrDirectory != null && fileOrDirectory.isFile()) return fileOrDirectory.delete();
    // Null, or a path that is neither a file nor a directory, such as one that does not exist,
    // reports false.
    return false;
  }
  
  /**
   * Must run after setContentView, since the toolbar is looked up in the inflated layout; the Up
   * arrow it enables is handled in onOptionsItemSelected.
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Edit Profile");
    toolbar.setTitleTextColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060001));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  /**
   * Sends the photo with the stored login username, password, agent id and merchant. The call runs
   * asynchronously: a status of "1" saves the returned photo id through PrefsHelper.setFoto, any
   * other status shows a failure toast, and a network failure does nothing.
   */
  public void uploadPhoto(final String photo) {
    ApiService apiInterface = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(context))
      .create(ApiService.class);
    HashMap<String, String> params = new HashMap<>();
    params.put("updatepic", photo);
    params.put("username", PrefsHelper.getLoginUsername(context));
    params.put("idagen", PrefsHelper.getIdAgen(context));
    params.put("password", PrefsHelper.getLoginPassword(context));
    params.put("merchant", PrefsHelper.getMerchant(context));
    Call<ApiResponse> call = apiInterface.uploadPicture(params);
    call.enqueue(new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        // A reply that cannot be read ends in the catch below and is only printed, so the user
        // sees no message then.
        try {
          String status = response.body().getStatus();
          String photoId = response.body().getPhoto();
          
          if (status.equalsIgnoreCase("1")) {
            PrefsHelper.setFoto(context, photoId);
          } else {
            Toast.makeText(context, "Upload photo profile gagal!", Toast.LENGTH_LONG).show();
          }
          
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onFailure(Call<ApiResponse> call, Throwable t) {
      
      }
    });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the crop screen's result is handled. Any other result is ignored.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      // The crop library hands back the cropped image as a URI inside the result data.
      CropImageView.CropResult result = CropImage.getActivityResult(data);
      if (resultCode == RESULT_OK) {
        // Loading the URI into the view is also the decode step; the bitmap is read back from the
        // view's drawable below.
        photoView.setImageURI(result.getUri());
        // An empty drawable means nothing could be loaded, so no compression or upload takes
        // place.
        if (photoView.getDrawable() == null) {
          Toast.makeText(context, "Belum memilih foto profile", Toast.LENGTH_SHORT).show();
        } else {
          Bitmap original = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
          Bitmap out = original;
          byte[] byteArray;
          // Shrink the image by 5% per step until its JPEG form is below 650 KB.
          do {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Log.e("BEFORE REDUCING", out.getHeight() + " " + out.getWidth() + " "
              + out.getRowBytes() * out.getHeight());
            Log.e("After REDUCING", out.getHeight() + " " + out.getWidth() + " "
              + out.getRowBytes() * out.getHeight());
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byteArray = stream.toByteArray();
            // Sizes are compared in whole kilobytes by integer division: 716800 bytes gives 700,
            // so a 1000x1000 bitmap is rescaled to 950x950 and compressed again, while 665599
            // bytes gives 649 and ends the loop. The int casts truncate, so a width of 999 becomes
            // 949.
            if (byteArray.length / 1024 >= 650) {
              out = Bitmap.createScaledBitmap(out, (int) (out.getWidth() * 0.95),
                (int) (out.getHeight() * 0.95), true);
            }
            Log.e("BYTE LENGTH", "" + (byteArray.length) / 1024);
          } while (byteArray.length / 1024 >= 650);
          // Only the final array, the first one under 650 KB, is encoded and uploaded.
          encodedPhoto = Base64.encodeToString(byteArray, Base64.DEFAULT);
          
          uploadPhoto(encodedPhoto);
        }
        // Runs after every successful crop, whether or not a photo was uploaded.
        clearCache(context);
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        result.getError();
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ApkProtector_dup_0x7f0c0020);
    
    try {
      // Must be assigned before clearCache, the click handler and the tasks below, which all read
      // it.
      context = this;
      AppConfig.getInstance(this);
      clearCache(context);
      photoView = findViewById(R.id.ApkProtector_dup_0x7f090084);
      
      // set edittext
      nameField = findViewById(R.id.ApkProtector_dup_0x7f0902f6);
      phoneField = findViewById(R.id.ApkProtector_dup_0x7f090340);
      emailField = findViewById(R.id.ApkProtector_dup_0x7f090199);
      addressField = findViewById(R.id.ApkProtector_dup_0x7f090069);
      
      cropButton = findViewById(R.id.ApkProtector_dup_0x7f090065);
      cropButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // Opens the crop screen with a fixed square aspect ratio and a minimum result of 40 by
          // 40 pixels; its result returns through onActivityResult under
          // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
          CropImage.activity()
            .setActivityMenuIconColor(Color.GREEN)
            .setFixAspectRatio(true)
            .setAspectRatio(40, 40)
            .setMinCropResultSize(40, 40)
            .setActivityTitle("Perkecil foto profile")
            .start(FormEditProfile.this);
        }
      });
      
      setupToolbar();
      // The fields are filled asynchronously, so they stay empty until the reply has been parsed.
      new LoadProfileTask(context, nameField, phoneField, emailField, addressField).execute();
      UiUtils.loadUrl(context, photoView, PrefsHelper.getVpnUrl(context) + "img_profile/"
        + PrefsHelper.getIdAgen(context) + "_" + context.getString(R.string.ApkProtector_dup_0x7f100166) + ".jpg");
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.ApkProtector_dup_0x7f0d0005, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The Up arrow closes the screen; every other item, including any from the inflated menu,
    // saves the profile.
    if (id == android.R.id.home) {
      finish();
    } else {
      new SaveProfileTask(context, nameField, phoneField, emailField, addressField).execute();
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  /**
   * Fetches the stored profile with act=get on a background thread and writes nama, phone, email
   * and alamat from the JSON reply into the four fields; the progress dialog from onPreExecute is
   * dismissed on both outcomes of onPostExecute.
   */
  public class LoadProfileTask extends AsyncTask<Void, Void, String> {
    
    private Context context;
    private EditText nameField, phoneField, emailField, addressField;
    private ProgressDialog progressDialog;
    
    private String tag = "DataProfile";
    /**
     * Read by onPostExecute instead of its parameter; it stays empty if the request threw, which
     * makes the JSON parse fail and shows the retry toast.
     */
    private String response = "";
    
    public LoadProfileTask(
      Context context,
      AppCompatEditText nameField,
      AppCompatEditText phoneField,
      AppCompatEditText emailField,
      AppCompatEditText addressField) {
      PrefsHelper.getInstance();
      this.context = context;
      this.nameField = nameField;
      this.phoneField = phoneField;
      this.emailField = emailField;
      this.addressField = addressField;
    }
    
    @Override
    protected String doInBackground(Void... unused) {
      // Rebinds context to the enclosing activity, replacing the value given to the constructor
      // before onPostExecute uses it.
      context = FormEditProfile.this;
      AppConfig.getInstance(context);
      String url = PrefsHelper.getVpnUrl(context) + "data_profile.php";
      
      HashMap<String, String> params = new HashMap<>();
      params.put("username", PrefsHelper.getLoginUsername(context));
      params.put("idagen", PrefsHelper.getIdAgen(context));
      params.put("password", PrefsHelper.getLoginPassword(context));
      params.put("merchant", PrefsHelper.getMerchant(context));
      params.put("act", "get");
      // Only this copy without the password is logged; the full map is still sent.
      HashMap<String, String> logged = new HashMap<>(params);
      logged.remove("password");
      Log.d(tag, "" + logged);
      
      try {
        response = new HttpClient().post(url, params);
        Log.d("response", response);
      } catch (Exception e) {
        e.printStackTrace();
        e.getStackTrace();
      }
      
      return response;
    }
    
    @Override
    protected void onPostExecute(String response) {
      try {
        // getString throws when any of the four keys is missing, and since every setText comes
        // after all four reads, a partial reply fills none of the fields.
        JSONObject obj = new JSONObject(this.response);
        String name = obj.getString("nama");
        String phone = obj.getString("phone");
        String email = obj.getString("email");
        String address = obj.getString("alamat");
        
        nameField.setText(name);
        phoneField.setText(phone);
        emailField.setText(email);
        addressField.setText(address);
        
        progressDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
        progressDialog.dismiss();
        Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
      }
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Created on the UI thread before doInBackground starts, so onPostExecute has a dialog to
      // dismiss.
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage("Mohon tunggu..");
      progressDialog.show();
    }
  }
  
  /**
   * Posts the current field values with act=post and, when the reply carries all four profile
   * keys, refills the fields from it and shows a success alert.
   */
  public class SaveProfileTask extends AsyncTask<Void, Void, String> {
    
    private Context context;
    private AppCompatEditText nameField, phoneField, emailField, addressField;
    private ProgressDialog progressDialog;
    
    private String tag = "DataProfile";
    private String response = "";
    
    public SaveProfileTask(Context context, AppCompatEditText nameField, AppCompatEditText phoneField,
                           AppCompatEditText emailField, AppCompatEditText addressField) {
      PrefsHelper.getInstance();
      this.context = context;
      this.nameField = nameField;
      this.phoneField = phoneField;
      this.emailField = emailField;
      this.addressField = addressField;
    }
    
    @Override
    protected String doInBackground(Void... unused) {
      context = FormEditProfile.this;
      AppConfig.getInstance(context);
      String url = PrefsHelper.getVpnUrl(context) + "data_profile.php";
      
      HashMap<String, String> params = new HashMap<>();
      FormEditProfile.this.getIntent().getExtras();
      
      params.put("username", PrefsHelper.getLoginUsername(context));
      params.put("idagen", PrefsHelper.getIdAgen(context));
      params.put("password", PrefsHelper.getLoginPassword(context));
      params.put("merchant", PrefsHelper.getMerchant(context));
      
      // The text is read on the background thread, so the values sent are those present when
      // doInBackground runs.
      params.put("nama", nameField.getText().toString());
      params.put("phone", phoneField.getText().toString());
      params.put("email", emailField.getText().toString());
      params.put("alamat", addressField.getText().toString());
      params.put("act", "post");
      HashMap<String, String> logged = new HashMap<>(params);
      logged.remove("password");
      Log.d(tag, "" + logged);
      
      try {
        response = new HttpClient().post(url, params);
        Log.d("response", response);
      } catch (Exception e) {
        e.printStackTrace();
        e.getStackTrace();
      }
      
      return response;
    }
    
    @Override
    protected void onPostExecute(String response) {
      super.onPostExecute(response);
      
      try {
        // As in LoadProfileTask, the stored reply is parsed, so a failed request leaves it empty
        // and ends in the catch branch.
        JSONObject obj = new JSONObject(this.response);
        String name = obj.getString("nama");
        String phone = obj.getString("phone");
        String email = obj.getString("email");
        String address = obj.getString("alamat");
        
        nameField.setText(name);
        phoneField.setText(phone);
        emailField.setText(email);
        addressField.setText(address);
        
        progressDialog.dismiss();
        // The success alert appears only when the reply contains all four keys. Any other reply
        // closes the dialog and shows the network-error toast.
        new AlertHelper(context).show("Edit profile berhasil.");
      } catch (Exception e) {
        e.printStackTrace();
        progressDialog.dismiss();
        Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
      }
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shown before the request starts; both branches of onPostExecute dismiss it.
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage("Mohon menunggu..");
      progressDialog.show();
    }
  }
}
