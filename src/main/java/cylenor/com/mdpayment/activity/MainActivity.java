/*
 * Runs the app's home screen: a four-tab pager, an options menu with two badge counters, and
 * routing to the other screens. The counters are unread chat notifications and unread inbox
 * messages. Their values are kept in PrefsHelper. refreshInboxCount and updateNotifCount copy them
 * into static fields and call invalidateOptionsMenu, which makes onCreateOptionsMenu rebuild the
 * badges from those fields. Two broadcast receivers, registered in onResume and unregistered in
 * onDestroy, trigger these refreshes. onActivityResult shrinks a cropped profile photo below 650
 * KB and uploads it as Base64, and it also opens a purchase form chosen by a category string when
 * a child screen returns result code 99. The lifecycle callbacks also start and cancel a
 * ten-minute idle timer and rebind the notification listener service.
 */
package cylenor.com.mdpayment.activity;

import app.task.UpgradeCheckTask;
import app.network.ApiService;
import app.network.NetworkChecker;
import app.network.RetrofitClient;
import androidx.core.app.ActivityCompat;
import app.transaction.HomeFragment;
import app.transaction.TicketDepositFragment;
import app.transaction.TransactionCheckFragment;
import app.transaction.TransactionFragment;
import model.ApiResponse;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cylenor.com.mdpayment.fcm.NotificationService;
import cylenor.com.mdpayment.utils.Services;
import cylenor.com.pulsajepara.R;

