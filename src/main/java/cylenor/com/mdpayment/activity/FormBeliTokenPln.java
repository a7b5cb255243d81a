/*
 * Lets the user pick a customer number (typed, from contacts, from a favourites screen or from a
 * scanner), loads products and then prices from the server, and on a price tap stores the choice
 * in the AppConfig session and opens Checkout. onCreate sets the session values the product
 * request reads and starts ProductCheckTask. Its onPostExecute fills the activity's productItems,
 * takes the first product and chains a PriceCheckTask, and each later spinner selection starts
 * another one. Both tasks parse a JSON array into a private list off the UI thread and copy it
 * into the activity's shared lists in onPostExecute. The spinner and price-click listeners index
 * those shared lists by position.
 */
package cylenor.com.mdpayment.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.IconTextAdapter;
import app.model.NewsAdapter;
import app.model.NewsItem;
import app.model.ProductItem;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextView;

import app.ui.AlertHelper;
import storage.ResultStore;
import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token purchase form: loads the product list, then the price list for the chosen product.
 * Selected values travel through the AppConfig session: setProductId holds the product id that
 * PriceCheckTask sends as idProduk, and setDestinationNumber holds the typed customer number that
 * ProductCheckTask sends as nomorTujuan.
 */
public class FormBeliTokenPln extends AppCompatActivity
{
	private Spinner productSpinner;
	private LinearLayout detailLayout;
	private RelativeLayout contentLayout;
	private RecyclerView productList;
	private RelativeLayout loadingLayout;
	private LinearLayout errorLayout;
	private ProgressBar progressBar;
	private DottedProgressBar dottedProgress;
	private LinearLayout priceLayout;
	private Context context;
	private AppConfig session;
	private CardView productCard;
	private LinearLayout nominalLayout;
	private MyTextView titleText;
	private CardView priceCard;
	private MaterialEditText phoneInput;
	private View detailPanel;
	private View menuOptionFirst;
	private View menuOptionSecond;
	private View menuOptionThird;
	/**
	 * Grid width handed to NewsAdapter; PriceCheckTask sets it to 2 before building the adapter.
	 */
	private int columnCount = 4;
	/**
	 * Whether the three option views are open; toggleDetails keeps it in step with the arrow icon.
	 */
	private boolean detailsExpanded = false;

	/**
	 * Shared with every PriceCheckTask and read by the price-click listener, so the row positions
	 * on screen match this list's indices.
	 */
	private List<NewsItem> priceItems = new ArrayList<NewsItem>();
	/**
	 * The same list object is handed to ProductCheckTask, which rebuilds it in place, so the
	 * spinner listener sees the loaded products without a reference swap.
	 */
	final List<ProductItem> productItems = new ArrayList<ProductItem>();

	private NewsAdapter priceAdapter;
	private NumberFormat currencyFormat;
	private ProgressBar progressBarSecond;

	/**
	 * Posts the login fields plus session.getProductTypeId and getDestinationNumber to
	 * "?get=produk", then fills the spinner and starts the first price load.
	 */
	public class ProductCheckTask extends AsyncTask<Void, Void, Void>
	{
		private String tag = "CekProduk";
		private String response = "";
		private Context context;
		private AppConfig session;
		private RecyclerView recycler;
		private Spinner spinner;
		private CardView card;
		private LinearLayout loadingContainer;
		private RelativeLayout contentContainer;
		private RelativeLayout layoutData;
		private LinearLayout errorContainer;
		private ProgressBar progressBar;
		private DottedProgressBar dottedProgress;
		private NewsAdapter productAdapter;

