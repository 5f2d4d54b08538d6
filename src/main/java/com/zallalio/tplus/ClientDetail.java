/*
 * Edits one client record on a preference screen. onCreate binds the text and checkbox
 * preferences, reads the client id and an optional title from the launching Intent, and fills the
 * fields from the database when the id is non-zero. Leaving by the back key or the home button
 * runs Validate first and then closeAndSave. closeAndSave writes the client through ClientRepo and
 * copies its name, project and rates onto its TimeEntry rows that are neither paid nor sent.
 * Between onResume and onPause a listener keeps each field's summary equal to its stored value.
 * When the default checkbox changes, that listener also clears the default flag on every other
 * client. m_idxClient is shared by all of these steps and stays 0 until a new client is inserted.
 */
package com.zallalio.tplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class ClientDetail extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
 
	 
 	
	/**
	 * Preference widgets bound in onCreate from the screen inflated from
	 * R.layout.activity_client_detail. saveClient and Validate look the same keys up again with
	 * findPreference instead of reading these fields.
	 */
	CheckBoxPreference chkDefault;
	EditTextPreference txtClient;
	EditTextPreference txtProject;
	EditTextPreference txtEmail;
	EditTextPreference txtPhone;
	EditTextPreference txtManager;
	EditTextPreference txtHourlyRate;
	EditTextPreference txtOTRate;
	EditTextPreference txtTravelRate;
 	/**
 	 * Primary key of the client being edited. A value of 0 means a client not yet stored, and
 	 * saveClient replaces it with the id returned by the insert.
 	 */
 	private int m_idxClient = 0; // set auto increment id
 	Button btnSave, btnClose, btnDelete;
 	/**
 	 * True when the Intent carried a title extra. In that case onBackPressed shows a reminder if
 	 * the hourly rate still reads 0.0.
 	 */
 	private boolean m_blFirstClient = false;
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	 		// Prefs.Read must return non-null here, because length() is called on its result
	 		// directly.
	 		String lang = Prefs.Read(ClientDetail.this,"language");
	 		if (lang.length() > 0)
	 		{
	 			UtilityFunctions.setLang(ClientDetail.this);
	 		}
		 	   
		  	 
		    // Inflates the preference screen; every findPreference call below depends on the keys
		    // it defines.
		    addPreferencesFromResource(R.layout.activity_client_detail);		   
		    
		    // The client field's title, dialog title and summary all take this label from Prefs,
		    // so on a new client the summary shows the label until text is stored.
		    String label = Prefs.Read(this,"client_label");
		    
		    int currentapiVersion = Build.VERSION.SDK_INT;		      
		    
		    txtClient=(EditTextPreference) findPreference("txtClient"); 
		    txtClient.setTitle(label);		    
		    txtClient.setDialogTitle(label);		  
		    txtClient.setSummary(label);
		    
		    txtProject=(EditTextPreference) findPreference("txtProject");
		    txtPhone=(EditTextPreference) findPreference("txtPhone");
		    txtEmail=(EditTextPreference) findPreference("txtEmail"); 
		    txtManager=(EditTextPreference) findPreference("txtManager");
		    txtHourlyRate=(EditTextPreference) findPreference("txtHourlyRate");
		    txtOTRate=(EditTextPreference) findPreference("txtOTRate");
		    txtTravelRate=(EditTextPreference) findPreference("txtTravelRate");	 
		    
		     
		    chkDefault=(CheckBoxPreference) findPreference("chkDefault");
		    
		    m_idxClient = 0;	 
		    
		
		    Intent loadedIntent = getIntent();
		    // A missing client_Id extra yields 0, which the rest of the activity treats as adding
		    // a new client.
		    m_idxClient = loadedIntent.getIntExtra("client_Id", 0);
		    String wuhat = loadedIntent.getStringExtra("title");	 	
		    
		    try {
		    	// A title extra sets m_blFirstClient and the window title, and clears
		    	// DefaultClient on every row except m_idxClient. With a new client (id 0), every
		    	// existing row loses its default flag. Any exception from this step is caught so
		    	// loading continues.
		    	if (wuhat != null)
		    	{ 
		    		m_blFirstClient = true;
		    		this.setTitle(wuhat); //This is the line to update Title
		    		StudentRepo repo = new StudentRepo(this);
		    		repo.exec_sql("Update tblClient SET DefaultClient=0 WHERE (idxClient <> "  + m_idxClient +")");
		    	}
		    	else
		    	{
		    		m_blFirstClient = false;
		    	}
			} catch (Exception e) {
			}
		    
		    
		    
		    // Only a stored client is read back; for a new one the fields are left as the
		    // preference screen supplies them.
		    if (m_idxClient != 0)
		    { 		    
		    	loadClient();
			}
		    
		    Log.d("TEST","Loaded client id = " + m_idxClient);
		    
		    
		   SharedPreferences preferences = getSharedPreferences(CLIENT, 0);
	       
		} 
		
		
		@Override
		protected void onResume() {			
		  super.onResume();
		  // The listener is registered only while the activity is visible and removed again in
		  // onPause. Summary updates and the default-flag reset therefore happen only for edits
		  // made on this screen.
		  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(myPrefListner);
		   
		}
				
		@Override
		protected void onPause() {
		  super.onPause();
		  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(myPrefListner);
		}
		
		
		/**
		 * Copies the row for m_idxClient into each field's text and summary. Rates become text
		 * through String.valueOf, so a rate of 25 shows as 25.0 and a zero rate as 0.0, which is
		 * the exact text onBackPressed checks for.
		 */
		private void loadClient()
		{
			
			ClientRepo repo = new ClientRepo(this);			
	   		
			Client client=new Client();
			client = repo.getClientById(m_idxClient);
			
			
			
			String cln = client.ClientName;
	   		String prj = client.Project;
	 			
	   		 
	   		txtClient.setText(cln);
	    	txtClient.setSummary(cln);
		   
		    txtProject.setText(prj);
		    txtProject.setSummary(prj);
		    
		    txtManager.setText(client.ManagerName);
		    txtManager.setSummary(client.ManagerName);
		    
		    txtEmail.setText(client.Email);
		    txtEmail.setSummary(client.Email);
		    
		    txtPhone.setText(client.Phone);
		    txtPhone.setSummary(client.Phone);
		    
		    txtHourlyRate.setText(String.valueOf(client.HourlyRate));
		    txtHourlyRate.setSummary(String.valueOf(client.HourlyRate));
		    
		    txtOTRate.setText(String.valueOf(client.OTRate));
		    txtOTRate.setSummary(String.valueOf(client.OTRate));
		    
		    double tr = client.TravelRate;
		    txtTravelRate.setText(String.valueOf(tr));
		    txtTravelRate.setSummary(String.valueOf(tr));
		   
		    // Only a stored value of exactly 1 checks the box; any other value leaves it
		    // unchecked.
		    if (client.defaultClient == 1)				    
		    {	
		    	chkDefault.setChecked(true);
		    }
		    else
		    {
		    	chkDefault.setChecked(false);
		    }
		    
		    Log.d("TEST","LOAD chkDefault=" + client.defaultClient);
		     
		   
		}
	 
	
	 /**
	  * Validate runs first because it may itself delete the client and finish the activity. Only a
	  * passing result saves and closes. On failure the activity stays open, since
	  * super.onBackPressed is never called.
	  */
	 @Override
	    public void onBackPressed() {
		 
		boolean blMainValidation = Validate();
		 
		EditTextPreference edRate= (EditTextPreference)   findPreference("txtHourlyRate"); 		    
		String sRate=edRate.getText();
		
		if (m_blFirstClient)
		{
			// Matches only the exact text 0.0 that loadClient writes for a zero rate, so a rate
			// typed as 0 does not show the reminder. sRate must be non-null for equals to be
			// called.
			if (sRate.equals("0.0"))
			{
				Toast.makeText(this, "Don't forget to set hourly rate for client",
						Toast.LENGTH_LONG).show(); 
			}
		}
		
		if (blMainValidation)
		{
			closeAndSave();
		}
	 }
	
	 
	 /**
	  * Builds a Client from the current field texts and inserts it when m_idxClient is 0, or
	  * updates it otherwise. It then rewrites name, project and rates on that client's unpaid,
	  * unsent TimeEntry rows.
	  */
	 private void saveClient()
		{
		  	 
			StudentRepo res = new StudentRepo(this);
			ClientRepo repo = new ClientRepo(this);
			
			Client client = new Client();
			
			client.idxClient=m_idxClient;
			
			EditTextPreference edClient= (EditTextPreference)   findPreference("txtClient");
			EditTextPreference edProject= (EditTextPreference)  findPreference("txtProject"); 
			EditTextPreference edManager= (EditTextPreference)  findPreference("txtManager");
			EditTextPreference edRate= (EditTextPreference)   findPreference("txtHourlyRate"); 
			EditTextPreference edOTRate= (EditTextPreference)   findPreference("txtOTRate"); 			
			EditTextPreference edTravelRate= (EditTextPreference)   findPreference("txtTravelRate"); 
			
			
	  	
			  String cln = edClient.getText();
			  String prj    = edProject.getText(); 
			  String mgr    = edManager.getText();
			  String tmpRate = edRate.getText();
			  String tmpOtRate = edOTRate.getText();
			  String tmpTravelRate = edTravelRate.getText();
			  
			  // Rates start at 1 and keep that value when parsing fails. The parses are nested: if
			  // the hourly text is abc, all three stay 1, and if only the overtime text fails,
			  // travel also stays 1 because it is parsed after overtime.
			  double dbRate = 1;
			  double dbOTRate = 1;
			  double dbTravelRate = 1;
			  
			 
				  try
				  {
					  // Commas become dots so a decimal-comma entry such as 12,5 parses as 12.5.
					  tmpRate = tmpRate.replace(',', '.');		
					  tmpOtRate = tmpOtRate.replace(',', '.');	
					  tmpTravelRate = tmpTravelRate.replace(',', '.');
					  dbRate = Double.parseDouble(tmpRate);
					  
					  try
					  {
						  dbOTRate = Double.parseDouble(tmpOtRate);
						  dbTravelRate = Double.parseDouble(tmpTravelRate);
					  }
					  catch (Exception e) {
						 
					  }
					  
				  }
				  catch (Exception e) {
					  
				  }
				   
			 
			 // Single quotes become backticks, which keeps the quoted name and project literals in
			 // the TimeEntry SQL below intact. Tildes in name and project become dashes, which
			 // keeps the tilde unique as the separator getClientProjectLabels2 puts between the
			 // two.
			 cln = cln.replace('\'', '`');
			 prj = prj.replace('\'', '`');
			 mgr = mgr.replace('\'', '`');
			 cln = cln.replace('~', '-');
			 prj = prj.replace('~', '-');
			  
			client.ClientName = cln;				 			
   			client.Project = prj;
   			
   			client.ManagerName = mgr;
   			
   		
   			EditTextPreference edEmail= (EditTextPreference)   findPreference("txtEmail");
   			String em    = edEmail.getText(); 			
   			client.Email=em;
   			
   			EditTextPreference edPhone= (EditTextPreference)   findPreference("txtPhone");
   			String ph    = edPhone.getText(); 			
   			client.Phone=ph;
   			
   			client.HourlyRate=dbRate;
   			client.OTRate=dbOTRate;
   			client.TravelRate=dbTravelRate;		  
   			
   			CheckBoxPreference chkDefault=(CheckBoxPreference) findPreference("chkDefault");
   		 
   	   		
		       
   			if (chkDefault.isChecked())
   			{
   				client.defaultClient=1;
   				
   			}
   			else
   			{
   				client.defaultClient=0;
   			}
	 			   
	  		 
		    // A zero id means the client is new. The returned row id is kept so the TimeEntry
		    // update below, and any later save, target that row.
		    if (m_idxClient==0)
		    {
		    	m_idxClient = repo.insert(client); // insert NEW into db
		    	Toast.makeText(ClientDetail.this, "Client Added", Toast.LENGTH_SHORT).show();
		    }
		    else
		    {
		    	repo.update(client);		    	
		    	
		 		String message = "";
		 		message = message + "";	
		 		message +=	String.format("%s\nChanges to client will be reflected on unsent & unpaid entries.",message);		 		
				UtilityFunctions uf=new UtilityFunctions(this) ;			
				uf.CustomToast(this, message, 3, false);
		    	
		    }
	 	    
 		
		    // The entries receive the parsed rates, not the raw text, so they match what was
		    // written to tblClient; the text 12,5 stores 12.5 in both.
		    double ndbRate=dbRate;
		    double ndbOTRate=dbOTRate;
		    double ndbTravelRate=dbTravelRate;
		    
		    // Apply the client's current name and rates to its unsent & unpaid entries
		    String strClientSQL = "UPDATE TimeEntry SET ClientName='" + cln + "',Project='" + prj + "',HourlyRate=" + ndbRate + ",OTRate=" + ndbOTRate + ",TravelRate=" + ndbTravelRate  
		    					+ " WHERE (paid=0 AND sent=0 AND idxClient=" + m_idxClient + ")";
	 
		    Log.d("TEST1", strClientSQL);		    
		    res.exec_sql(strClientSQL);
   			
		    
		}
	 

	 /**
	  * Name passed to getSharedPreferences in onCreate.
	  */
	 final String CLIENT = "CLIENT";
	    
	    
	     
	    /**
	     * The activity implements the listener interface, but onResume registers myPrefListner
	     * instead, so this method only logs.
	     */
	    @Override
	    public void onSharedPreferenceChanged(
	            SharedPreferences sharedPreferences, String key) {
	    	 Log.d("TEST", "SHOUDNT BE HERE - Client onSharedPreferenceChanged:" + key);
	    } 
	    /**
	     * Runs for each stored preference change while registered. paidfilter is ignored.
	     * chkDefault clears the default flag on every other client row at once, before the client
	     * itself is saved. Any other key copies its new string value into that preference's
	     * summary.
	     */
	    SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener() {

		      @Override
		      public void onSharedPreferenceChanged(
		          SharedPreferences sharedPreferences, String key) {
		    	  Log.d("TEST", "CLIENT onSharedPreferenceChanged:" + key);
		    	  if (key.equals("paidfilter")) // Dont change summary if that is a field passed
		    	  {
		    		  
		    	  }
		    	  else
		    	  {
		    		  if (key.equals("chkDefault"))
		    		  {
		    			  String sql = "Update tblClient SET DefaultClient=0 WHERE (idxClient <> " + m_idxClient  +")";
		    			  StudentRepo repo = new StudentRepo(ClientDetail.this);
		    			  repo.exec_sql(sql);			      			
		    		  }
		    		  else
		    		  // SET SUMMARY
		    		  {
		    			  // The summary comes from the stored string, so typing 42 into the hourly
		    			  // rate shows 42 beneath it. The key must belong to a preference on this
		    			  // screen for findPreference to return it.
		    			  pref = findPreference(key);
		    			  summaryStr = (String)pref.getSummary();
		                  prefixStr=sharedPreferences.getString(key, "");
		                  String outputStr=prefixStr;
		                  pref.setSummary(outputStr);
			    		  
		    		  }
		    		  
		    	  }
		    	  
		       }
	    };
	    /**
	     * Scratch values written by the listener on each summary update.
	     */
	    private String summaryStr;
	    private Preference pref;
	    String prefixStr;
	   
		 
	    /**
	     * The home button follows the same validate-then-save path as the back key, without the
	     * hourly-rate reminder. The event is consumed whether or not validation passes.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	           
	      		boolean blMainValidation = Validate();
	    		if (blMainValidation)
	    		{
	    			closeAndSave();
	    		}
	            return true;

	            
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    
	    /**
	     * Accepts any text Double.parseDouble takes once commas become dots, so 12,5 and 1e2 both
	     * pass and an empty string fails. Only NumberFormatException is caught, so s must be
	     * non-null.
	     */
	    private boolean isRate(String s)
		{
			try
			{
				Double.parseDouble(s.replace(',', '.'));
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	    
	    /**
	     * The client is saved before finish is called. The overridden transition then slides the
	     * next screen in from the right.
	     */
	    private void closeAndSave()
		{
			saveClient();
	     
			finish();
			 		
		  	 
			this.overridePendingTransition(R.anim.slide_from_right,
						R.anim.slide_to_left);
		}
		 
	    /**
	     * Checks name, project and the three rates. Each failing check overwrites strMessage, so
	     * only the last failure is shown: an empty project with an empty travel rate reports only
	     * the travel rate.
	     */
	    private boolean Validate()
		{
	 	boolean retValue =true;
		Log.d("TEST", "m_blFirstClient=" + m_blFirstClient);
			
	 			   String strMessage = "";
	 			   String cln,prj,rate,otRate,travelRate;
	 				
	 			   EditTextPreference edClient= (EditTextPreference)   findPreference("txtClient");
	 			   EditTextPreference edProject= (EditTextPreference)  findPreference("txtProject");
	 			   EditTextPreference edRate= (EditTextPreference)   findPreference("txtHourlyRate"); 		    
	 			   EditTextPreference edOTRate= (EditTextPreference)   findPreference("txtOTRate"); 			
				   EditTextPreference edTravelRate= (EditTextPreference)   findPreference("txtTravelRate"); 
				   
	 			  
	 			   cln=edClient.getText();
	 			   prj=edProject.getText();
	 			   rate=edRate.getText();
	 			   otRate=edOTRate.getText();
	 			   travelRate=edTravelRate.getText();
	 			   
	 			  
	 			   if(cln.length()==0)
	 			   {
	 			       strMessage = "Please enter client name\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			   if(prj.length()==0)
	 			   {
	 			       strMessage = "Please enter project\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			   
	 			   // An empty rate also fails this parse, but the length checks that follow
	 			   // replace the message with a more specific one.
	 			   if(!isRate(rate) || !isRate(otRate) || !isRate(travelRate))
	 			   {
	 			       strMessage = "Please enter valid rates\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			   if(rate.length()==0)
	 			   {
	 			       strMessage = "Please enter hourly rate\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			   
	 			   
	 			   if(otRate.length()==0)
	 			   {
	 			       strMessage = "Please enter overtime rate\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			   Log.d("TEST", "RATE:" + rate.length());
	 			   
	 			    
	 			   if(travelRate.length()==0)
	 			   {
	 			       strMessage = "Please enter travel rate\n";
	 			       retValue=false;
	 			   } 
	 			   
	 			  if(retValue==false)
		  		   {
	 				  // Both name and project empty: drop the client and leave
	 				  if(cln.length()==0 && prj.length()==0)				  		   
			  		   {
	 					 // The delete uses m_idxClient, which is 0 for a client never saved;
	 					 // finish then closes the screen without saving.
	 					 ClientRepo repo = new ClientRepo(this);
	 					 repo.delete(m_idxClient);
			  		    
	 					 finish();
	 			  		this.overridePendingTransition(
	 			  				R.anim.slide_from_right,
	 			  				R.anim.slide_to_left);
			  		   }				  
				  
			  		    else				  
			  		    {
					 		UtilityFunctions uf=new UtilityFunctions(this) ;			
							uf.CustomToast(this, strMessage, 3, false);
			  		    }
			  		 
		  		   }
	 			
	 			// Callers save only on true. On false the activity has either been finished or
	 			// stays open with the message shown.
	 			return retValue;
	 			
			}
	 
}
