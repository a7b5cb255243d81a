/*
 * Shows the messages returned by the server's inbox.php endpoint in a RecyclerView and lets the
 * user read, select and delete them. initComponent runs from onCreate, from each swipe refresh and
 * after a delete-all, and each time it starts a new LoadData task. That task shows the loading
 * view, posts the stored login fields in the background, parses the JSON array into InboxMessage
 * objects and then binds an InboxAdapter or shows the error view. A tap opens a detail dialog and
 * starts InboxUpdateTask for the message id. A long press opens an action mode whose callback
 * removes the selected rows, or all rows, and starts DeleteInboxTask. The actionMode and
 * actionModeCallback fields link the task's selection code to that callback.
 */
package cylenor.com.mdpayment.activity;

import adapters.InboxAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.data.InboxMessage;
import app.network.HttpClient;
import app.task.DeleteInboxTask;
import app.task.InboxUpdateTask;
import tracking.EventTracker;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInbox extends AppCompatActivity implements  SwipeRefreshLayout.OnRefreshListener{
	private RecyclerView recyclerView;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private Context context;
	private View rootView;

	/**
	 * Static, so every instance of this activity shares them; they are assigned and concatenated
	 * for EventTracker in showDetailMessage.
	 */
	static String messageType = "";
	static String messageBody;

	/**
	 * Created only when a load succeeds, in onPostExecute, and toggleSelection passes it to
	 * startSupportActionMode, so selection depends on a loaded list.
	 */
	private LoadData.InboxActionCallback actionModeCallback;
	/**
	 * Holds the open action mode, or null when none is open; onDestroyActionMode clears it so the
	 * next selection opens a new mode.
	 */
	private ActionMode actionMode;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Every call creates a fresh LoadData task, so each caller reloads the entire list from the
	 * server.
	 */
	private void initComponent() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		recyclerView.setHasFixedSize(true);

		new LoadData(context, recyclerView, loadingLayout, errorLayout).execute();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Inbox");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
	 * existing MainActivity, and with the issplash extra set to true.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("issplash", true);
		startActivity(i);
		return true;
	}


	/**
	 * Performs one fetch and keeps the resulting messages, adapter and selection handlers; each
	 * reload builds a new instance, so this state is replaced on every load.
	 */
	public class LoadData extends AsyncTask<Void,Void,Void> {
		private Context context;
		private RecyclerView recyclerView;
		private LinearLayout loadingLayout;
		private LinearLayout errorLayout;
		/**
		 * Assigned in doInBackground and used later by actions and the click handler, so both
		 * depend on the background step having completed.
		 */
		private AppConfig prefs;
		private  String TAG = "DataInbox";
		/**
		 * Becomes "ok" only once the full array has parsed; after a JSON error it holds the raw
		 * reply or stays empty, which onPostExecute treats as a failed load.
		 */
		private  String response = "";

		List<InboxMessage> messages = new ArrayList<InboxMessage>();
		InboxAdapter adapter;

		/**
		 * The stored context is overwritten with the activity when doInBackground starts.
		 */
		public LoadData(Context context, RecyclerView recyclerView, LinearLayout loadingLayout, LinearLayout errorLayout) {
			PrefsHelper.getInstance();
			this.context = context;
			this.recyclerView = recyclerView;
			this.loadingLayout = loadingLayout;
			this.errorLayout = errorLayout;
		}


		/**
		 * Reads the server ids of the selected rows, removes those rows from the adapter and runs
		 * DeleteInboxTask with the action, "selected" or "all".
		 */
		private void actions(String action) {
			List<Integer> selectedItemPositions =
					adapter.getSelectedItems();

			List<Integer> selectedIds=new ArrayList<>();


			// Iterates from the last selected entry to the first; with positions in ascending
			// order, removing a later row first leaves the earlier positions unchanged. Each id is
			// read before its row is removed.
			for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
				InboxMessage message = messages.get(selectedItemPositions.get(i));
				selectedIds.add(message.id);
				adapter.removeItem(selectedItemPositions.get(i));
			}

			// the selected ids are handed to the delete task through the prefs
			prefs.setMessageId(String.valueOf(selectedIds));
			// The ids are stored as the list's string form: positions 1 and 4 holding ids 12 and
			// 30 give selectedIds [30, 12], stored as "[30, 12]"; no selection stores "[]".
			DeleteInboxTask deleteTask=new DeleteInboxTask(context,action);
			deleteTask.execute();
			adapter.refresh();
		}

		/**
		 * Opens the action mode when the first row is selected, then updates that row through
		 * updateTitle.
		 */
		private void toggleSelection(int pos) {
			if (actionMode == null) {
				actionMode = startSupportActionMode(actionModeCallback);
			}

			updateTitle(pos);
		}

		private void unselectItem(int pos) {
			adapter.unselect(pos);
		}

		/**
		 * Inflates msg_dialog: the title and date are shown as HTML, the body as plain text, and
		 * the close button dismisses the dialog.
		 */
		private void showDetailMessage(String title, String body, String date) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.msg_dialog);
			dialog.setCancelable(true);

			// Starts from the window's existing attributes so that only the width and height
			// change, both to WRAP_CONTENT.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml(title));
			((TextView) dialog.findViewById(R.id.message)).setText(body);
			((TextView) dialog.findViewById(R.id.dateTime)).setText(Html.fromHtml(date));

			ImageButton imageButton = (ImageButton)dialog.findViewById(R.id.btClose);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// These static fields are reset on every open, so the broadcast message is always "j".
			messageType = "j";
			messageBody = "";
			EventTracker.track(context, messageType + messageBody);
			dialog.show();
			// Set after show(), so the size applies to the displayed window.
			dialog.getWindow().setAttributes(params);
		}

		/**
		 * Toggles pos in the adapter and puts the selected count in the title. At zero the mode
		 * finishes, which runs onDestroyActionMode.
		 */
		private void updateTitle(int pos) {
			adapter.toggleSelection(pos);
			int total_selected = adapter.getSelectedItemCount();

			if (total_selected == 0) {
				actionMode.finish();
			} else {
				actionMode.setTitle(String.valueOf(total_selected));
				actionMode.invalidate();
			}
		}

		/**
		 * Runs on a worker thread: it sends username, idagen, password and merchant to inbox.php
		 * and maps each element of the returned JSON array to an InboxMessage.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			context = MainInbox.this;
			prefs =  AppConfig.getInstance(context);
			// The endpoint is the stored base URL with inbox.php appended by plain concatenation.
			String URL = PrefsHelper.getVpnUrl(context)+"inbox.php";

			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("username",PrefsHelper.getLoginUsername(context));
			paramsMap.put("idagen",PrefsHelper.getIdAgen(context));
			paramsMap.put("password",PrefsHelper.getLoginPassword(context));
			paramsMap.put("merchant",PrefsHelper.getMerchant(context));
			// Logs a copy that has the password removed; the request itself still contains the
			// password.
			Map<String, String> logParams = new HashMap<>(paramsMap);
			logParams.remove("password");
			Log.d(TAG, "" + logParams);

			TypedArray imageIconArray = context.getResources().obtainTypedArray(R.array.status_icons);
			String[] messageTitle = context.getResources().getStringArray(R.array.message_titles);
			String[] messageBody = context.getResources().getStringArray(R.array.message_bodys);

			try {
				response = new HttpClient().post(URL,paramsMap);
				Log.d("response2",response);
				// Each element must be an object holding id, status, judul, pesan and tanggal. Any
				// other shape throws JSONException and stops parsing.
				JSONArray rows = new JSONArray(response);
				messages.clear();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject obj = rows.getJSONObject(i);
					InboxMessage message = new InboxMessage();
					message.id = Integer.parseInt(obj.getString("id"));
					// The parsed status indexes status_icons, so status "0" picks the first entry.
					// An entry that has no resource id gives -1.
					message.iconId = imageIconArray.getResourceId(Integer.parseInt(obj.getString("status")), -1);
					message.title = String.valueOf(Html.fromHtml(obj.getString("judul")));
					message.body = obj.getString("pesan");
					message.date = String.valueOf(Html.fromHtml(obj.getString("tanggal")));

					if (message.iconId != -1) {
						context.getResources().getDrawable(message.iconId);
					}
					messages.add(message);
				}
				// Reached only after every row has parsed; onPostExecute checks for this value.
				response="ok";

			} catch (JSONException e) {
				// The exception is only printed, and any rows parsed before it stay in messages
				// until the error branch of onPostExecute clears them.
				e.printStackTrace();

			}
			return null;
		}

		/**
		 * Runs on the main thread: after a successful load it binds a new InboxAdapter to messages
		 * and attaches the click handlers, otherwise it shows the error view in place of the list.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response=="ok"){
				recyclerView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				adapter = new InboxAdapter(context, messages);
				recyclerView.setAdapter(adapter);

				errorLayout.setVisibility(View.GONE);

				adapter.setClickListener(new InboxAdapter.ClickListener() {
					@Override
					public void onItemClick(View v, InboxMessage obj, int pos) {
						// If a selection exists, a tap toggles the row; otherwise the tap opens
						// the message.
						if (adapter.getSelectedItemCount() > 0) {
							toggleSelection(pos);
						} else {
							unselectItem(pos);

							InboxMessage m = adapter.getItem(pos);
							showDetailMessage(m.title, m.body, m.date);

							// The single id reaches InboxUpdateTask through the prefs slot that
							// actions also uses for delete lists.
							prefs.setMessageId(String.valueOf(m.id));
							InboxUpdateTask updateTask=new InboxUpdateTask(context);
							updateTask.execute();

						}
					}

					@Override
					public void onItemLongClick(View v, InboxMessage obj, int pos) {
						toggleSelection(pos);
					}

					
				});

				// Created after the listener is attached, but clicks only arrive later on the main
				// thread, so it is ready before toggleSelection uses it.
				actionModeCallback = new InboxActionCallback();
			}else {
				recyclerView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// Removes any rows that were partly parsed before the failure.
				messages.clear();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.setAlpha(1.0f);
			// Hides the loading view after 10000 ms (10 s), whether or not the fetch has finished
			// by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewUtils.hide(loadingLayout);
				}
			}, 10000);
			// Each load begins with an empty list, which doInBackground clears again before
			// filling it.
			messages.clear();
		}

		/**
		 * Handles the contextual bar during selection: it inflates menu_action_mode, asks for
		 * confirmation before deleting and clears the selection when the mode closes.
		 */
		private class InboxActionCallback implements ActionMode.Callback {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				UiUtils.setStatusBarColor(MainInbox.this, R.color.grey_10);
				mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					// action_remove and action1 share this branch: once confirmed, the selected
					// rows are deleted and the mode finishes.
					case R.id.action_remove:
					case R.id.action1:
						AlertDialog.Builder builder_1 = new AlertDialog.Builder(context);
						builder_1.setMessage("Anda yakin akan menghapus data inbox yang di pilih?");
						builder_1.setPositiveButton("YA", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								actions("selected");
								mode.finish();
							}
						});
						builder_1.setNegativeButton("TIDAK" ,null);
						builder_1.show();
						return true;

					// Deletes with the "all" action, then initComponent reloads the list from the
					// server before the mode closes.
					case R.id.action2:
						AlertDialog.Builder builder_2 = new AlertDialog.Builder(context);
						builder_2.setMessage("Anda yakin akan menghapus semua data inbox?");
						builder_2.setPositiveButton("YA", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								actions("all");
								initComponent();
								mode.finish();
							}
						});
						builder_2.setNegativeButton("TIDAK", null);
						builder_2.show();
						return true;

					default:
						return false;
				}
			}

			/**
			 * Runs whenever the mode closes, including when updateTitle finishes it at a zero
			 * count. Nulling actionMode allows a later selection to open a new mode.
			 */
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				adapter.clearSelections();
				actionMode = null;

				UiUtils.setStatusBarColor(MainInbox.this, R.color.grey_10);
			}
		}
	}

	@Override
	@SuppressLint("MissingInflatedId")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		rootView = findViewById(R.id.main_content);
		// Both layouts must be found before initComponent, because LoadData receives them at
		// construction.
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.ll_error_layout);

		// Needed before initComponent, which hands it to LoadData.
		context = MainInbox.this;
		initToolbar();
		initComponent();

		Toast.makeText(this, "Tekan lama untuk hapus pesan.", Toast.LENGTH_SHORT).show();

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Returns true but inflates nothing, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Home finishes the activity and other items show their title in a toast; both cases then
	 * return the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		if (id == android.R.id.home){
			finish();
		}else
			Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts a reload and immediately stops the refresh spinner; the loading layout shows progress
	 * from then on.
	 */
	@Override
	public void onRefresh() {
		try {
			initComponent();
			refreshLayout.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
