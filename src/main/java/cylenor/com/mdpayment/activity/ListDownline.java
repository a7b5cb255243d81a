/*
 * Shows the logged-in agent's downlines and offers actions on each one: a deposit transfer, a
 * detail view and a markup edit. LoadDownlineTask fetches the rows as a JSON array. The activity
 * and its task share one list, downlines, which is cleared and refilled only on the UI thread, and
 * the row click handler indexes it by adapter position. The search text, and the username of a
 * tapped row, are written to the session's destination number, which the next load sends as
 * nomorTujuan. onResume resets that value to empty, so each return to the screen loads the
 * unfiltered request. A row tap opens a bottom sheet whose buttons lead to the detail dialog, the
 * edit-markup dialog with its Retrofit call, or the transfer screen.
 */
package cylenor.com.mdpayment.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.HttpClient;
import app.ui.AlertHelper;
import app.model.ProfileAdapter;
import app.model.ProfileItem;
import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.RetrofitClient;
import app.network.StatusResponse;
import app.task.DetailDownlineTask;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import cylenor.com.pulsajepara.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.trncic.library.DottedProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own swipe-refresh and click listener, so onRefresh and onClick below both
 * restart the load the same way.
 */
public class ListDownline extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    private Context context;
    private AppConfig session;
    private RecyclerView recyclerView;

    LoadingDialog progressDialog;
    private DottedProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EditText cari;
    private LinearLayout indikatorloading;
    private FancyButton btnCek;
    /**
     * The same instance is handed to every LoadDownlineTask and to the adapter that task builds,
     * so index i here is row i on screen.
     */
    private List<ProfileItem> downlines = new ArrayList<>();
    /**
     * Taken from the bottom_sheet view in the activity layout; showBottomSheet only collapses it
     * before opening the separate BottomSheetDialog.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;

    /**
     * Rebuilt on every row tap and set back to null when that dialog is dismissed.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * These point at the views of the latest detail dialog; showDetailDialog reassigns them each
     * time and hands them to DetailDownlineTask to fill.
     */
    private TextView kategori,nama,idrekening,idagen,status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listdownline);
        context = this;

        // One shared AppConfig holds the destination number that the load task and the row click
        // both read or write.
        session = AppConfig.getInstance(this);

        recyclerView = findViewById(R.id.recyclerView2);
        progressBar = findViewById(R.id.progrebar);
        indikatorloading = findViewById(R.id.tvloading);
        swipeRefresh = findViewById(R.id.swip);
        swipeRefresh.setOnRefreshListener(this);
        progressDialog = new LoadingDialog(context);

        setupToolbar();

        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        cari = findViewById(R.id.cari);
        btnCek = findViewById(R.id.cek);

        btnCek.setOnClickListener(this);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tapped after a reload emptied the list, before it is laid out again, has
                // no position.
                if (position == RecyclerView.NO_POSITION) return;
                // Each ProfileItem field goes to a different use: the username becomes the
                // session's destination number and the userid, the phone number becomes nomor and
                // the merchant is passed on as idagen.
                ProfileItem downline = downlines.get(position);
                session.setDestinationNumber(downline.getUsername());
                String nomor = downline.getPhoneNumber();
                String userid = downline.getUsername();
                String idagen = downline.getMerchant();
                showBottomSheet(nomor, userid, idagen);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // The callback runs once after typing settles, not per keystroke. It writes the text into
        // the session before the load, so doInBackground sends it as nomorTujuan. Both branches
        // start the same load; an empty field simply sends an empty filter, the same value
        // onResume sets.
        cari.addTextChangedListener(new DelayedTextWatcher(1200L){
            @Override
            public void onDelayedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());

                if(s.length()>0){
                    new LoadDownlineTask(context,recyclerView,progressBar,indikatorloading,swipeRefresh,downlines).execute();
                }else{
                    new LoadDownlineTask(context,recyclerView,progressBar,indikatorloading,swipeRefresh,downlines).execute();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upgrade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow arrives here as android.R.id.home; finish() closes this screen, and the
        // super call's result decides whether AppCompat goes on to onSupportNavigateUp.
        if(id==android.R.id.home){
            finish();
        }else{
            // Every menu item other than home opens the add-downline form, flagged with
            // tambahdownline set to true.
            startActivity(new Intent(context, FormTambahDownline.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("tambahdownline",true));
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("List Downline");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Sends an editmarkup request for the downline whose phone number is tujuan, using the stored
     * login credentials, merchant, agent id and licence key. On success it reopens the detail
     * dialog for tujuan and user and closes the edit dialog passed in as dialog. The loading
     * dialog stays up until a reply or failure arrives.
     */
    private void editMarkup(String tujuan, String markup, final String user, final Dialog dialog){
        progressDialog.show();
        final ApiService helper = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(context)).create(ApiService.class);

        HashMap<String,String> op = new HashMap<>();
        op.put("act","editmarkup");
        op.put("jumlah",markup);
        op.put("tujuan",tujuan);
        op.put("username",PrefsHelper.getLoginUsername(context));
        op.put("merchant", PrefsHelper.getMerchant(context));
        op.put("idagen",PrefsHelper.getIdAgen(context));
        op.put("password",PrefsHelper.getLoginPassword(context));
        op.put("lisensikey",PrefsHelper.getLisensiKey(context));

        // Retrofit on Android delivers these callbacks on the main thread, so the dialogs and
        // toasts below can be shown directly.
        helper.fetchMarkup(op).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                try{
                    // An unsuccessful HTTP reply has a null body, so getStatus throws and the
                    // catch below shows the connection toast instead.
                    int success = response.body().getStatus();

                    // Status 1 is success. Status 2 to 5 each show one fixed message in a
                    // non-cancelable alert and leave the edit dialog open so the user can retry.
                    if(success==1){
                        new AlertHelper(context).showSuccess("Markup downline berhasil di edit.");
                        showDetailDialog(tujuan, user);
                        dialog.dismiss();
                    }
                    else if(success==2){
                        progressDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Data member tidak di temukan.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                    else if(success==3){
                        progressDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Status Member NONAKTIF.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                    else if(success==4){
                        progressDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Jumlah markup salah.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                    else if(success==5){
                        progressDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Status lisensi Nonaktif!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }

                    // Runs after every branch, so status 1, and any code outside 1 to 5, also
                    // close the loading dialog. A code such as 7 ends here with no message at all.
                    progressDialog.dismiss();

                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(context,"Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.",Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context,"Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.",Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Builds a fresh bottom sheet for one tapped downline. Its three buttons capture nomor_tujuan,
     * userid and idagen, so each action works on the row that was tapped.
     */
    private void showBottomSheet(final String nomor_tujuan, final String userid, final String idagen) {

        // The layout's own bottom sheet is collapsed so it does not sit expanded behind the
        // dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View viewBottomsheet = getLayoutInflater().inflate(R.layout.bottom_sheet_downline, null);
        viewBottomsheet.findViewById(R.id.btn_keluar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back target is stored before the transfer screen starts, so that screen can
                // read where to return to.
                session.setBackTarget("BACKTODOWNLINE");
                Intent i = new Intent(context, FormTransferDeposit.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        viewBottomsheet.findViewById(R.id.btn_detail2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(nomor_tujuan, userid);
            }
        });

        viewBottomsheet.findViewById(R.id.btn_editmarkup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMarkupDialog(nomor_tujuan, userid, idagen);
            }
        });


        // A new dialog is created per tap; the field only tracks the one currently shown.
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(viewBottomsheet);

        if (Build.VERSION.SDK_INT >= 21)
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        bottomSheetDialog.show();
        // The listener is attached after show() and clears the field on any dismissal, whether by
        // swipe, by tapping outside or in code.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetDialog = null;
            }
        });

    }

    /**
     * Opens the detail popup for one downline. It is called from the bottom sheet and again after
     * a successful markup edit, so each call builds a new dialog and rebinds the detail fields.
     */
    private void showDetailDialog(String nomor_tujuan, String userid) {
        final Dialog dialog = new Dialog(ListDownline.this);
        session = AppConfig.getInstance(context);
        // The phone number is stored through setBannerUrl in the session before DetailDownlineTask
        // is created.
        session.setBannerUrl(nomor_tujuan);

        final TextView namamember2;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.form_detail_downline);
        dialog.setCancelable(true);
        // The window's current attributes are copied first, so only width and height change when
        // lp is applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        kategori = dialog.findViewById(R.id.title);
        nama = dialog.findViewById(R.id.etproviderdownline);
        namamember2 = dialog.findViewById(R.id.nomorhptujuan);
        namamember2.setText(userid);
        idrekening = dialog.findViewById(R.id.namabankmember);
        idagen = dialog.findViewById(R.id.namamember);
        status = dialog.findViewById(R.id.saldomember);

        // The task gets only the context and the five views; the userid line is filled directly
        // above, not by the task.
        new DetailDownlineTask(context,kategori,nama,idrekening,idagen,status).execute();

        ImageButton btn_close = dialog.findViewById(R.id.close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * merchant is used only in the dialog title, for example "Edit Markup (m1)" for merchant m1.
     * nomor and user go to editMarkup when the form is saved.
     */
    private void showEditMarkupDialog(final String nomor, final String user, String merchant) {
        final Dialog dialog = new Dialog(ListDownline.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.form_edit_markup);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText etmarkup = dialog.findViewById(R.id.namamember);

        TextView txt = dialog.findViewById(R.id.ketmarkup);
        txt.setText("Edit Markup" + " (" + merchant + ")");
        AppCompatButton btn_cancel = dialog.findViewById(R.id.btn_cancel_edit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AppCompatButton btn_simpan = dialog.findViewById(R.id.btnsimpan);
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value is only trimmed, with no client-side check. An empty or non-numeric
                // amount is still sent, and the reply's status decides the outcome.
                String markup = etmarkup.getText().toString().trim();
                editMarkup(nomor, markup, user, dialog);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the filter here also drops a username left in the session by an earlier row
        // tap, so the reload after returning sends an empty nomorTujuan.
        session.setDestinationNumber("");
        new LoadDownlineTask(context, recyclerView, progressBar, indikatorloading, swipeRefresh, downlines).execute();
        PrefsHelper.setSessionActivity(context,"nonaktif");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not just finish this activity. It starts MainActivity
        // with CLEAR_TOP and issplash set to true.
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash",true));
    }

    @Override
    public void onRefresh() {


        try {
            // Clears before the task starts; onPreExecute clears again and notifies the adapter.
            downlines.clear();
            new LoadDownlineTask(context, recyclerView, progressBar, indikatorloading, swipeRefresh, downlines).execute();
            // The swipe spinner is stopped at once; the task's own dotted progress bar shows the
            // load from here on.
            swipeRefresh.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // Only the cek button is routed here, and it reloads with whatever filter the session
        // currently holds.
        if(v.getId()==R.id.cek){


            try {
                downlines.clear();
                new LoadDownlineTask(context, recyclerView, progressBar, indikatorloading, swipeRefresh, downlines).execute();
                swipeRefresh.setRefreshing(false);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean onSupportNavigateUp(){
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash",true));
        return true;
    }

    /**
     * An inner, non-static task, so it can reach ListDownline.this. Its fields shadow the
     * activity's fields of the same names, and the constructor fills them from its arguments.
     */
    public class LoadDownlineTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekTransaksi";
        private String response = "";
        private Context context;
        private AppConfig session;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout indikatorloading;
        private ProfileAdapter adapter;
        private SwipeRefreshLayout swipeRefresh;
        /**
         * Passed to ProfileAdapter; it starts at 4 and is set to 2 only on a successful load.
         */
        private int resultState =4;
        List<ProfileItem> downlines = new ArrayList<>();
        // The rows parsed in the background; onPostExecute moves them into downlines on the UI thread.
        private List<ProfileItem> fresh = new ArrayList<>();

        public LoadDownlineTask(Context context, RecyclerView recyclerView, DottedProgressBar progressBar, LinearLayout indikatorloading, SwipeRefreshLayout swipeRefresh, List<ProfileItem> downlines) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.indikatorloading = indikatorloading;
            this.swipeRefresh = swipeRefresh;
            // The activity's own list replaces the task's field here, so clearing and refilling it
            // on the UI thread below changes the list the item click handler indexes by position.
            this.downlines = downlines;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is empty from here until the load ends; the shown adapter is told, so
            // its rows go too.
            downlines.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            indikatorloading.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // context is reassigned to the enclosing activity before it is used for the
            // preferences and the session lookup.
            session = AppConfig.getInstance(this.context = ListDownline.this);

            // The endpoint is the stored VPN URL with the script name appended, so the stored URL
            // must end with a slash.
            String url = PrefsHelper.getVpnUrl(context)+"data_list_downline.php";

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("username", PrefsHelper.getLoginUsername(context));
            hashMap.put("idagen", PrefsHelper.getIdAgen(context));
            hashMap.put("password", PrefsHelper.getLoginPassword(context));
            hashMap.put("merchant", PrefsHelper.getMerchant(context));
            hashMap.put("nomorTujuan", session.getDestinationNumber());
            // the password is kept out of the log
            HashMap<String, String> logParams = new HashMap<>(hashMap);
            logParams.remove("password");
            Log.d(logTag,logParams+"");
            try {
                HttpClient httpClient = new HttpClient();
                // The request carries the login credentials, agent id, merchant and the session's
                // destination number as its filter.
                response = httpClient.post(url, hashMap);
                Log.d("response2",response);

                // The body must be a JSON array of objects. For example,
                // {"nama":"A","saldo":"10","nomorhp":"p","username":"u1","merchant":"m"} becomes
                // ProfileItem("A","10","p","u1","m").
                JSONArray jsonArray = new JSONArray(response);
                // fresh is cleared first, so even though the task is single-use, the list only
                // ever holds the rows from this one parse.
                fresh.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ProfileItem item = new ProfileItem(object.getString("nama"), object.getString("saldo"), object.getString("nomorhp"),object.getString("username"), object.getString("merchant"));
                    fresh.add(item);
                }

                // Set only after every row parses. If a row lacks any of the five keys, a
                // JSONException leaves the raw body here, and onPostExecute drops whatever rows
                // were already parsed.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // doInBackground only ever returns null, so this check always passes.
            if (aVoid == null) {
                // response equals "ok" only when the whole array parsed. An empty array "[]" also
                // lands here and shows an empty list with the failure indicator hidden.
                if (response == "ok") {
                    session = AppConfig.getInstance(this.context = ListDownline.this);
                    // Refilling the shared list on the UI thread keeps the click handler's indices
                    // in line with the rows the new adapter shows.
                    downlines.clear();
                    downlines.addAll(fresh);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    resultState = 2;
                    // Every successful load builds a new adapter and a new layout manager rather
                    // than updating the old ones.
                    adapter = new ProfileAdapter(context, session, downlines, resultState);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(mLayoutManager);

                    progressBar.setVisibility(View.GONE);
                    progressBar.stopProgress();

                    indikatorloading.setVisibility(View.GONE);
                } else {
                    // A body that is not a JSON array, or any row missing a key, ends here: the
                    // list is empty, the refresh area is hidden and indikatorloading is shown in
                    // its place.
                    downlines.clear();
                    swipeRefresh.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.stopProgress();
                    indikatorloading.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