		/**
		 * Holds the caller's list after construction; onCreate passes the activity's productItems,
		 * so edits here are edits to that field.
		 */
		List<ProductItem> productItems;
		// Filled in the background; the list on screen takes its rows on the UI thread.
		private final List<ProductItem> loaded = new ArrayList<>();
		/**
		 * Also the caller's list; it is handed on unchanged to the chained PriceCheckTask.
		 */
		List<NewsItem> priceItems;
		public ProductCheckTask(Context context, Spinner spinner, RecyclerView recycler,

								CardView card,  LinearLayout loadingContainer, RelativeLayout contentContainer, RelativeLayout layoutData,
								LinearLayout errorContainer, ProgressBar progressBar, ProgressBar progressBarSecond, DottedProgressBar dottedProgress, List<ProductItem> productItems, List<NewsItem> priceItems, NewsAdapter productAdapter,
								CardView priceCard,  MyTextView titleText)
		{
			PrefsHelper.getInstance();
			this.priceItems = new ArrayList<NewsItem>();
			this.productItems = new ArrayList<ProductItem>();
			this.context=context;
			this.spinner = spinner;
			this.recycler=recycler;
			this.card=card;
			this.loadingContainer = loadingContainer;
			this.contentContainer = contentContainer;
			this.layoutData = layoutData;
			this.errorContainer = errorContainer;
			this.progressBar = progressBar;
			this.dottedProgress = dottedProgress;
			this.priceItems = priceItems;
			this.productAdapter = productAdapter;
			this.productItems = productItems;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Empties the shared list before the request, so no stale product can be picked by
			// position while loading.
			productItems.clear();
			// The activity passes detailLayout as loadingContainer, so that view shows while
			// products load and is hidden again on either outcome.
			loadingContainer.setVisibility(View.VISIBLE);
			card.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Reads its context and session from the enclosing activity rather than from the
			// constructor arguments.
			context = FormBeliTokenPln.this;
			session = AppConfig.getInstance(context);
			String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.api_url) + "?get=produk";

			HashMap<String, String> data = new HashMap<>();
			data.put("username", PrefsHelper.getLoginUsername(context));
			data.put("idagen", PrefsHelper.getIdAgen(context));
			data.put("password", PrefsHelper.getLoginPassword(context));
			data.put("nomorTujuan", session.getDestinationNumber());
			data.put("idJenisProduk", session.getProductTypeId());
			data.put("merchant", PrefsHelper.getMerchant(context));
			data.put("session_key", PrefsHelper.getSessionKey(context));
			data.put("lisensikey", PrefsHelper.getLisensiKey(context));

			// Only the key names reach the log, never the values such as the password.
			Log.d(tag,"" + data.keySet());
			try
			{
				response = new HttpClient().post(url, data);

				// A body that is not a JSON array throws here; the catch leaves response holding
				// the raw text, so onPostExecute takes the failure branch.
				JSONArray details = new JSONArray(response);

				// The rows go to a list of this task's own; onPostExecute rebuilds the activity's
				// productItems (the one the spinner listener indexes) from it in place.
				for (int i = 0; i < details.length(); i++)
				{
					JSONObject jb = details.getJSONObject(i);
					ProductItem item = new ProductItem(
							jb.getInt("id"),
							jb.getString("nama_produk").toUpperCase().replace("-", " "),
							jb.getString("icon_produk")
					);
					loaded.add(item);
				}

				// Marker read by onPostExecute; it is set only after every row parsed.
				response = "ok";

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread, so the shared list changes where the spinner adapter and
			// listener read it. Rows parsed before a failure are copied too.
			productItems.clear();
			productItems.addAll(loaded);
			// Success needs both the marker and at least one product; an empty array falls through
			// to the warning.
			if (response == "ok" && !productItems.isEmpty())
			{
				context = FormBeliTokenPln.this;
				session = AppConfig.getInstance(context);
				// The first product becomes the current selection, so the price request has an
				// idProduk before the user touches the spinner.
				ProductItem item = productItems.get(0);
				session.setProductName(item.getName());
				session.setProductId(item.getId());

				IconTextAdapter adapter = new IconTextAdapter(context, productItems);
				spinner.setAdapter(adapter);
				spinner.setVisibility(View.VISIBLE);
				loadingContainer.setVisibility(View.GONE);

				(new PriceCheckTask(context, recycler, card, loadingContainer, contentContainer, layoutData, errorContainer, progressBar, progressBar, dottedProgress, priceItems, productAdapter, currencyFormat)).execute();

			}
			else
			{
				(new AlertHelper(context)).showTitled("WARNING!", "Produk tidak di temukan.");

				// Refers to the activity's nominalLayout, since the task has no field of that
				// name.
				nominalLayout.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.GONE);
				spinner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Request code 1; the pick comes back to the RESULT_OK branch of onActivityResult.
	 */
	private void openContactPicker()
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(contactPickerIntent, 1);
	}

