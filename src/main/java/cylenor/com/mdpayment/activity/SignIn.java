/*
 * Login screen: typed credentials are checked and posted with the stored merchant id and licence
 * key to the login endpoint. Alternatively, an Account Kit email or phone flow verifies an
 * identity, and that identity is passed to the same login method with the licence key as the
 * password. On status 1, login copies every profile field of the reply into PrefsHelper and
 * AppConfig and then routes: Account Kit logins mark the session and open MainActivity or
 * SetPinLock, while typed logins open VerificationCode, and both start a SyncTask. Other statuses
 * reset the stored credentials and show an alert. Registration results store the verified phone
 * number and open SignUp.
 */
package cylenor.com.mdpayment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.AlertHelper;
import app.network.NetworkChecker;
import connection.NetworkSetup;
import helper.ScreenOpener;
import androidx.core.app.ActivityCompat;
import app.network.AccountInfo;
import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.RetrofitClient;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.AccountKit;
import task.SyncTask;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.mdpayment.utils.PembukaAwal;
import cylenor.com.pulsajepara.R;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.UIManager;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;

import customfonts.MyTextView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;

public class SignIn extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the callbacks use it for preferences, dialogs and starting
     * activities.
     */
    private Context context;
    LoadingDialog progressDialog;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Request codes that onActivityResult uses to tell a login Account Kit result from a
     * registration one.
     */
    public static int REQUEST_CODE_LOGIN = 99;
    public static int REQUEST_CODE_REGISTER = 88;
    private LinearLayout layoutPlaceholder, layoutPhoneLogin;
    /**
     * Holds the SkinManager built in startEmailLogin, which is assigned inside the same expression
     * that passes it to the configuration builder.
     */
    UIManager uiManager;
    private ProgressBar progressBar;
    private ImageView logoImage;
    private MyTextView signUpText;
    /**
     * Assigned in onCreate and again after each successful login; onClick and the registration
     * callback use it to store the sign-up phone.
     */
    private AppConfig sessionManager;
    /**
     * Created in onCreate inside the try block; attemptLogin asks it whether a connection is
     * available before sending anything.
     */
    private NetworkChecker connectionChecker;

    /**
     * Calls PrefsHelper.getInstance when the activity object is constructed, before any lifecycle
     * method runs, and discards the result.
     */
    public SignIn() {
    	PrefsHelper.getInstance();
    }

    /**
     * Requires onCreate to have set context and progressDialog; the loading dialog is shown here
     * and dismissed on every outcome of the request.
     */
    private void login(String username, String password) {
    	progressDialog.show();

        // The server address is read from the stored VPN URL each time, so a change to that
        // preference takes effect on the next attempt.
        ApiService apiInterface = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(this.context)).create(ApiService.class);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        map.put("merchant", PrefsHelper.getMerchant(context));
        map.put("lisensikey", PrefsHelper.getLisensiKey(context));
        apiInterface.login(map).enqueue(new Callback<AccountInfo>() {
            @Override
            public void onResponse(Call<AccountInfo> call, Response<AccountInfo> response) {
                try {
                    // A null body from a non-successful HTTP status makes getStatus throw, and the
                    // catch below shows the retry toast.
                    int respons = response.body().getStatus();
                    // All profile values from the reply are stored before any navigation, so the
                    // next screens can read them from PrefsHelper.
                    if (respons==1) {
                        PrefsHelper.setNamaUser(context, response.body().getNamaUser());
                        PrefsHelper.setSaldo(context, response.body().getSaldo());
                        PrefsHelper.setEmailUser(context, response.body().getEmailUser());
                        PrefsHelper.setSessionKey(context, response.body().getSessionKey());
                        PrefsHelper.setNamaMerchant(context, response.body().getNamaMerchant());
                        PrefsHelper.setAlamatMerchant(context, response.body().getAlamatMerchant());
                        PrefsHelper.setPhoneMerchant(context,response.body().getPhoneMerchant());
                        PrefsHelper.setEmailMerchant(context, response.body().getEmailMerchant());
                        PrefsHelper.setWebMerchant(context, response.body().getWebMerchant());
                        PrefsHelper.setLoginUsername(context, response.body().getLoginUsername());
                        PrefsHelper.setIdAgen(context, response.body().getIdAgen());
                        PrefsHelper.setLoginPassword(context, response.body().getLoginPassword());
                        PrefsHelper.setKeyAutoGabung(context, response.body().getKeyAutoGabung());
                        PrefsHelper.setUpPpobGabung(context, response.body().getUpPpobGabung());
                        PrefsHelper.setUpAutoGabung(context, response.body().getUpAutoGabung());
                        sessionManager = AppConfig.getInstance(context);
                        // The username is stored through setIpAddress and the password through
                        // setLocale on the AppConfig instance.
                        sessionManager.setIpAddress(username);
                        sessionManager.setLocale(password);
                        // Account Kit logins pass the licence key as password
                        if (password.equals(PrefsHelper.getLisensiKey(context))) {
                            // The session marker "masuk" is written only on this branch;
                            // typed-credential logins leave it unchanged and open VerificationCode
                            // instead.
                            progressDialog.dismiss();
                            PrefsHelper.setSessionLogin(context, "masuk");
                            // Putting the literal first means a null PIN status selects SetPinLock
                            // instead of throwing.
                            if ("ok".equals(response.body().getPinStatus())) {
                                startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("login", true));
                            }else{
                                context.startActivity(new Intent(context, SetPinLock.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("login", true));
                            }
                            AlertHelper alertHelper = new AlertHelper(context);
                            alertHelper.showMessage("Login berhasil...");
                            SyncTask task = new SyncTask(context);
                            task.execute();
                        }else{
                            progressDialog.dismiss();
                            startActivity(new Intent(context, VerificationCode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("login", true));
                            AlertHelper alertHelper = new AlertHelper(context);
                            alertHelper.showMessage("Mengirim kode OTP...");
                            SyncTask task = new SyncTask(context);
                            task.execute();
                        }
                    }else if (respons== 2) {
                        progressDialog.dismiss();
                        PrefsHelper.setLoginUsername(context, "0");
                        PrefsHelper.setLoginPassword(context, "0");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Cek username dan password Anda.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respons== 3) {
                        progressDialog.dismiss();
                        PrefsHelper.setLoginUsername(context, "0");
                        PrefsHelper.setLoginPassword(context, "0");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Status Member NONAKTIF.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respons== 4) {
                        progressDialog.dismiss();
                        PrefsHelper.setLoginUsername(context, "0");
                        PrefsHelper.setLoginPassword(context, "0");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Status Member GANDA. Silahkan hubungi Administrator Anda.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respons== 5) {
                        progressDialog.dismiss();
                        PrefsHelper.setLoginUsername(context, "0");
                        PrefsHelper.setLoginPassword(context, "0");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Status lisensi Nonaktif! Coba buka aplikasi kembali dari Awal.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    // Runs for every status that did not throw, including status 1, where the
                    // branch already dismissed the dialog.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AccountInfo> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context,    "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        });
    }
    
	/**
	 * Starts Account Kit for email login with a token response, styled with a translucent skin, a
	 * colour resource, a drawable, a white tint and a tint intensity of 0.00; the result returns
	 * under REQUEST_CODE_LOGIN.
	 */
	public void startEmailLogin() {
        Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
        		LoginType.EMAIL, AccountKitActivity.ResponseType.TOKEN);         
        builder.setUIManager(uiManager = new SkinManager(
        				SkinManager.Skin.TRANSLUCENT,
                        getResources().getColor(R.color.ApkProtector_dup_0x7f060071),
                        R.drawable.ApkProtector_dup_0x7f08007c,
                        SkinManager.Tint.WHITE,
                        0.00));
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                builder.build());
        startActivityForResult(intent, REQUEST_CODE_LOGIN);        
    }
    /**
     * Hides the progress bar, then checks connectivity and then the fields in order, so an empty
     * username is reported before an empty password. The text is sent untrimmed, so
     * whitespace-only input counts as filled. Only Resources.NotFoundException is caught here.
     */
    protected void attemptLogin() {
        try {
        progressBar.setVisibility(View.INVISIBLE);
        if (connectionChecker.isConnected()) {

            if (usernameField.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "Username tidak boleh kosong", Toast.LENGTH_SHORT).show();
            } else if (passwordField.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please Enter password", Toast.LENGTH_SHORT).show();
            } else {
                login(usernameField.getText().toString(), passwordField.getText().toString());
            }
        } else {
            Toast.makeText(getApplicationContext(), "Cek koneksi internet Anda", Toast.LENGTH_SHORT).show();
        }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      	// For both request codes, the Account Kit result is read from the extra: an error
	      	// returns silently, a cancel shows a message, and otherwise the current account is
	      	// fetched asynchronously through AccountKit.getCurrentAccount.
	      	super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE_LOGIN) {
	            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
	            if(loginResult.getError() != null){
	            	return;	            
	            } else if (loginResult.wasCancelled()) {
	            	AlertHelper alertHelper = new AlertHelper(context);
	                alertHelper.showMessage("Batal Login.");
	            } else{
	            	loginResult.getAccessToken();
					AccountKitCallback<Account> callback = new AccountKitCallback<Account>() {
	                    @Override
	                    public void onSuccess(Account result) {
	                        result.getId();
	                        // Phone and email are checked separately, and each non-null one starts
	                        // its own login call with the licence key as the password, which sends
	                        // login down its Account Kit branch.
	                        final PhoneNumber phoneNumber = result.getPhoneNumber();
	                        if (phoneNumber != null) {
	                            final String phone = phoneNumber.toString();
	                            login(phone, PrefsHelper.getLisensiKey(context));
	                        }
							String emailString = result.getEmail();
							if (emailString != null) {
								login(emailString,  PrefsHelper.getLisensiKey(context));
			                }
	                    }

	                    @Override
	                    public void onError(AccountKitError error) {
	                    	AlertHelper alertHelper = new AlertHelper(context);
			           		alertHelper.showAlert("WARNING!", "Gagal masuk, silahkan coba beberapa saat lagi.");
	                    }
	                };
	                AccountKit.getCurrentAccount(callback);
	            }	            
	        }else if (requestCode == REQUEST_CODE_REGISTER) {            
	            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
	            if(loginResult.getError() != null){
	            	return;
	            } else if (loginResult.wasCancelled()) {
	            	AlertHelper alertHelper = new AlertHelper(context);
	                alertHelper.showMessage("Batal Daftar.");
	            } else{
	                loginResult.getAccessToken();                
	                    AccountKitCallback<Account> callback = new AccountKitCallback<Account>() {
						@Override
	                    public void onSuccess(Account result) {
	                        result.getId();
	                        // Registration uses only the phone number: it is saved in AppConfig
	                        // with setSignUpPhone before SignUp is opened; an account without a
	                        // phone does nothing here.
	                        final PhoneNumber phoneNumber = result.getPhoneNumber();
	                        if (phoneNumber != null) {
	                            final String phone = phoneNumber.toString();
	                            sessionManager.setSignUpPhone(phone);
	                            context.startActivity(new Intent(context, SignUp.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("login", true));
	                        }
	                    }
	                    @Override
	                    public void onError(AccountKitError error) {
	                    	AlertHelper alertHelper = new AlertHelper(context);
			           		alertHelper.showAlert("WARNING!", "Gagal, silahkan coba beberapa saat lagi.");
	                    }
	                };
	                AccountKit.getCurrentAccount(callback);
	            }
	        }
		}


    @Override
    public void onBackPressed() {
        // Sends the user to the launcher home screen and then ends the process with System.exit,
        // so back never returns to an earlier activity from this screen.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
        finish();
    }
    @Override
    public void onClick(View v) {
        // The sign-up text clears any phone stored by the registration flow before opening SignUp,
        // the login button runs attemptLogin, and the forgot-password view opens
        // ForgotPasswordActivity.
        switch (v.getId()) {
	        case R.id.ApkProtector_dup_0x7f09015e:
	            sessionManager.setSignUpPhone("");
	            context.startActivity(new Intent(context, SignUp.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("login", true));
	            break;
	        case R.id.ApkProtector_dup_0x7f090276:
	            attemptLogin();
	            break;
	        case R.id.lupa_password:
	            context.startActivity(new Intent(context, ForgotPasswordActivity.class));
	            break;
        }
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c00f8);
        context = SignIn.this;

        // Asks for SEND_SMS at runtime when the check does not return
        // PackageManager.PERMISSION_GRANTED (0), using 110 as the request code.
        if (ContextCompat.checkSelfPermission(this, "android.permission.SEND_SMS") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.SEND_SMS"}, 110);
        }

        sessionManager = AppConfig.getInstance(context);
        progressDialog = new LoadingDialog(context);

        layoutPlaceholder = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090275);
        // The empty listener still makes the placeholder layout clickable, so taps on it are
        // consumed.
        layoutPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        layoutPhoneLogin = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090274);
        layoutPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startEmailLogin();
            }
        });
        // All setup from NetworkSetup to the EXIT check shares one try block; an exception at any
        // step is printed and the rest of the block is skipped.
        try {
    	NetworkSetup.setup(context);
        connectionChecker = new NetworkChecker(getApplicationContext());
        usernameField = (EditText) findViewById(R.id.ApkProtector_dup_0x7f090495);
        passwordField = (EditText) findViewById(R.id.ApkProtector_dup_0x7f090334);
        signUpText = (MyTextView) findViewById(R.id.ApkProtector_dup_0x7f09015e);
        signUpText.setOnClickListener(this);
        findViewById(R.id.lupa_password).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.ApkProtector_dup_0x7f090277);
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.ApkProtector_dup_0x7f090276).setOnClickListener(this);
        
        logoImage = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f090278);
        // The merchant logo is loaded only when a non-empty URL is stored, so the layout's default
        // image stays otherwise.
        if (!PrefsHelper.getLogoMerchant(context).isEmpty()) {
        	UiUtils.loadUrl(context, logoImage, PrefsHelper.getLogoMerchant(context));
        }
        // When the activity is started with the boolean extra EXIT set to true, it also opens
        // PembukaAwal through ScreenOpener.
        if (getIntent().getBooleanExtra("EXIT",false)!= false) {
        	ScreenOpener.open(context, PembukaAwal.class);
		}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Phone variant of the Account Kit flow, returning an authorization code instead of a token
	 * and using the same REQUEST_CODE_LOGIN; its public void (View) signature is the form a layout
	 * android:onClick attribute requires.
	 */
	public void phoneLogin(final View view) {
		final Intent intent = new Intent(getApplicationContext(), AccountKitActivity.class);
		AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
	            LoginType.PHONE, AccountKitActivity.ResponseType.CODE);
		intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
    
    
	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
    protected void onResume() {
        super.onResume();
    }

}
