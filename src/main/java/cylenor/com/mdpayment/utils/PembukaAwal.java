/*
 * Splash screen that prepares the app and then routes the user. onCreate updates the security
 * provider, sets a full-screen layout, shows the app name and version, creates the network
 * checker, stores the merchant key and name, calls setNext, and finally loads a stored merchant
 * logo if one exists. When connected, setNext stores the server URL and licence key, runs
 * StartupTask, picks the next screen from the saved session, PIN and auto-lock settings, starts it
 * and finishes. When offline, it stores the same values but only shows a warning and stays.
 * clearCache and deleteRecursive are static helpers that empty the cache directory.
 */
package cylenor.com.mdpayment.utils;

import app.ui.AlertHelper;
import app.network.NetworkChecker;
import com.google.android.gms.security.ProviderInstaller;
import startup.StartupTask;
import com.google.android.gms.common.GoogleApiAvailability;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.PinLock;
import cylenor.com.mdpayment.activity.SetPinLock;
import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.mdpayment.stepper.StepperWizardLight;
import cylenor.com.pulsajepara.R;

import customfonts.MyTextView;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Halaman Splash
 * Dipakai untuk halaman opening screen pada saat pertama kali aplikasi dibuka
 */

public class PembukaAwal extends Activity {
    /**
     * Set to this activity in onCreate before setNext or the helpers read it.
     */
    private Context context;
    private AppConfig appConfig;
    private NetworkChecker koneksi;
    private MyTextView tVersi;
    private ImageView iLogo;

    private void setNext() {
        // The URL is built as V_PROD, a slash, the mkey string and a trailing slash.
        PrefsHelper.setVpnUrl(context, context.getString(R.string.V_PROD) + "/" + context.getString(R.string.mkey) + "/");
        PrefsHelper.setLisensiKey(context, context.getString(R.string.lisence));


        // Offline, nothing below runs: no StartupTask, no navigation, and the splash stays on
        // screen behind the warning dialog.
        if (koneksi.isConnected()) {
            new StartupTask(PembukaAwal.this).execute();

            Intent intent;
            String nama = "";
            String status = PrefsHelper.getSessionLogin(context);
            // Session value "masuk" selects the logged-in branch; any other value selects the
            // onboarding or sign-in branch.
            if (status.equals("masuk")) {
                appConfig.setStatus("no");

                // The cache is cleared only on the logged-in path, before the next screen starts.
                clearCache(context);

                // Logged-in routing: PIN status "ok" with auto-lock "on" goes to PinLock, PIN "ok"
                // with auto-lock off goes to MainActivity, and any other PIN status goes to
                // SetPinLock.
                if (PrefsHelper.getStatusPin(context).equals("ok")) {
                    if(PrefsHelper.getSetingAutoLock(context).equals("on")){
                        intent = new Intent(this, PinLock.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nama = "pinlock";
                    }else{
                        intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nama = "issplash";
                    }
                } else {
                    intent = new Intent(this, SetPinLock.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    nama = "setpinlock";

                }

            } else {
                // Without a session, devices on API 23 (M) or newer see the StepperWizardLight
                // onboarding and older ones go straight to SignIn; both get the "issplash" extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent =  new Intent(this, StepperWizardLight.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    intent = new Intent(this, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                nama = "issplash";
            }
            // The extra key varies by route ("pinlock", "setpinlock" or "issplash") while its
            // value is always true. finish removes the splash so Back does not return to it.
            startActivity(intent.putExtra(nama, true));
            finish();
        }else {
            new AlertHelper(context).showAlert("WARNING!", "Periksa koneksi jaringan internet Anda");
        }


    }




    /**
     * Empties the app cache directory. Any exception from the walk is swallowed, so a failed
     * cleanup does not stop navigation.
     */
    public static void clearCache(Context ctx) {
        try {
            deleteRecursive(ctx.getCacheDir());
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth first and returns true only if everything was removed. Example: for a
     * directory holding file a and folder b with file c, it deletes a, then c, then b, then the
     * directory. If c cannot be removed, it returns false at once and leaves b and the directory
     * in place. Null, or a path that is neither file nor directory, returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    private void setupHook() {
    }

    /**
     * Asks Play services asynchronously to update the security provider. On failure it posts the
     * Play services error notification for that request code; on success it does nothing.
     */
    private void updateSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int requestCode, Intent intent) {
                GoogleApiAvailability.getInstance().showErrorNotification(PembukaAwal.this, requestCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateSecurityProvider();
        setContentView(R.layout.activity_splash_screen);

        setupHook();
        context = this;
        appConfig = AppConfig.getInstance(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // Synchronous install as well; failures are printed and start-up continues.
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Everything through the logo load sits in one try block, so any exception here is printed
        // and skips the remaining steps, possibly including setNext, leaving the user on the
        // splash.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            tVersi = findViewById(R.id.txtversi);
            tVersi.setText("Powered By " + context.getString(R.string.app_name) + "\nVersi " + version);

            koneksi = new NetworkChecker(context);
            PrefsHelper.getInstance();
            iLogo = findViewById(R.id.iLogo);

            //set kunci dan nama merchant
            PrefsHelper.setMerchantKey(context, context.getString(R.string.mkey));
            // Stored as the merchant string and mkey joined by a colon, written before setNext
            // runs.
            PrefsHelper.setMerchant(context, context.getString(R.string.merchant) + ":" + context.getString(R.string.mkey));



            setNext();
            // The logo load runs after setNext; finish there only marks the activity as finishing,
            // so this code still executes.
            if (!PrefsHelper.getLogoMerchant(context).isEmpty()){
                UiUtils.loadUrl(context, iLogo, PrefsHelper.getLogoMerchant(context));
            }

        }catch (Exception e){
            e.printStackTrace();
        }



    }
}