	/**
	 * Request code 99 for the favourites screen, which hands the number back in the "NOMOR" extra.
	 */
	private void openFavoriteNumbers()
	{
		Intent favorite = new Intent(this.context, NomorFavorit.class);
		startActivityForResult(favorite, 99);
	}

	/**
	 * Request code 101; the scanned value is read back from ResultStore rather than from the
	 * returned Intent.
	 */
	private void openScanner()
	{
		Intent scanner = new Intent(this.context, ScanActivity.class);
		startActivityForResult(scanner, 101);
	}

	/**
	 * Passes the wanted state to ViewUtils.toggle and stores what it returns, then opens or closes
	 * all three options and the panel together.
	 */
	private void toggleDetails(View arrow)
	{
		detailsExpanded = ViewUtils.toggle(arrow, !detailsExpanded);
		if (detailsExpanded)
		{
			ViewUtils.expand(menuOptionFirst);
			ViewUtils.expand(menuOptionSecond);
			ViewUtils.expand(menuOptionThird);
			detailPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			ViewUtils.collapse(menuOptionFirst);
			ViewUtils.collapse(menuOptionSecond);
			ViewUtils.collapse(menuOptionThird);
			detailPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Returns to MainActivity with CLEAR_TOP and the "issplash" extra set to true, rather than
		// just finishing.
		startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash",true));
		return true;
	}

	@Override
	@SuppressLint("Range")
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);

		// The picked contact URI is queried twice: once for its phone number, once for all columns
		// to read the display name.
		if (resultCode == RESULT_OK)
		{
			data.getData();
			Uri contactData = data.getData();
			Cursor c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			Cursor c1 = getContentResolver().query(contactData, null, null, null, null);
			// Only the first row of each cursor is read.
			c.moveToFirst();
			c1.moveToFirst();
			String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String name = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// Strips '+', spaces and dashes, then rewrites the country prefix. For example, "+62
			// 812-3456" becomes "628123456", then "08123456". A bare "8123456" becomes "08123456".
			String phoneNumber = number.replace("+", "").replace(" ", "").replace("-","");
			if (phoneNumber.startsWith("62"))
			{
				phoneNumber="0"+phoneNumber.substring(2);
			}

			if(phoneNumber.startsWith("8") ){

			phoneNumber="0"+phoneNumber;

			}
			// The field is set, cleared, then appended to, so it ends holding the normalized
			// number while an alert shows the contact name.
			phoneInput.setText(phoneNumber);

			phoneInput.setText("");
			(new AlertHelper(context)).show(name);

			if (!TextUtils.isEmpty(phoneNumber))
			{
				phoneInput.append(phoneNumber);
			}
		}
		else
		{
			String nomor="";
			// These branches test the result code the started screen returns: 99 or 100 read the
			// "NOMOR" extra, 101 reads the scanner store.
			if ((resultCode==99) || (resultCode==100))
			{

				nomor = data.getStringExtra("NOMOR");

			}
			else if (resultCode==101)
			{
				ResultStore useResultStore  = ResultStore.getInstance(context);
				ArrayList<String> list = useResultStore.getList("result_list");
				// Takes the newest scan, the last entry of the stored "result_list".
				nomor =list.get(list.size()-1);

			}
			else
			{
				// Any other result code leaves the field as it was.
				return;
			}

			phoneInput.setText(nomor);

		}
	}

