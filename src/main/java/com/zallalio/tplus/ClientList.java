/*
 * Lists the clients returned by ClientDao.getClientList and opens ClientActivity, either for the
 * tapped client or for a newly inserted blank one. Each row is a String array whose columns the
 * adapter reads as id, name, project, contact, the txtHours text, a default flag and an active
 * flag. The clients field holds the current rows; it is shared by the adapter setup and the click
 * listeners, which index it by position. onResume rebuilds the list, so changes made in
 * ClientActivity show when the user comes back.
 */
package com.zallalio.tplus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ReportUtils;
import app.client.SettingsRecord;

public class ClientList extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clients);
		// Insets are applied to the root only from VANILLA_ICE_CREAM on, matching the API 35 check
		// in ClientActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener((TableLayout) findViewById( R.id.activityClientList), (v, insets) -> applyWindowInsets(v, insets));
			}
		if (PrefsHelper.getStringPref(this,"language").length() > 0){
			ReportUtils.loadLocale(this);
		}
		progressView = findViewById(R.id.pb);
		progressView.setVisibility(View.GONE); // hidden when the activity opens
		populateList();
		setupActionBar();
	}
	/**
	 * Passes the symbol and units preferences to getClientList and binds the rows, or clears the
	 * adapter when the result is null. Any exception while loading or binding is logged, and the
	 * list is left unchanged.
	 */
	void populateList(){
		String symbol=PrefsHelper.getStringPref(this,"symbol");
		String units=PrefsHelper.getStringPref(this,"units");
		ClientDao clientDao= new ClientDao(this);
		try {
			clients = clientDao.getClientList(symbol,units);
			ListView lView1=(ListView)findViewById(R.id.lvClientlist); 
			if (clients != null){
				lView1.setAdapter(new ClientList.ClientAdapter(this, clients));
				lView1.setDivider(new ColorDrawable(0x99336699));
				lView1.setDividerHeight(1);
				lView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(@SuppressWarnings("rawtypes") android.widget.AdapterView parent,
							View view, int position, long id) {
						// Column 0 holds the id as text and is parsed back for the extra, so "7"
						// becomes 7. newrecord 0 makes ClientActivity offer delete and skip the
						// discard dialog.
						String clientId= clients[position][0].toString();
						String clientName=clients[position][1].toString();
						Intent i = new Intent(getApplicationContext(), ClientActivity.class);
						i.putExtra("client_Id",Integer.parseInt(clientId));
						i.putExtra("newrecord",0);
						Log.d("TEST", "lView1 listener" + clientName + Integer.parseInt(clientId));
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							
					}
				});
			} else {
				lView1.setAdapter(null);
				Log.d("TEST", "BLANK LIST SHOW HELP");
			}
			
		}
		catch(Exception myerror){
			Log.d("TEST", "error:" + myerror.getMessage().toString());
		}
	}
	View progressView;
	/**
	 * On first start onResume follows onCreate, so refreshList rebuilds the adapter right after
	 * populateList. On later returns it picks up saves and deletes made in ClientActivity.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		// refresh the list here as well, not only on creation
		refreshList();
    }

	/**
	 * Repeats populateList's load and binding, but without the exception handler. clients is
	 * reassigned before the adapter is set, so a clicked position indexes the same rows the
	 * adapter shows.
	 */
	private void refreshList(){
		ClientDao clientDao= new ClientDao(this);
		String symbol=PrefsHelper.getStringPref(this,"symbol");
		String units=PrefsHelper.getStringPref(this,"units");
		clients = clientDao.getClientList(symbol,units);
        ListView lView1=(ListView)findViewById(R.id.lvClientlist); 
        if (clients != null){
        	lView1.setAdapter(new ClientList.ClientAdapter(this, clients));
        	lView1.setDivider(new ColorDrawable(0x99336699));
        	lView1.setDividerHeight(1);
        	lView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(@SuppressWarnings("rawtypes") android.widget.AdapterView parent,
						View view, int position, long id) {
					
					String entryId= clients[position][0];
					String clientName=clients[position][1];
					Intent i = new Intent(getApplicationContext(), ClientActivity.class);
					i.putExtra("client_Id",Integer.parseInt(entryId));
					i.putExtra("newrecord",0);
					Log.d("TEST", "lView1 listener" + clientName + Integer.parseInt(entryId));
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
        } else {
        	lView1.setAdapter(null);
        	Log.d("TEST", "BLANK LIST SHOW HELP");
        }
	}
	
	/**
	 * Installs the actionbar_client view with the client_label title. The add button creates a new
	 * client, and the back button is hidden with a click that does nothing.
	 */
	private void setupActionBar() {		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.actionbar_client, null);
		TextView lblTitle=(TextView) customView.findViewById(R.id.lblTitleC);
		lblTitle.setText(PrefsHelper.getStringPref(this,"client_label"));
		ImageButton addButton = (ImageButton)customView.findViewById(R.id.btnClientList);
		ImageButton backButton = (ImageButton)customView.findViewById(R.id.btnBackClient);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		addButton.setBackgroundResource(R.drawable.round_button);
		backButton.setBackgroundResource(R.drawable.round_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   createNewClient();
			}
		});
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventAction = event.getAction();
				switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						backButton.setColorFilter(Color.argb(255, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						backButton.clearColorFilter();
						break;
				}
				return false;
			}
		});
		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventAction = event.getAction();
				switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						addButton.setColorFilter(Color.argb(255, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						addButton.clearColorFilter();
						break;
				}
				return false;
			}
		});
		// INVISIBLE hides the button but keeps its space in the bar.
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventAction = event.getAction();
				switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						backButton.setColorFilter(Color.argb(255, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						backButton.clearColorFilter();
						break;
				}
				return false;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
	}
	/**
	 * Inserts a placeholder before any editing: blank texts, rates 10, 1.5 and 0.5, marked default
	 * and active. The id returned by insertClient goes to ClientActivity with newrecord 1. Saving
	 * there overwrites this row, and leaving without saving offers to delete it.
	 */
	private void createNewClient(){
		ClientDao clientDao= new ClientDao(this);
		SettingsRecord client= new SettingsRecord();
		client.clientName="";
		client.project="";
		client.hourlyRate=10;
		client.otRate=1.5;
		client.travelRate=0.5;
		client.managerName="";
		client.emailAddress="";
		client.phone="";
		client.defaultClient=1;
		client.active=1;
		String newID= String.valueOf(clientDao.insertClient(client));
		Intent i = new Intent(getApplicationContext(), ClientActivity.class);
		i.putExtra("client_Id",Integer.parseInt(newID));
		i.putExtra("newrecord",1);
		startActivity(i);
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_client, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home closes the screen with the reverse slide, and the new-client item does the same as the
	 * add button. Every item returns true, and exceptions are only logged.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			} else if (itemId == R.id.action_newclient) {
				createNewClient();
			}
		}
		catch(Exception expobj) {
			Log.i("TEST",expobj.toString());
		}
		return true;
	}

	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets pad = insets.getInsets(WindowInsetsCompat.Type.systemBars()|WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
		v.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		return WindowInsetsCompat.CONSUMED;
	}

	String[][] clients;
	/**
	 * getItem and getItemId both return the position rather than a row, so callers look rows up in
	 * clients by that position.
	 */
	public class ClientAdapter extends BaseAdapter  {
		public ClientAdapter(Context mContext, String[][] clients) {
			super();
			this.context=mContext;
			this.rows=clients;
		}
		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		private Context context;
		private String[][] rows;
		/**
		 * Reuses convertView when one is given. That is why the name colour is set in both of its
		 * states, and the icon background is set for both flag values 0 and 1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {             
			View v = convertView;       
			if (v == null) 
			{
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.activity_clients_row, null);
			}
			// Columns 6 and 5 hold the active and default flags as text. The default flag is
			// parsed with Integer.valueOf, so it must be numeric; a value other than 0 or 1 leaves
			// the icon background as it was.
			final String str7 =  rows[position][6]; //Active row 0 No Active row 1,Yes
			final String str6 =  rows[position][5]; //default row 0 No default row 1,Yes
			ImageView imgDefault = v.findViewById(R.id.imgDefault);

			imgDefault.setPadding(5, 5, 5, 5); //pad 5 all around
			int intVal= Integer.valueOf(str6);
			if (intVal == 0) {
				imgDefault.setBackgroundResource(0);
			}
			if (intVal == 1) {
				imgDefault.setBackgroundResource(R.drawable.defaultclient);
			}


			TextView tv1 = v.findViewById(R.id.lblClientName); //ClientName
			final String str1 =  rows[position][1]; //ClientName
			// An inactive client (active "0") gets a leading marker and red text; any other value
			// shows the plain name in #336699. For example, the row {"3","Client
			// A","Site","","2.0","1","0"} shows the default icon and a red, marked name.
			if (str7.equals("0")) {
				final String str3 = String.format("%s%s", "\u2193", str1);
				tv1.setText(str3);
				tv1.setTextColor(Color.parseColor("#ff0000"));
			} else {
				tv1.setText(str1);
				tv1.setTextColor(Color.parseColor("#336699"));
			}

			// Columns 2 to 4 fill the project, contact and txtHours labels exactly as
			// getClientList returned them.
			tv1 = v.findViewById(R.id.lblProject);
			tv1.setText(rows[position][2].toString());
			tv1 = v.findViewById(R.id.lblContact);
			tv1.setText(rows[position][3].toString());
			tv1 = v.findViewById(R.id.txtHours);
			tv1.setText(rows[position][4].toString());
			return v;
		}
	}
		

}