import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set to this activity at the start of onCreate; every PrefsHelper call and Toast here goes
     * through it, so nothing that uses it may run before onCreate.
     */
    private Context context;
    private Toolbar toolbar;
    private ImageView profileImage;
    private ImageView photoPreview;
    /**
     * Holds the last Base64-encoded JPEG built in onActivityResult, the same string passed to
     * uploadProfilePicture.
     */
    String encodedPhoto;
   /**
    * Set to true only by the idle timer's onFinish, and only when the auto-lock setting reads "on"
    * at that moment.
    */
   private boolean timerExpired = false;
    /**
     * Built in onCreate. onResume and onStop start it; onPause and onRestart cancel it.
     */
    CountDownTimer idleTimer;
    /**
     * Shared AppConfig instance from AppConfig.getInstance; onCreate resets several of its fields,
     * and onActivityResult stores the chosen category in it before opening a form.
     */
    private AppConfig appConfig;

    /**
     * TAMPILKAN FRAGMENT PADA CONTAINER
     * @param fragment
     */
    public void showFragment(Fragment fragment) {
        // replace removes any fragment already in containerFrame before adding this one, so the
        // frame never stacks fragments; commit only schedules the change, so the new fragment
        // appears after the current main-thread work finishes.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerFrame, fragment);
        transaction.commit();
    }

    /**
     * Static, so the value is shared by every instance of this activity; onCreateOptionsMenu reads
     * it to fill and show the chat badge, and only updateNotifCount writes it.
     */
    static  int notifCount;
    /**
     * Written only by refreshInboxCount and read by onCreateOptionsMenu for the inbox badge; zero
     * hides the badge.
     */
    static  int inboxCount;  // TOTAL INBOX YANG BELUM DIBACA

    public MainActivity() { new Handler(); }

    /**
     * Terima notifikasi WhatsApp dan perbarui jumlah pesan
     */
    private final BroadcastReceiver whatsAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("idy");
            String package_name=intent.getStringExtra("package");
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            String ticker = intent.getStringExtra("ticker");
            // Only notifications whose "package" extra equals the chat app's package and whose
            // title is present are handled; all other broadcasts on this action are ignored.
            if("com.whatsapp".equals(package_name) && title != null) {
                // The notification title is treated as a contact name and looked up in the phone
                // book; the stripped number is compared with the stored number with "+" removed,
                // so a contact number "+62 812-34" becomes "6281234" and matches a stored
                // "+6281234".
                if(findPhoneByName(title,context).equals(PrefsHelper.getNowacs(context).replace("+",""))) {
                    // The badge takes the count already stored in preferences rather than adding
                    // one; a non-numeric stored value makes parseInt throw NumberFormatException
                    // out of onReceive.
                    updateNotifCount(Integer.parseInt(PrefsHelper.getCountChatWa(context)));
                }
            }
        }
    };

    /**
     * Terima pesan dan perbarui jumlah inbox
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Returning early on a null or empty message keeps charAt(0) below from throwing.
            if (message == null || message.isEmpty()) {
                return;
            }
            // Turns the first character into a one-character string, so the contains checks below
            // act as exact comparisons with "p" and "j".
            String firstC=""+message.charAt(0);
            // Case-sensitive: a message starting with "p" or "j" refreshes the inbox badge, while
            // "P", "J" or any other first character does nothing.
            if (firstC.contains("p")) {
                try {
                    refreshInboxCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (firstC.contains("j")) {
                try {
                    refreshInboxCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Holds fragments and titles in two parallel lists that addFragment keeps at equal length, so
     * the same index gives a page and its tab title; setupViewPager adds all four pages before
     * setAdapter, so the count the pager sees never changes afterwards.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        public TabPagerAdapter(FragmentManager fm) { super(fm); }
        /**
         * Returns the prebuilt instance for the position; FragmentPagerAdapter calls this only
         * when the fragment manager has no fragment for that position yet.
         */
        @Override public Fragment getItem(int position) { return fragments.get(position); }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
        @Override public int getCount() { return fragments.size(); }
        @Override public CharSequence getPageTitle(int position) { return titles.get(position); }
    }

    /**
     * Toggle notification listener service so that it rebinds to the ComponentName.
     */
    private void toggleNotificationService() {
        // Disabling and then re-enabling the listener component makes the system see a component
        // change and bind it again; the enable comes last so the service ends up enabled, and
        // DONT_KILL_APP keeps the running process alive during both changes.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    /**
     * KIRIM DATA KE SERVER
     * @param photo
     */
    public void uploadProfilePicture(final String  photo) {
        // The base URL is read from preferences on every call, so a changed server address applies
        // to the next upload.
        ApiService apiService = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(context)).create(ApiService.class);
        // The request sends the Base64 photo under "updatepic" together with the stored login
        // name, agent id, password and merchant values.
        HashMap<String, String> map = new HashMap<>();
        map.put("updatepic", photo);
        map.put("username", PrefsHelper.getLoginUsername(context));
        map.put("idagen", PrefsHelper.getIdAgen(context));
        map.put("password", PrefsHelper.getLoginPassword(context));
        map.put("merchant", PrefsHelper.getMerchant(context));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, which is why onResponse can show a Toast directly.
        apiService.updateProfilePicture(map).enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    // On a non-2xx response body() is null, so this line throws
                    // NullPointerException and the catch below absorbs it without a message.
                    String status = response.body().getStatus();
                    String url = response.body().getUrl();
                    // Status "1" (compared ignoring case) means success, and the returned URL is
                    // saved as the profile photo; any other status shows a failure Toast.
                    if (status.equalsIgnoreCase("1")) {
                        PrefsHelper.setFoto(context, url);
                    } else {
                        Toast.makeText(context, "Upload photo profile gagal!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport failure, such as no connection, ends here and shows nothing to the user.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
            }
        });
    }

    /**
     * REQUEST AKSES KE DATA KONTAK
     * MINTA IZIN MENGAKSES BUKU TELEPON
     */
    public void requestContactsPermission() {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale is shown when the user has denied the permission before without
                // choosing not to be asked again; in that case the request waits until the dialog
                // closes.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");

                    // The request is made on any dismissal (button, back key or tap outside), so
                    // closing the dialog always leads to the system permission prompt with request
                    // code 11.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    builder.show();
                }
                else {
                    // With no rationale needed (first request or "don't ask again"), the system
                    // prompt is requested directly with the same request code 11.
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            11);
                }
            }
        }
    }

   /**
    TAMPILKAN JUMLAH INBOX YANG BELUM DIBACA
   */
    public void refreshInboxCount() {
        try {
            int count;
            // The stored count is a string; a non-numeric value throws here, the catch below
            // swallows it, and inboxCount keeps its previous value.
            count = Integer.parseInt(PrefsHelper.getCountChat(context));
            // A positive count is written back unchanged and copied to inboxCount, while zero or a
            // negative value is normalised: a stored "-3" leaves inboxCount at 0 and preferences
            // at "0".
            if(count>0){
                PrefsHelper.setCountChat(context, count + "");
                inboxCount=count;
                // invalidateOptionsMenu makes onCreateOptionsMenu run again, which redraws the
                // inbox badge from inboxCount.
                invalidateOptionsMenu();
            }else{
                inboxCount=0;
                invalidateOptionsMenu();
                PrefsHelper.setCountChat(context, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Find a contact's phone number from the contact's display name
     * @param displayName
     * @param context
     * @return phone number without "-", " " and "+", or an empty string if not found
     */
    public String findPhoneByName(String displayName, Context context) {
        // This scans every phone row in the contacts and returns the first row whose name matches,
        // ignoring case. A contact with several numbers yields whichever row comes first. Reading
        // contacts requires READ_CONTACTS; without it no number is found.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // Queries every phone row with only the name and number columns, in the provider's default
        // order and with no filter.
        Cursor c = context.getContentResolver().
                query(uri, projection,null, null, null);

        int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        // An empty phone table returns an empty string at once.
        if (!c.moveToFirst()) {
            return "";
        }
        while (true) {
            String name = c.getString(nameIndex);
            String number = c.getString(numberIndex);

            if (name.equalsIgnoreCase(displayName)) {
                // Separators are removed so the result compares with stored numbers: "+62
                // 812-3456" becomes "623456" after the "-" goes? No: it becomes "628123456", since
                // "-", " " and "+" are each removed in turn.
                return number.replace("-", "").replace(" ", "").replace("+", "");
            }
            if (!c.moveToNext()) {
                // Reaching the last row without a matching name returns an empty string.
                return "".replace("-", "").replace(" ","").replace("+", "");
            }
        }
    }

    /**
     * returning image / requesting image path
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the crop screen take this branch; the category routing further down is
        // checked separately.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Loading the cropped file into the preview decodes the bitmap; a null drawable
                // afterwards means nothing was loaded, so the user is told no photo was chosen.
                photoPreview.setImageURI(result.getUri());
                if(photoPreview.getDrawable()==null){
                    Toast.makeText(context,"Belum memilih foto profile",Toast.LENGTH_SHORT).show();
                }else{
                    // The preview's drawable is cast to BitmapDrawable to get a bitmap that can be
                    // recompressed.
                    Bitmap bm = ((BitmapDrawable) photoPreview.getDrawable()).getBitmap();
                    byte[] imageBytes;
                    // Each pass compresses at JPEG quality 90 and, while the output is 650 KB or
                    // more, scales both sides by 0.95 (about 90% of the area) and tries again:
                    // 1000x800 becomes 950x760, then 902x722. Integer division means 665,600 bytes
                    // (exactly 650 KB) still shrinks, while 665,599 bytes stops.
                    while (true) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Log.e("BEFORE REDUCING", bm.getHeight() + " " + bm.getWidth() + " " + bm.getRowBytes() * bm.getHeight());
                        Log.e("After REDUCING", bm.getHeight() + " " + bm.getWidth() + " " + bm.getRowBytes() * bm.getHeight());
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        imageBytes = baos.toByteArray();
                        if (imageBytes.length / 1024 >= 650) {
                            bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 0.95), (int) (bm.getHeight() * 0.95), true);
                        }
                        Log.e("BYTE LENGTH", "" + imageBytes.length / 1024);
                        if (imageBytes.length / 1024 < 650) {
                            break;
                        }
                    }
                    // Base64.DEFAULT inserts a line break every 76 characters; this encoded string
                    // is both kept in encodedPhoto and sent to the server.
                    encodedPhoto = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    uploadProfilePicture(encodedPhoto);
                }
                // Runs for every successful crop result, whether or not a photo was loaded into
                // the preview.
                FormEditProfile.clearCache(context);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        // BUKA FORM SESUAI KATEGORI YANG DIPILIH
        if(resultCode==99){
            // The category is saved in the shared AppConfig before the form opens, so the form can
            // read it from there.
            appConfig.setProductCategory(data.getStringExtra("KATEGORI"));
            // Categories are compared in lower case, so "PULSA" and "pulsa" both open
            // FormBeliPulsa; every form except the deposit transfer also receives the "NOMOR"
            // extra.
            if(data.getStringExtra("KATEGORI").toLowerCase().equals("pulsa")){
                Intent intent = new Intent(context, FormBeliPulsa.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Passing 0 for both animations, together with FLAG_ACTIVITY_NO_ANIMATION, makes
                // the switch to the form instant.
                overridePendingTransition(0, 0);
            }else if(data.getStringExtra("KATEGORI").toLowerCase().equals("paket_data")){
                Intent intent = new Intent(context, FormBeliPaketData.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else if(data.getStringExtra("KATEGORI").toLowerCase().equals("token_pln")){
                Intent intent = new Intent(context, FormBeliTokenPln.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else if(data.getStringExtra("KATEGORI").toLowerCase().equals("voucher_game")){
                Intent intent = new Intent(context, FormBeliVoucherGame.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else if(data.getStringExtra("KATEGORI").toLowerCase().equals("ovo")){
                Intent intent = new Intent(context, FormBeliOvo.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("grab")){
                Intent intent = new Intent(context, FormBeliSaldoGrab.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("etoll")){
                Intent intent = new Intent(context, FormBeliSaldoEtoll.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("voucher")){
                Intent intent = new Intent(context, FormBeliVoucher.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("trfbank")){
                Intent intent = new Intent(context, FormTransferAntarBank.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("gopay")){
                Intent intent = new Intent(context, FormBeliSaldoGoPay.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else if(data.getStringExtra("KATEGORI").toLowerCase().equals("transferdeposit")){
                // The deposit transfer form is the only target that opens without the "NOMOR"
                // extra.
                Intent intent = new Intent(context, FormTransferDeposit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else{
                // Any category that matches none of the names above, including an empty one, opens
                // FormTagihanPln.
                Intent intent = new Intent(context, FormTagihanPln.class);
                intent.putExtra("NOMOR",data.getStringExtra("NOMOR"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        }
    }

    /****************************************************************************
     *                                                                          *
     * BUAT TAB MENU DENGAN GAMBAR GAMBARNYA                                    *
     *                                                                          *
     ***************************************************************************/
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the tab indexes 0 to 3, which onCreate relies on
        // when it sets the icons and colours with getTabAt.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(HomeFragment.newInstance(), "Home");
        pagerAdapter.addFragment(TicketDepositFragment.newInstance(), "Deposit");
        pagerAdapter.addFragment(TransactionCheckFragment.newInstance(), "Pulsa");
        pagerAdapter.addFragment(TransactionFragment.newInstance(), "PPOB");
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Assigned first because every later step reads context; the surrounding try catches
            // only Resources.NotFoundException, so any other exception still stops onCreate.
            context = this;
            appConfig = AppConfig.getInstance(this);
            new NetworkChecker(context);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // "on" starts the background service and "off" stops it; any other value, such as a
            // setting never saved, starts the service and saves "on", so notifications are on by
            // default.
            if (PrefsHelper.getSetingNotifikasi(context).equals("on")) {
                Intent bindIntent = new Intent(context, Services.class);
                startService(bindIntent);
                PrefsHelper.setSetingNotifikasi(context, "on");
            } else if(PrefsHelper.getSetingNotifikasi(context).equals("off")){
                stopService(new Intent(context, Services.class));
                PrefsHelper.setSetingNotifikasi(context, "off");
            }else{
                Intent bindIntent = new Intent(getApplication(), Services.class);
                startService(bindIntent);
                PrefsHelper.setSetingNotifikasi(context, "on");
            }

            // The only effect of this block is that a missing or unknown auto-lock value is saved
            // as "off"; "on" and "off" are written back unchanged.
            if(PrefsHelper.getSetingAutoLock(context).equals("on")){
                PrefsHelper.setSetingAutoLock(context, "on");
            }else if(PrefsHelper.getSetingAutoLock(context).equals("off")){
                PrefsHelper.setSetingAutoLock(context, "off");
            }
            else{
                PrefsHelper.setSetingAutoLock(context, "off");
            }
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            setupViewPager(viewPager);
            profileImage = (ImageView) findViewById(R.id.image_view_profile);
            // The merchant logo is loaded only when a logo URL is stored; otherwise the image view
            // keeps its layout default.
            if (!PrefsHelper.getLogoMerchant(context).isEmpty()) {
                UiUtils.loadUrl(context, profileImage, PrefsHelper.getLogoMerchant(context));
            }
            PrefsHelper.setStatusPin(context, "ok");
            UpgradeCheckTask upgrade=new UpgradeCheckTask(context);
            upgrade.execute();

            // These shared AppConfig values are cleared each time the activity is created, so
            // values left by another screen do not carry over.
            appConfig.setDestinationNumber("");
            appConfig.setSearchText("");
            appConfig.setBackTarget("BACKTOACTIVITY");
            // The broadcast is limited to this app's package. Request code 100 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new onCreate replaces the
            // pending alarm instead of adding another; FLAG_IMMUTABLE is required from Android 12.
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent newintent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            newintent.addCategory(android.content.Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, newintent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            // Set the alarm to trigger 12 hours from now
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR adds twelve hours to the current time, and RTC_WAKEUP wakes the device
            // at that wall-clock time.
            calendar.add(Calendar.HOUR, 12);
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the tab setup still happens if a resource was missing above;
        // getTabAt(0) to getTabAt(3) need the four pages added in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_panel_grey);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_deposit_abu);
        tabLayout.getTabAt(2).setIcon(R.drawable.lava_phone);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_ppob);
        // Tab 0 starts in the primary colour because it is the selected tab at start, and the
        // other three start grey; the listener below recolours tabs when the selection changes.
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.mdtp_light_gray), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.mdtp_light_gray), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(getResources().getColor(R.color.mdtp_light_gray), PorterDuff.Mode.SRC_IN);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.mdtp_light_gray), PorterDuff.Mode.SRC_IN);

            }
            @Override  public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
        });
        // TIMER IDLE
        /**
         * Idle timer, waktu minimal tidak aktif selama 10 menit
         */
       idleTimer = new CountDownTimer(600000L, 1000L) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                if(PrefsHelper.getSetingAutoLock(context).equals("on")) {
                    if(!timerExpired){
                        timerExpired=true;
                    }
                }
            }
        };
        // Asked on every creation because findPhoneByName returns nothing without READ_CONTACTS,
        // which leaves the chat badge unmatched.
        requestContactsPermission();

        // BUKA CHAT WHATSAPP
        if(getIntent().getStringExtra("pesanwa")!=null){
            PrefsHelper.setCountChatWa(context,"0");
            String phone=PrefsHelper.getNowacs(context);
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra("jid", phone+"@s.whatsapp.net");
                intent.setPackage("com.whatsapp");
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure to launch, such as the chat app not being installed, shows this
                // Toast instead of crashing.
                Toast.makeText(context, "Whatsapp Bisnis Tidak Support", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * function bawaan untuk menunjukkan menu aktif
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu, so the badges always show the static
        // counters at that moment.
        getMenuInflater().inflate(R.menu.menu_main,menu);//Menu Resource, Menu
        View menu_hotlist = MenuItemCompat.getActionView(menu.findItem(R.id.menu_pesan_wa));
        ImageView icPesan = (ImageView) menu_hotlist.findViewById(R.id.ac_pesan_wa);
        TextView hotlistCount = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot_notifcount);
        // The chat badge and the icon below both open the same conversation as the "pesanwa"
        // launch path in onCreate and reset the stored count to "0" first.
        hotlistCount.setText(Integer.toString(notifCount));
        hotlistCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.setCountChatWa(context,"0");
                String phone=PrefsHelper.getNowacs(context);
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.putExtra("jid", phone+"@s.whatsapp.net");
                    intent.setPackage("com.whatsapp");
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        icPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.setCountChatWa(context,"0");
                String phone=PrefsHelper.getNowacs(context);
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.putExtra("jid", phone+"@s.whatsapp.net");
                    intent.setPackage("com.whatsapp");
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A count of zero hides the chat badge entirely rather than showing "0".
        if (notifCount>0) {
            hotlistCount.setVisibility(View.VISIBLE);
        }
        else hotlistCount.setVisibility(View.GONE);
        View menu_hotlist_inbox = MenuItemCompat.getActionView(menu.findItem(R.id.menu_inbox));
        ImageView icInbox = (ImageView) menu_hotlist_inbox.findViewById(R.id.ac_inbox);
        TextView hotlistCountInbox = (TextView) menu_hotlist_inbox.findViewById(R.id.hotlist_hot_notifcount_inbox);
        // Both the inbox badge and its icon open MainInbox for a result with request code 0, so a
        // result code of 99 from it reaches the category routing in onActivityResult.
        hotlistCountInbox.setText(Integer.toString(inboxCount));
        hotlistCountInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inboxIntent = new Intent(context, MainInbox.class);
                inboxIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(inboxIntent, 0);
                overridePendingTransition(0, 0);
            }
        });
        icInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inboxIntent = new Intent(context, MainInbox.class);
                inboxIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(inboxIntent, 0);
                overridePendingTransition(0, 0);
            }
        });
        // As with the chat badge, zero unread inbox messages hides the badge.
        if (inboxCount>0) {
            hotlistCountInbox.setVisibility(View.VISIBLE);
        }
        else hotlistCountInbox.setVisibility(View.GONE);

        // Returning true makes the inflated menu visible.
        return true;
    }

   /**
     * rebind notification listener service
     */
    public void rebindNotificationService() {
        // The component toggle works at every API level; requestRebind exists only from Android
        // 7.0, hence the version check.
        toggleNotificationService();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(getApplicationContext(),
                    NotificationService.class));
        }
    }

    @Override
    public void onDestroy() {
        // All steps share one try with an empty catch: unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and a throw on the first
        // call skips every later step.
        try {
            context.unregisterReceiver(messageReceiver);
            context.unregisterReceiver(whatsAppReceiver);
            rebindNotificationService();
            refreshInboxCount();
            updateNotifCount(Integer.parseInt(PrefsHelper.getCountChatWa(context)));
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /** Opens a screen of the menu without a transition animation. */
    private void openFromMenu(Class<?> screen) {
        // Started with request code 0 so the screen's result comes back to onActivityResult, where
        // result code 99 opens a purchase form.
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * set menu yang berfungsi jika menu diklik
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this activity rather than navigating to a parent.
        if (item.getItemId() ==android.R.id.home){
            finish();
        }else if (item.getItemId() ==R.id.menu_inbox){
            openFromMenu(MainInbox.class);
        }
        else if (item.getItemId() ==R.id.menu_setting){
            openFromMenu(SettingSectioned.class);
        }else if (item.getItemId() ==R.id.menu_edit_profile){
            openFromMenu(FormEditProfile.class);
        }else if (item.getItemId() ==R.id.menu_about){
            openFromMenu(AboutUs.class);
        }else if (item.getItemId() ==R.id.menu_privacy){
            openFromMenu(PrivacyPolicy.class);
        }else if (item.getItemId() ==R.id.menu_kontak){
            openFromMenu(KontakWebView.class);
        }else if (item.getItemId() ==R.id.menu_web_report){
            openFromMenu(WebReport.class);
        }else if (item.getItemId() ==R.id.menu_web_report1){
            openFromMenu(WebReport1.class);
        }else if (item.getItemId() ==R.id.menu_omni){
            openFromMenu(TelkomselOmni.class);
        }else if (item.getItemId() ==R.id.menu_pesan_wa){
            // The menu version of the chat shortcut shows a Toast before resetting the count and
            // opening the same conversation as the badge clicks.
            Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
            PrefsHelper.setCountChatWa(context,"0");
            String phone=PrefsHelper.getNowacs(context);
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra("jid", phone+"@s.whatsapp.net");
                intent.setPackage("com.whatsapp");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }else {
            // Any item without a case above only shows its own title in a Toast.
            Toast toast =Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT);
            toast.show();
        }
        // super is called for every item, including the ones handled above, and its result is what
        // the method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counts are refreshed when the activity leaves the foreground so the menu is current on
        // return, and the idle countdown stops while paused.
        refreshInboxCount();
        updateNotifCount(Integer.parseInt(PrefsHelper.getCountChatWa(context)));
        rebindNotificationService();
        idleTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cancels the countdown that onStop started, then refreshes both counters and rebinds the
        // listener before onStart and onResume run.
        idleTimer.cancel();
        refreshInboxCount();
        updateNotifCount(Integer.parseInt(PrefsHelper.getCountChatWa(context)));
        rebindNotificationService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown starts from the full ten minutes on every resume.
        idleTimer.start();
        updateNotifCount(Integer.parseInt(PrefsHelper.getCountChatWa(context)));
        refreshInboxCount();
        try {
            // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app;
            // registration failures are caught and only logged.
            context.registerReceiver(messageReceiver,
                    new IntentFilter("cylenor.com.hebatpay.DISPLAY_MESSAGE"),
                    Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(whatsAppReceiver,
                    new IntentFilter("Msg"),
                    Context.RECEIVER_NOT_EXPORTED);
            rebindNotificationService();
        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
       // A new HomeFragment replaces the container contents on every resume.
       showFragment(new HomeFragment());
       // When the stored session is not "masuk", the device model in AppConfig is set to "no".
       if(!PrefsHelper.getSessionLogin(context).equals("masuk")){
            appConfig.setDeviceModel("no");
        }
        if (!PrefsHelper.getLogoMerchant(context).isEmpty()) {
            UiUtils.loadUrl(context, profileImage, PrefsHelper.getLogoMerchant(context));
        }
        // Refreshes the inbox badge again now that the receivers are registered.
        refreshInboxCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is started again when the activity stops, so it keeps running while the
        // activity is in the background until onRestart cancels it.
        idleTimer.start();
        rebindNotificationService();
    }
    /**
     * perbarui jumlah pesan WhatsApp yang belum dibaca
     * @param notifCount
     */
    public void updateNotifCount(int notifCount) {
        try {
            // The parameter shadows the static field, so this.notifCount is needed to write the
            // shared static counter that onCreateOptionsMenu reads.
            this.notifCount = notifCount;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