	/**
	 * Below API 23 the picker opens at once. Otherwise it opens only when READ_CONTACTS is already
	 * granted, and a missing grant is requested under code 11.
	 */
	public void requestContactPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.READ_CONTACTS))
				{
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
					builder.setTitle("Contacts access needed");
					builder.setMessage("please confirm Contacts access");
					// The request runs however the rationale dialog is closed, not just on
					// confirmation.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void onDismiss(DialogInterface dialogInterface)
						{
							requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);

						}
					});
					builder.show();

				}
				else
				{
					ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.READ_CONTACTS},11 );

				}
			}
			else
			{
				openContactPicker();
			}

		}
		else
		{
			openContactPicker();
		}

	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// Only code 11 is handled. A grant opens the picker; a denial or an empty result array
		// does nothing.
		switch (requestCode)
		{
			case 11:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openContactPicker();
				}
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beli_token_pln);

		// Stored before any view setup, since the tasks and listeners below read context and
		// session.
		context = this;
		session = AppConfig.getInstance(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.pln_token);
		toolbar.setNavigationIcon(R.drawable.ic_back);

		productSpinner = findViewById(R.id.spinnerProduct);
		productCard = (CardView)findViewById(R.id.productCard);
		detailLayout = (LinearLayout)findViewById(R.id.detailLayout);
		contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
		productList = (RecyclerView)findViewById(R.id.productList);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		errorLayout = (LinearLayout)findViewById(R.id.errorLayout);
		progressBar = findViewById(R.id.progressBar);
		dottedProgress = (DottedProgressBar)findViewById(R.id.progressBarDot);
		titleText = (MyTextView)findViewById(R.id.titleText1);
		priceCard = (CardView)findViewById(R.id.priceCard);
		nominalLayout = (LinearLayout)findViewById(R.id.nominalLayout);
		priceLayout = (LinearLayout)findViewById(R.id.priceLayout);

		phoneInput = (MaterialEditText)findViewById(R.id.etPhoneNumber);
		// The session's destination number follows the field's text through onDelayedTextChanged.
		// Products are requested only from onCreate, so later edits reach the session but do not
		// reload products.
		phoneInput.addTextChangedListener(new DelayedTextWatcher(1200L) {


			@Override
			public void onDelayedTextChanged(Editable text)

			{



				session.setDestinationNumber(text.toString());


			}
		});
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view2 = this.getCurrentFocus();
		if (view2 != null) {
			imm.showSoftInput(view2, 0);
		}

		detailPanel = findViewById(R.id.detailPanel);
		ImageButton contactButton = (FloatingActionButton)findViewById(R.id.buttonPhone);
		ImageButton favoriteButton = (FloatingActionButton)findViewById(R.id.buttonFavorite);
		ImageButton scanButton = (FloatingActionButton)findViewById(R.id.buttonScan);
		ImageView arrowIcon = (ImageView)findViewById(R.id.viewIcon);
		menuOptionFirst = findViewById(R.id.menuOptionFirst);
		menuOptionSecond = findViewById(R.id.menuOptionSecond);
		menuOptionThird = findViewById(R.id.menuOptionThird);

		// The options start reset and the panel hidden, matching detailsExpanded starting at
		// false.
		ViewUtils.reset(menuOptionFirst);
		ViewUtils.reset(menuOptionSecond);
		ViewUtils.reset(menuOptionThird);
		detailPanel.setVisibility(View.GONE);

		// The arrow and the panel both toggle the options and hide the soft keyboard from whatever
		// view has focus.
		arrowIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggleDetails(v);


				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View view2 = getCurrentFocus();
				if (view2 != null) imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);

			}
		});

		detailPanel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggleDetails(arrowIcon);


				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View view2 = getCurrentFocus();
				if (view2 != null) imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);

			}
		});

		// Each of the three buttons starts its number source, then calls toggleDetails, which
		// flips the state, so a tap made with the options open closes them.
		contactButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				requestContactPermission();
				toggleDetails(arrowIcon);
			}
		});

		favoriteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openFavoriteNumbers();
				toggleDetails(arrowIcon);
			}
		});

		scanButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openScanner();
				toggleDetails(arrowIcon);
			}
		});

		// An incoming "NOMOR" extra fills the field before the destination number is copied into
		// the session below, so the first product request sends it.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			String customernumber = bundle.getString("NOMOR");
			phoneInput.setText(customernumber);
		}


		// A local value, not the field; the spinner listener captures it and passes it to each
		// PriceCheckTask.
		final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions match productItems because the same list was given to IconTextAdapter
				// in the same order.
				ProductItem item = productItems.get(position);
				session.setProductName(item.getName());
				session.setProductId(item.getId());
				(new PriceCheckTask(context, productList, productCard, detailLayout, contentLayout, loadingLayout, errorLayout, progressBar, progressBar, dottedProgress, priceItems, priceAdapter, currencyFormat)).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		productList.addOnItemTouchListener(new RecyclerItemClickListener(context, productList, new RecyclerItemClickListener.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// A price row acts only once a customer number is present; otherwise the user is
				// asked for one.
				if (!phoneInput.getText().toString().isEmpty())
				{
					NewsItem item = priceItems.get(position);
					session.setPriceId(item.getId());
					session.setNominal(item.getLink());
					session.setPrice(item.getDate());
					// Only this exact description string opens Checkout; any other text, even the
					// same words with other markup, shows the fault message.
					if (item.getDescription().equals("<font color=#009900>Produk normal</font>"))
					{
						startActivity(new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout",true));
					}
					else
					{
						(new AlertHelper(context)).show("Maaf produk ini sedang gangguan!");

					}

				}
				else
				{
					(new AlertHelper(context)).show("Isi nomor ID Pelanggan");
				}
			}

			@Override
			public void onItemLongClick(View view, int position)
			{

			}
		}));

		// Sent as idJenisProduk by ProductCheckTask, so it must be set before the task starts.
		session.setProductTypeId("2");
		session.setConfirmFlag("no");
		// Stays hidden until ProductCheckTask has products to show.
		productSpinner.setVisibility(View.GONE);
		// The product request sends the number the field holds now, not one an earlier screen left.
		session.setDestinationNumber(phoneInput.getText().toString());
		(new ProductCheckTask(context, productSpinner, productList, productCard, detailLayout, contentLayout, loadingLayout, errorLayout, progressBar, progressBarSecond, dottedProgress, productItems, priceItems, priceAdapter, priceCard, titleText)).execute();

	}

	/**
	 * Posts the login fields plus session.getProductId as idProduk to "?get=price" and shows the
	 * returned rows in the recycler.
	 */
	public class PriceCheckTask extends AsyncTask<Void, Void, Void>
	{
		private String tag = "CekNominal";
		private String response = "";
		private Context context;
		private AppConfig session;
		private RecyclerView recycler;
		private RelativeLayout loadingContainer;
		private RelativeLayout contentContainer;
		private LinearLayout layoutData;
		private DottedProgressBar dottedProgress;
		private NewsAdapter adapter;
		private NumberFormat currencyFormat;
		List<NewsItem> priceItems;
		// Filled in the background; the list on screen takes its rows on the UI thread.
		private final List<NewsItem> loaded = new ArrayList<>();


		/**
		 * From both callers, loadingContainer receives contentLayout, contentContainer receives
		 * loadingLayout and layoutData receives errorLayout; the card, spinner, progress bar and
		 * currencyFormat arguments are not stored.
		 */
		public PriceCheckTask(Context context, RecyclerView recycler, CardView card, LinearLayout spinner, RelativeLayout loadingContainer, RelativeLayout contentContainer, LinearLayout layoutData, ProgressBar progressBar, ProgressBar progressBarSecond, DottedProgressBar dottedProgress, List<NewsItem> priceItems, NewsAdapter adapter, NumberFormat currencyFormat)
		{
			PrefsHelper.getInstance();
			this.priceItems = new ArrayList<NewsItem>();
			this.context=context;
			this.recycler=recycler;
			this.loadingContainer = loadingContainer;
			this.contentContainer = contentContainer;
			this.layoutData = layoutData;
			this.dottedProgress = dottedProgress;
			this.priceItems = priceItems;
			this.adapter = adapter;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The shared list is cleared and the current adapter told, so the recycler stops
			// showing rows just removed.
			priceItems.clear();
			if (recycler.getAdapter() != null) recycler.getAdapter().notifyDataSetChanged();
			contentContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
			dottedProgress.setVisibility(View.VISIBLE);
			dottedProgress.startProgress();
			// priceLayout and nominalLayout are the activity's own fields, reached from this inner
			// class.
			priceLayout.setVisibility(View.GONE);
			layoutData.setVisibility(View.GONE);

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			context = FormBeliTokenPln.this;
			session = AppConfig.getInstance(context);
			String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.api_url) + "?get=price";

			HashMap<String, String> data = new HashMap<>();
			data.put("username", PrefsHelper.getLoginUsername(context));
			data.put("idagen", PrefsHelper.getIdAgen(context));
			data.put("password", PrefsHelper.getLoginPassword(context));
			// Whichever product was stored last, by ProductCheckTask or by the spinner listener,
			// is the one priced.
			data.put("idProduk", String.valueOf(session.getProductId()));
			data.put("merchant", PrefsHelper.getMerchant(context));
			data.put("session_key", PrefsHelper.getSessionKey(context));
			data.put("lisensikey", PrefsHelper.getLisensiKey(context));

			Log.d(tag,"" + data.keySet());
			try
			{
				response = new HttpClient().post(url, data);

				JSONArray details = new JSONArray(response);

				for (int i = 0; i < details.length(); i++)
				{
					JSONObject jb = details.getJSONObject(i);
					// Every field is read as a string; a missing key throws JSONException and ends
					// the parse with the rows read so far.
					NewsItem item = new NewsItem(
							jb.getString("id"),
							jb.getString("nominal_produk"),
							jb.getString("keterangan_produk"),
							jb.getString("harga_produk"),
							jb.getString("nominal_produk"),
							jb.getString("icon_produk")
					);
					loaded.add(item);
				}

				response = "ok";

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread; the shared list is replaced in place so the click listener's
			// positions match the new adapter.
			priceItems.clear();
			priceItems.addAll(loaded);
			// An empty array still counts as success and shows an empty price list.
			if (response == "ok")
			{

				priceLayout.setVisibility(View.VISIBLE);
				context = FormBeliTokenPln.this;
				session = AppConfig.getInstance(context);


				columnCount= 2;
				// Set the adapter
				adapter = new NewsAdapter(context, session, priceItems, columnCount);
				recycler.setAdapter(adapter);

				recycler.setHasFixedSize(true);
				// A vertical linear layout manager is set after the adapter on each load.
				recycler.setLayoutManager(new SpeedyLinearLayoutManager(FormBeliTokenPln.this.getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
				nominalLayout.setVisibility(View.VISIBLE);
				dottedProgress.setVisibility(View.GONE);
				dottedProgress.stopProgress();
				// On success contentLayout, passed in as loadingContainer, and errorLayout are
				// hidden, and the prices and nominal section are shown.
				loadingContainer.setVisibility(View.GONE);
				layoutData.setVisibility(View.GONE);

			}

			else
			{
				// On failure errorLayout, passed in as layoutData, is shown and the price and
				// nominal sections are hidden.
				contentContainer.setVisibility(View.VISIBLE);
				priceItems.clear();
				dottedProgress.stopProgress();
				loadingContainer.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);
				nominalLayout.setVisibility(View.GONE);
				layoutData.setVisibility(View.VISIBLE);
			}
		}
	}
}
