/*
 * Lets the user pick one of the Bluetooth devices already paired with the phone and returns its
 * address to the activity that started this one. Each list row holds the device name, a newline
 * and then the address. A tap takes the last 17 characters of the row as the address and returns
 * RESULT_OK with it. Leaving any other way returns RESULT_CANCELED.
 */
package cylenor.com.mdpayment.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cylenor.com.pulsajepara.R;

import java.util.Set;

public class DeviceListActivity extends AppCompatActivity {
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> deviceAdapter;
	private LinearLayout progressLayout;
	private LinearLayout emptyLayout;

	@Override
	public boolean onSupportNavigateUp() {
		super.onBackPressed();
		return true;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView; window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_device_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.select_device);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		emptyLayout =  (LinearLayout) findViewById(R.id.emptyLayout);

		// Set before anything else, so back, the toolbar arrow or a failed tap all return
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		deviceAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView deviceListView = (ListView) findViewById(R.id.lvDevice);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(deviceClickListener);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only devices already paired are read, so no discovery runs here.
		Set<BluetoothDevice> bondedDevice = bluetoothAdapter.getBondedDevices();
		emptyLayout.setVisibility(View.VISIBLE);
		if (bondedDevice.size() > 0) {
			for (BluetoothDevice dvc : bondedDevice) {
				// The address must stay at the end of the row, because the click handler reads it
				// from the last 17 characters.
				deviceAdapter.add(Html.fromHtml("<b><font color=#006600>"+dvc.getName()+"</font></b>") + "\n"+dvc.getAddress());
				progressLayout.setVisibility(View.GONE);
			}
			emptyLayout.setVisibility(View.GONE);
		}else{
			progressLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Stops any discovery that might still be running.
		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();
	}

	private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try{
				bluetoothAdapter.cancelDiscovery();
				String deviceInfo = ((TextView) v).getText().toString();
				// A colon-separated MAC address such as 00:11:22:33:44:55 is exactly 17 characters
				// long.
				String deviceAddress = deviceInfo.substring(deviceInfo.length() - 17);
				Log.v("TAG", "Device_Address " + deviceAddress);
				Bundle bundle = new Bundle();
				bundle.putString("DeviceAddress", deviceAddress);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}catch (Exception e) {}
		}
	};

	/**
	 * Restarts with the same intent so the paired list is read again; the new list hands its
	 * choice to this one's caller.
	 */
	public void refresh(View view) {
		Intent intent = getIntent();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		finish();
	}
}
