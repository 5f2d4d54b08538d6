/*
 * Screen for buying, restoring, redeeming and deactivating a yearly subscription through Play
 * Billing or a web checkout, with a scrolling text log and a status line. onCreate sets up the
 * views, then starts a JsonDownload whose callback, postJsonDownloadResult, settles mCurrentSKU
 * and calls initBillingClient; that connects to billing, shows the SKU price and passes owned
 * subscriptions to handlePurchases. A purchase the user starts runs Purchase_Subscription_v3, then
 * initiatePurchase, then the billing flow, and its outcome returns in onPurchasesUpdated. Redeem,
 * restore, deactivate, purchase reporting and diagnostics run as async tasks with this activity as
 * delegate, and each answers in a post...Result callback. The callbacks share mCurrentSKU,
 * billingClient, the two availability flags and the Prefs keys "trial", "licence" and
 * "isredeemcode".
 */
package com.zallalio.tplus.InApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zallalio.tplus.ApiPurchaseSubscription;
import com.zallalio.tplus.ApiRedeemPurchase;
import com.zallalio.tplus.ApiRestorePurchase;
import com.zallalio.tplus.Billing.Security;
import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.R;
import com.zallalio.tplus.UtilityFunctions;
import com.zallalio.tplus.misc.DeviceUuidFactory;
import com.zallalio.tplus.misc.DiagnosticsUpload;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppPurchaseV3  extends Activity  implements
		PurchasesUpdatedListener,
        JsonDownload.JsonDownloadResponse,
		ApiRedeemPurchase.RedeemPurchaseResponse,
		ApiPurchaseSubscription.PurchaseSubsResponse,
		ApiDeactivateRedeemCode.DeactivatePurchaseResponse,
		ApiRestorePurchase.RestorePurchaseResponse,
         DiagnosticsUpload.DiagnosticsUploadResponse {


	static final String TAG = "IN-APP";

	/**
	 * Set true in onCreate when the installer check passes and again in initBillingClient's setup
	 * callback, and set false on disconnect; Purchase_Subscription reads it to choose between the
	 * billing flow and the web checkout.
	 */
	private boolean blGoogleBillingAvailable = false;
	/**
	 * Result of util.verifyInstallerId; it also picks which page LinkButtonPressed opens.
	 */
	private boolean blInstalledGooglePlay = true;

	/**
	 * Of these SKU constants, the code here reads only SKU_12_MONTHS_003, as the default and as
	 * the fallback for an empty SKU.
	 */
	public static final String SKU_12_MONTHS 		= "com.zallalio.tplus.12month";
	public static final String SKU_12_MONTHS_001 	= "com.zallalio.tplus.12month.001";
	public static final String SKU_12_MONTHS_002 	= "com.zallalio.tplus.12month.002";
	public static final String SKU_12_MONTHS_003 	= "com.zallalio.tplus.12month.003";
	public static final String SKU_12_MONTHS_004 	= "com.zallalio.tplus.12month.004";

	/**
	 * A SharedPreferences file holding one boolean under SUBSCRIBE_KEY, kept apart from the values
	 * stored through Prefs.
	 */
	public static final String PREF_FILE = "MyPref";
	public static final String SUBSCRIBE_KEY = "subscribe";

	private Context context;
	/**
	 * LogMessage puts text on screen only when this tag is passed, so messages logged under any
	 * other tag are dropped.
	 */
	static final String LIVE_TAG = "LIVE";

	TextView txtCurrentSubs;
	Button btnPurchase,btnPurchase_Mult,btnRestore,btnRedeem,btnLink,btnDeactivate;
	TextView txtSpacer,txtShowCode;

	LinearLayout layoutSubs,multiple_section;
	EditText editTextCode;
	TextView textViewPrice,textViewMult,textViewMsg2;
	InAppHelper iap;
	UtilityFunctions util;
	private BillingClient billingClient;
	/**
	 * The single SKU that is priced, bought and matched against owned purchases in
	 * handlePurchases.
	 */
	private String mCurrentSKU;
	/**
	 * Passed to launchBillingFlow from inside an anonymous listener, where this would mean the
	 * listener rather than the activity.
	 */
	Activity mActivity;
	int m_versionCode;
	String m_versionName;

	/**
	 * Order matters here: the layout and views must exist before addListeners and LogMessage run,
	 * and the billing connection is not opened here but only once the JSON download reports back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		String default_SKU = getCurrentSKU();
		// Seeds the "currentSKU" preference that postJsonDownloadResult reads back when the
		// download succeeds.
		Prefs.Write(context, "currentSKU", default_SKU);

		String lang = Prefs.Read(this, "language");
		// setLang runs only when a language preference is stored, and it runs before the layout is
		// set.
		if (lang.length() > 0){UtilityFunctions.setLang(this);}

		setContentView(R.layout.activity_inapp);

		mActivity = this;

		// Helper that supplies the stored subscription date, the days remaining, date formatting
		// and licence creation.
		iap = new InAppHelper(mActivity);

		util = new UtilityFunctions(context);

		layoutSubs 			= (LinearLayout)findViewById(R.id.LinearLayout1);

		btnPurchase 		= (Button)findViewById(R.id.btnPurchase);
		btnRestore 			= (Button)findViewById(R.id.btnRestore);
		btnRedeem 			= (Button)findViewById(R.id.btnRedeem);
		btnLink				= (Button)findViewById(R.id.btnLink);
		btnPurchase_Mult 	= (Button)findViewById(R.id.btnPurchaseMult);
		multiple_section 	= (LinearLayout)findViewById(R.id.multiple_section);

		btnDeactivate		= (Button)findViewById(R.id.btnDeactivate);

		txtSpacer 			= (TextView)findViewById(R.id.txtSpacer);
		editTextCode 		= (EditText) findViewById(R.id.editTextCode);
		txtShowCode 		= (TextView) findViewById(R.id.txtShowCode);
		txtCurrentSubs 		= (TextView) findViewById(R.id.txtCurrentSubs);
		textViewPrice 		= (TextView) findViewById(R.id.textViewPrice);
		textViewMult 		= (TextView) findViewById(R.id.textViewMult);
		textViewMsg2 		= (TextView) findViewById(R.id.textViewMsg2);
		textViewMsg2.setScrollbarFadingEnabled(false);

		btnPurchase.setBackgroundResource(R.drawable.button_purchase);
		btnPurchase_Mult.setBackgroundResource(R.drawable.button_purchase);
		btnRedeem.setBackgroundResource(R.drawable.button_purchase);
		btnRestore.setBackgroundResource(R.drawable.button_purchase);
		btnLink.setBackgroundResource(R.drawable.button_purchase);
		btnDeactivate.setBackgroundResource(R.drawable.button_purchase);

		editTextCode.setBackgroundResource(R.drawable.edittext_bg);

		addListeners();

		mCurrentSKU = getCurrentSKU();

		// The installer check decides the UI branch below; the download's callback, whatever
		// result it reports, is what calls initBillingClient.
		blInstalledGooglePlay = util.verifyInstallerId(context);
        JsonDownload getJson = new JsonDownload(context);
        getJson.delegate    = this;
        getJson.execute("");


		// An install from the store marks billing as usable before any connection exists and
		// relabels the multiple-purchase button; otherwise the price area is shown and the
		// multiple-purchase text is replaced.
		if (blInstalledGooglePlay) {
 			blGoogleBillingAvailable = true;
			btnPurchase_Mult.setText("Visit Website");
			// Marker line in the on-screen log showing which branch ran.
			String from = "@@@@";
			LogMessage(LIVE_TAG, from);
		}
		else {
			String from = "####";
			textViewPrice.setVisibility(View.VISIBLE);
			LogMessage(LIVE_TAG, from);
			textViewMult.setText("To purchase multiple codes on behalf of your employees who may use Apple or Android devices please visit our website or contact us.");
		}

		// With no stored value this defaults to true, so the deactivate button shows. Weights 0.5,
		// 0.5 and 2.0 share one row between the two buttons and the code field, and the else
		// branch collapses the button to weight 0 and GONE.
		boolean isRedeemCode = Prefs.ReadBoolean(context, "isredeemcode", true);

		Log.d(TAG, "isGooglePlay Available    :" + blGoogleBillingAvailable) ;
		Log.d(TAG, "Installed from GooglePlay :" + blInstalledGooglePlay) ;
		Log.d(TAG, "Redeem Code Used          :" + isRedeemCode) ;

		if (isRedeemCode) {
			btnDeactivate.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
			btnDeactivate.setLayoutParams(parms2);
			LinearLayout.LayoutParams parms3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
			btnRedeem.setLayoutParams(parms3);
			LinearLayout.LayoutParams parms4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 02.0f);
			editTextCode.setLayoutParams(parms4);
		} else {
			LinearLayout.LayoutParams parms5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			btnDeactivate.setLayoutParams(parms5);
			btnDeactivate.setVisibility(View.GONE);
			Log.d(TAG, "HIDE DEACTIVATE");
		}

		// An empty SKU falls back to SKU_12_MONTHS_003.
		if (mCurrentSKU.equals("")) {
			mCurrentSKU = SKU_12_MONTHS_003;
		}

		Log.d(TAG, "Current SKU="+mCurrentSKU);


		// A missing package name is only printed, so the version line is just left out of the log.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			m_versionName = pInfo.versionName;
			m_versionCode = pInfo.versionCode;
			String from = "V" + m_versionName + " " + m_versionCode + "";
			LogMessage(LIVE_TAG, from);
		} catch (PackageManager.NameNotFoundException of) {

			of.printStackTrace();
		}


		// LogMessage prepends, so lines written later appear higher on screen, and this whole
		// block reads bottom-up.
		LogMessage(LIVE_TAG,"For cross platform or bulk purchases on behalf of your employees please "+
				"our website or contact us");
		LogMessage(LIVE_TAG," ");


		String trial = Prefs.Read(this,"trial");
		LogMessage(LIVE_TAG," ");

		// The cancel help goes to non-trial users, while trial users ("YES") get payment tips.
		// Because of prepending, "How to fix payment issues" is written last and so shows above
		// the tips as their heading.
		if (blInstalledGooglePlay || blGoogleBillingAvailable) {
			LogMessage(LIVE_TAG,getString(R.string.cancel_message));
			LogMessage(LIVE_TAG," ");
			if (!trial.equals("YES")) {
				LogMessage(LIVE_TAG,"Subscribed users can cancel any time - please visit this link to see how https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en");
			}
			LogMessage(LIVE_TAG," ");
			LogMessage(LIVE_TAG," ");
			if (trial.equals("YES")) {
				LogMessage(LIVE_TAG," Click the purchase help button above for more help.");
				LogMessage(LIVE_TAG," * Try a different payment method.");
				LogMessage(LIVE_TAG," i.e Expiration date, available funds..");
				LogMessage(LIVE_TAG," * Make sure your card information is up to date in Google Payments.");
				LogMessage(LIVE_TAG,"How to fix payment issues");
			}
		}
		LogMessage(LIVE_TAG, " ");


		// Fills the status line and colour from the stored subscription before the user does
		// anything.
		updateTextViews();

		this.getWindow().setSoftInputMode(
    		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		// Only adds a note; the buttons stay enabled and each one repeats its own internet check.
		if  (!util.isInternetAvailable(this)) {
			LogMessage(LIVE_TAG, "** NO INTERNET CONNECTION FOUND. PLEASE CHECK YOUR INTERNET CONNECTION TO ENABLE PURCHASE.");
		}

	}

	/**
	 * Binds every button to its action and adds a double-tap detector on the message log.
	 */
	private void addListeners(){

		 Button.OnClickListener purchaseListener = new Button.OnClickListener() {
			public void onClick(View v) {
				Purchase_Subscription();
			}
			};
			btnPurchase.setOnClickListener(purchaseListener);

		 final View.OnClickListener restoreListener = new View.OnClickListener() {
				public void onClick(View v) {
					// Restore_Purchase_Google returns false on every path, so each click also goes
					// on to the server restore.
					if (!Restore_Purchase_Google()) {
					Restore_Purchase_Vodien();
					}
				}
			};

			final View.OnClickListener webviewListener = new View.OnClickListener() {
				public void onClick(View v) {
					CreateWebview();

				}
			};
		btnPurchase_Mult.setOnClickListener(webviewListener);

			btnRestore.setOnClickListener(restoreListener);

			final View.OnClickListener redeemListener = new View.OnClickListener() {
				public void onClick(View v) {
					Redeem_Purchase();
				}
			};
			btnRedeem.setOnClickListener(redeemListener);

			final View.OnClickListener linkListener = new View.OnClickListener() {
				public void onClick(View v) {
					LinkButtonPressed();
				}
			};
			btnLink.setOnClickListener(linkListener);

			final View.OnClickListener deactivateListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog inside Deactivate_Subs is asynchronous, so the diagnostics upload
					// starts right away, whether the user then confirms, declines or is offline.
					Deactivate_Subs();
					submitDiagnotics("DEACTIVATE SUBS");
				}
			};
			btnDeactivate.setOnClickListener(deactivateListener);

			// A double tap on the log only writes a debug line; onTouch returns the detector's
			// result, so other touches on the view are reported as unhandled.
			GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
				// this is called after a double tap

				public boolean onDoubleTap(MotionEvent e) {
					Log.d("TEST", "Open new activty here");
					return true;
				}
			});

			textViewMsg2.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

	}

	/**
	 * Chooses the status text from "trial" and the days left. Only the exact value "NO" counts as
	 * paid, so an empty or any other value takes the trial branch.
	 */
	private void updateTextViews() {
		String currentSubDate = iap.getCurrentSubDate();
		int days = iap.daysRemainingOnSubscription();

		String trial = Prefs.Read(this,"trial");
		if (trial.equals("NO")) {
			String s = "";
			String licence = Prefs.Read(this,"licence");
			String sLicence = "Licence : " + licence;
			// A paid user with days left gets the subscribed text on green; with 0 or fewer days
			// the text is cleared and the background turns orange.
			if (days > 0) {
				 s = String.format("%s",getString(R.string.you_are_subscribed));
				txtCurrentSubs.setText(s);
				layoutSubs.setBackgroundColor(Color.rgb(64, 191, 128));
			} else {
				txtCurrentSubs.setText(s);
				layoutSubs.setBackgroundColor(Color.rgb(255, 153, 000));
			}

			if (licence.length() > 0) {
				txtShowCode.setText(sLicence);
			} else {
				txtShowCode.setText("");
			}
		}
		else {
			// For a trial with 12 days left the line reads "Trial until <d MMM yyyy date> (12 days
			// )"; with 0 or fewer it shows the evaluation and please-purchase strings.
			if (days > 0) {
				String displaydate = UtilityFunctions.formatDateForPDF(currentSubDate,"d MMM yyyy");
				String s = "Trial until "+displaydate+" ("+days+" days )";
				txtCurrentSubs.setText(s);
			}
			else {
					String s = getString(R.string.evaluation_version)+". "+getString(R.string.please_purchase);
					txtCurrentSubs.setText(s);
			}
		}



	}

	/**
	 * Single entry point to the billing purchase, kept apart from Purchase_Subscription's choice
	 * of route.
	 */
	void Subscription_Prompt()	{
		Purchase_Subscription_v3();
	}
	/**
	 * Uses Play Billing when the flag is set and otherwise replaces the screen with the web
	 * checkout.
	 */
	void Purchase_Subscription() {

		Log.d(TAG, "GooglePlay isAvailable     :" + blGoogleBillingAvailable) ;

		if (blGoogleBillingAvailable) {
			Subscription_Prompt();
		}
		else {
		CreateWebview();

		}

	}
	/**
	 * Server-side restore; the reply arrives in postRestoreResult.
	 */
	void Restore_Purchase_Vodien() {
		 
		ApiRestorePurchase restorePurchase = new ApiRestorePurchase(this);
		restorePurchase.delegate = this;
		restorePurchase.execute("CODENOTUSED");
			 
	 }

	/**
	 * Logs the check, stops with false when offline, and otherwise only refreshes the status line,
	 * returning false on every path.
	 */
	boolean Restore_Purchase_Google() {
		String from = "*Checking owned subscriptions";
		LogMessage(LIVE_TAG, from);



		if  (!util.isInternetAvailable(this)) {
			showToast("No Internet Connection");
			LogMessage(LIVE_TAG, "No Internet Connection");
			return false;
		}

		updateTextViews();

		return false;
	}
	 /**
	  * Checks connectivity first, then asks for confirmation; only "yes" calls deactivate, and
	  * "no" closes the dialog with no action.
	  */
	 void Deactivate_Subs() {

		 if  (!util.isInternetAvailable(this)) {
			 showToast("No Internet Connection");
			 LogMessage(LIVE_TAG, "No Internet Connection");
			 return ;
		 }

		 new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
				 .setTitle(getString(R.string.are_you_sure))
				 .setMessage("This will end subscription on this device, and allow transfer of licence to another device.")
				 .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 deactivate();
					 }
				 })
				 .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {

					 }
				 })
				 .setIcon(android.R.drawable.ic_dialog_alert)
				 .show();

	 }

	/**
	 * Sends the stored "licence" value to ApiDeactivateRedeemCode; the outcome arrives in
	 * postDeactivateResult, which is where the licence gets cleared.
	 */
	void deactivate() {


		Log.d("TEST", "REDEEM");
		String from = "*Deactivate pressed.";
		LogMessage(LIVE_TAG, from);



			String codeSubmitted = Prefs.Read(this,"licence");

			ApiDeactivateRedeemCode deactivateRedeemCode = new ApiDeactivateRedeemCode(this);
			deactivateRedeemCode.delegate = this;
			deactivateRedeemCode.execute(codeSubmitted);

	}
	void Redeem_Purchase() {
		Log.d("TEST", "REDEEM");
		String from = "*Redeem pressed.";
		LogMessage(LIVE_TAG, from);



		if  (!util.isInternetAvailable(this)) {
			showToast("No Internet Connection");
			LogMessage(LIVE_TAG, "No Internet Connection");
			return ;
		}

		
			// Uppercased but not trimmed, so spaces count toward the length: a 15-character code,
			// or 16 characters plus a trailing space, is rejected here before any request is made.
			String codeSubmitted = editTextCode.getText().toString().toUpperCase();
			
			if (codeSubmitted.length() !=16) {
				showToast("Code must be 16 characters long");
				from = "Code must be 16 characters long";
				LogMessage(LIVE_TAG, from);
				return;
			}

			ApiRedeemPurchase redeemPurchase = new ApiRedeemPurchase(this);
		redeemPurchase.delegate = this;
		redeemPurchase.execute(codeSubmitted);


	}

	@Override
	public void postRedeemResult(Boolean result) {
		Log.d(TAG, "ACTIVATE PURCHASE RESULT = "+result) ;

		if (result) {
			showToast("Code activated");
			LogMessage(LIVE_TAG, "Code Activated.");
			updateTextViews();
		} else
		{
			showToast("Activation failed");
			LogMessage(LIVE_TAG, "Redeem failed - Please check code, or that code hasn't been used.");
		}

	}

	@Override
	public void postRestoreResult(Boolean result) {
		Log.d(TAG, "ACTIVATE PURCHASE RESULT = "+result) ;

		if (result) {
			showToast("Code activated");
			LogMessage(LIVE_TAG, "Code Activated.");
			updateTextViews();
		} else
		{
			showToast("Activation failed");
			LogMessage(LIVE_TAG, "Please sign into the same Google Play Account used to purchase and re-try.");
			LogMessage(LIVE_TAG, "Restore failed - Purchase not found.");
		}

	}

	@Override
	public void postPurchaseSubsResult(Boolean result) {
		Log.d("TEST", "Purchase Subs Result = "+result);

		if (result) {
			showToast("Purchase Completed Successfully");
			LogMessage(LIVE_TAG, "Thanks, you have subscribed.");
			updateTextViews();
		} else
		{
			showToast("Purchase failed");
			LogMessage(LIVE_TAG, "Purchase failed - Please check your connection.");
		}

	}

	@Override
	public void postDeactivateResult(Boolean result) {
		Log.d("TEST", "Deactivate Subs Result = "+result);

		if (result) {
			showToast("Code Deactivated");

			String licence = Prefs.Read(this,"licence");
			String from = "";
			LogMessage(LIVE_TAG, from);
			LogMessage(LIVE_TAG, from);
			LogMessage(LIVE_TAG, from);
			from = licence + " can now be used to activate remaining subscription on another device.";
			LogMessage(LIVE_TAG, from);
			from = "";
			LogMessage(LIVE_TAG, from);
			from = "Subscription on this device is no longer active.";
			LogMessage(LIVE_TAG, from);

			updateTextViews();

			Prefs.Write(this,"licence", "");
		} else
		{
			showToast("Deactivate failed");
			String from = "Deactivate failed.";
			LogMessage(LIVE_TAG, from);
		}

	}

	/**
	 * Builds " message\n" plus the existing text, so the newest line is on top. The TAG parameter
	 * hides the class constant of the same name.
	 */
	private void LogMessage(String TAG, String message) {
		if (TAG.equals(LIVE_TAG)) {
			String msg = " "+message+"\n"+textViewMsg2.getText().toString();
			textViewMsg2.setText(msg);
		}
	}
	private void showToast(String mess) {
	
		 new UtilityFunctions(this).CustomToast(this, mess, 4, false);
		 
		 
	}
	/**
	 * Opens a store help page for store installs and the web checkout otherwise, through an
	 * ACTION_VIEW intent handled outside the app.
	 */
	private void LinkButtonPressed() {
		String link = "";

		if (blInstalledGooglePlay) {
			link = "https://support.google.com/googleplay/answer/1267137?co=GENIE.Platform%3DAndroid&hl=en-GB";

		} else {
		link = "https://www.shop.example/checkout.php";
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		startActivity(i);
		
	}
	
	/**
	 * Replaces the whole content view with a WebView, so the activity's buttons and log disappear
	 * until the activity is rebuilt. The checkout page loads with mode=android and with JavaScript
	 * enabled.
	 */
	private void CreateWebview(){
		LogMessage(LIVE_TAG, "Please wait...");


		Log.d("WEBV","CREATEWEBVIEW");

		WebView webview = new WebView(this);
		
		  webview.getSettings().setJavaScriptEnabled(true);
	      webview.getSettings().setPluginState(WebSettings.PluginState.ON);
	      setContentView(webview);



		StringBuffer params = new StringBuffer(); //buffer for building the url which is passed to the webview.
		params.append("https://www.shop.example/checkout.php"); // target url
		params.append("?mode=" + URLEncoder.encode("android")); 		//  client param

	      webview.loadUrl(params.toString());
	      Log.d("WEBV","buffer.toString():"+params.toString());


	}
	
	//region UPDATE + UPGRADE


	private void submitDiagnotics(String action) {

		// For a deactivate click the message is "DEACTIVATE SUBS SKU:<mCurrentSKU>" followed by
		// two spaces.
		String whatsnew = action + " SKU:"+mCurrentSKU +" ";

		String message = whatsnew +" ";
		Log.d(TAG, "submit Diagnotics:"+message) ;


		// The three strings go to DiagnosticsUpload in this order, and its result is only logged
		// in postDiagnosticsUploadResult.
		String s = " b"+ -1 ;
		String e = "TPDF INAPP" +": "+ util.getContactUsBody(context);
		DiagnosticsUpload task = new DiagnosticsUpload(this);
		task.delegate = this;
		task.execute(s, e,message);


	}

	@Override
	public void postDiagnosticsUploadResult(Boolean result) {
		Log.d(TAG, "postDiagnosticsResult = "+result) ;

	}

	//endregion


	//region UPDATE + UPGRADE
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE; the application context is used so both helpers reach
		// the same file.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	private boolean getSubscribeValueFromPref() {
		// Reads false when no subscribe flag has been written yet.
		return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
	}
	private void saveSubscribeValueToPref(boolean value) {
		// commit writes synchronously; its boolean result is ignored.
		getPreferenceEditObject().putBoolean(SUBSCRIBE_KEY, value).commit();
	}
	//endregion





	//region IABGOOGLE

	public void Purchase_Subscription_v3() {

		// Reuses a ready client. Otherwise it builds and connects a new one that replaces any
		// client made by initBillingClient; a failed setup falls back to the web checkout, and a
		// disconnect only shows a toast.
		if (billingClient != null && billingClient.isReady()) {
			initiatePurchase();
		} else {
			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						initiatePurchase();
					} else {
						CreateWebview();
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					Toast.makeText(getApplicationContext(),"Service Disconnected ",Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Checks that subscriptions are supported, queries details for the one SKU in mCurrentSKU and
	 * launches the flow with the first result; the purchase outcome then arrives in
	 * onPurchasesUpdated.
	 */
	private void initiatePurchase() {
		List<String> skuList = new ArrayList<>();
		skuList.add(mCurrentSKU);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
		{
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
				{
					if  (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (skuDetailsList!= null && skuDetailsList.size() > 0) {
							BillingFlowParams flowParams = BillingFlowParams.newBuilder()
									.setSkuDetails(skuDetailsList.get(0))
									.build();
							billingClient.launchBillingFlow(mActivity, flowParams);
						}
						else{
							Toast.makeText(getApplicationContext(),"Item not Found",Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(getApplicationContext()," Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else {
			Toast.makeText(getApplicationContext(),"Sorry Subscription not Supported. Please Update Play Store",Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * OK with a non-null list goes to handlePurchases; OK with a null list falls through to the
	 * final "Error" toast. ITEM_ALREADY_OWNED reloads the owned subscriptions from the client's
	 * cache and handles those instead.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
	{
		if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK&&purchases !=null){
			handlePurchases(purchases);
		}
		else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
			// item already owned  try to restore
			Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
			List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
			if(alreadyPurchases!=null){
				handlePurchases(alreadyPurchases);
			}
		}
		else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.USER_CANCELED){
			Toast.makeText(getApplicationContext(),"Purchase Canceled",Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On OK it sets the subscribe flag and calls recreate(). The new instance runs onCreate again,
	 * and its initBillingClient then finds the purchase acknowledged and takes the else branch in
	 * handlePurchases. A non-OK response does nothing.
	 */
	AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
				Log.d(TAG, "AcknowledgePurchaseResponseListener") ;
				saveSubscribeValueToPref(true);

				recreate();

			}
		}
	};

	//onPurchasesUpdated will call this method to handle you purchases
	void handlePurchases  (List<Purchase> purchases) {

		// Loops over purchases and acts only on those whose SKU equals mCurrentSKU; other SKUs are
		// skipped silently.
		Log.d(TAG, " -- handlePurchases: ") ;

		int ix = 1;
        for(Purchase purchase:purchases) {
			// Logs the whole list on each pass, not the current purchase.
			Log.d(TAG, ix+ " "+ purchases.toString()) ;
			ix++;

			Log.d(TAG, "mCurrentSKU="+mCurrentSKU) ;

			if (mCurrentSKU.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

				// A failed signature check returns from the method, skipping the purchases after
				// this one and the final updateTextViews.
				if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
					// Invalid purchase
					// show error to user
					Toast.makeText(getApplicationContext(), "Error : invalid Purchase", Toast.LENGTH_SHORT).show();
					return;
				}
				// else purchase is valid
				//if item is purchased and not Acknowledged
				if (!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
				} else {
					String trial = Prefs.Read(this, "trial").toUpperCase();
					int days = iap.daysRemainingOnSubscription();

					Log.d(TAG, "handlePurchases Days    = "+days);
					Log.d(TAG, "handlePurchases isTrial = "+trial);

					// An acknowledged purchase changes local state only when the user is on trial
					// or has no days left, so a subscription that is still active locally is not
					// overwritten.
					if (trial.equals("YES") || days <= 0) {
						String checkoutTransactionId = Long.toString(purchase.getPurchaseTime());
						String checkoutTransactionToken = purchase.getPurchaseToken();
						boolean autorenew = purchase.isAutoRenewing();
						int purchasestate = purchase.getPurchaseState();
						Log.d(TAG, "Purchase Date is " + iap.convertEpochTime(Long.parseLong(checkoutTransactionId),"yyyy-MM-dd")) ;
						Log.d(TAG, "Autorenewing is " + autorenew) ;
						Log.d(TAG, "State is " + purchasestate) ;

						if (autorenew) {
                                saveSubscribeValueToPref(true);
							// The expiry is purchase time plus 31,535,000,000 ms, which is 364
							// days and about 23.7 hours, formatted as yyyy-MM-dd.
							long epoch4 = (Long.parseLong(checkoutTransactionId) + 31535000000L);
							String newExpirydate = iap.convertEpochTime((epoch4), "yyyy-MM-dd");
							Log.d(TAG, "new expireDate = " + newExpirydate);

							String orderId = purchase.getOrderId();



							// An order ID that passes checkGPAOrderID saves the computed expiry;
							// otherwise saveAndIncrementNewSubDate is called with -365 and an
							// error line is logged.
							if (util.checkGPAOrderID(context,orderId))
							{
								iap.saveSubDate(newExpirydate);
							}
							else {
							iap.saveAndIncrementNewSubDate(-365);
								String m = "Subscription error.";
								LogMessage(LIVE_TAG, m);
							}

							// The device UUID is hashed with iap.MD5 and passed to
							// createLicenceCode.
							DeviceUuidFactory factory = new DeviceUuidFactory(this);
							String deviceUuid         = factory.getDeviceUuid().toString();
							String deviceID = iap.MD5(deviceUuid);


							iap.createLicenceCode(deviceID);

							// Despite its name, this holds the subscription date read back from
							// iap after the save above, and it is sent to the server as the fourth
							// argument.
							String licenceCode = iap.getCurrentSubDate();

							// Clearing "isredeemcode" hides the deactivate button the next time
							// onCreate runs, and "trial"=NO switches updateTextViews to its paid
							// branch.
							Prefs.WriteBoolean(this, "isredeemcode", false);
							Prefs.Write(this, "trial", "NO");

							txtShowCode.setText("Licence :"+Prefs.Read(this,"licence"));

							String m = "transferNewSubscriptionDate="+licenceCode;
							// Logged under TAG rather than LIVE_TAG, so this line never reaches
							// the screen.
							LogMessage(TAG, m);

							// Reports the purchase time, token, order ID and date to the server;
							// the reply arrives in postPurchaseSubsResult.
							ApiPurchaseSubscription purchaseSubscription = new ApiPurchaseSubscription(context);
							purchaseSubscription.delegate = this;
							purchaseSubscription.execute(checkoutTransactionId, checkoutTransactionToken,orderId,licenceCode);
						} else {
							Log.d(TAG, "AUTORENEW OFF");
						}

					}
				}

			} else if (mCurrentSKU.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				Toast.makeText(getApplicationContext(),"Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
			} else if (mCurrentSKU.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
				// Only the unspecified state clears the subscribe flag; a pending purchase leaves
				// it as it was.
				saveSubscribeValueToPref(false);
				Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
			}

		}

		// Runs after the loop on every path except the invalid-signature return.
		updateTextViews();

	}

	// to check the validity of claimed purchase
	private boolean verifyValidSignature(String signedData, String signature) {
		// Any exception, from key lookup or from verification, counts as an invalid purchase.
		try {
			String base64Key = UtilityFunctions.getTSString();
			return Security.verifyPurchase(base64Key, signedData, signature);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recreate() also passes through here, so the old connection is closed before the new
		// instance opens its own.
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}



	/**
	 * Fetches the SKU's details to fill the price text, and is called only from initBillingClient
	 * after a successful setup.
	 */
	private void queryCurrentSku() {


		Log.d(TAG, "queryCurrentSku:"+mCurrentSKU) ;

		String skuType = BillingClient.SkuType.SUBS;
		List<String> skuList = new ArrayList<>();
		skuList.add(mCurrentSKU);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList);
		params.setType(skuType);

		billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				String m1 = getString(R.string.purchase_12_month_subscription);
				String m2 = "Tap to purchase licenses on behalf of your employees. Codes can also be used on the iOS version of TPDF";
				String s = "";


				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					SkuDetails skuDetails = skuDetailsList.get(0);

					String productId = "";
					String price ="";
					String currency ="";

					// Fields are read from the raw JSON. If parsing fails they stay empty, but the
					// price line is still built with blanks and m2 keeps its first text.
					try {
						JSONObject obj = new JSONObject(skuDetails.getOriginalJson());

				productId = obj.getString("productId");
				Log.d(TAG, "PRODID :"+productId);
				price = obj.getString("price");
				Log.d(TAG, "PRICE  :"+price);
				currency = obj.getString("price_currency_code");
				Log.d(TAG, "CCY    :"+currency);
						m2 = "To purchase multiple codes on behalf of your employees who use Apple devices please visit our website or contact us.";
			} catch (Exception e) {
                			Log.d(TAG, "err" + e.getMessage());

			      }
					// For example, with price_currency_code "EUR" and price "€4.99" the second
					// line reads "EUR €4.99 is charged once(1) for yearly subscription."
					s = String.format("%s\n%s %s is charged once(1) for yearly subscription.", m1, currency, price);



				} else {
					// On a failed query the price view is still made visible, with empty text.
					Log.d(TAG, "ERROR IAB query SKUs");
				}

				textViewPrice.setText(s);
				textViewMult.setText(m2);
				textViewPrice.setVisibility(View.VISIBLE);
			}
				});
	}



	//region  TEST
	@Override
	public void postJsonDownloadResult(Boolean result) {

		// Only a successful download replaces mCurrentSKU with the stored "currentSKU"; a failure
		// keeps the value onCreate set.
		if (result) {

			String iniInAppPurchase =  Prefs.Read(context, "currentSKU");
			mCurrentSKU = iniInAppPurchase;
			Log.d(TAG, "postJsonDownloadResult mCurrentSKU:"+mCurrentSKU) ;
		}

		if (mCurrentSKU.equals("")) {
			mCurrentSKU = SKU_12_MONTHS_003;
		}

		// Runs whatever the download result, so the billing connection always waits for this
		// callback.
		initBillingClient();
	}

	/**
	 * Always builds a fresh client, even if one exists. The setup callback sets
	 * blGoogleBillingAvailable to true for every response code; only a disconnect sets it back to
	 * false.
	 */
	private void initBillingClient() {

			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {

					blGoogleBillingAvailable = true;
					int responseCode = billingResult.getResponseCode();
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						// queryPurchases reads the client's local cache synchronously, so the
						// owned list is ready before handlePurchases runs, while queryCurrentSku
						// fills the price text later.
						Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
						List<Purchase> purchases = result.getPurchasesList();
						Log.d(TAG, "queryPurchases=" + purchases) ;

						queryCurrentSku();

						// An empty or null list clears the subscribe flag, while local dates and
						// licence stay untouched.
						if (purchases != null && purchases.size() > 0) {
							 handlePurchases(purchases);
						} else {
							saveSubscribeValueToPref(false);
						}
					}
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

						// The purchase history is only logged, one line per record with its SKU
						// and purchase date; nothing is stored.
						billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {

							@Override
							public void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {

								Log.d(TAG, "onPurchaseHistoryResponse");

								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
									Log.d(TAG, String.format("List count is %d", (list != null ? list.size() : -1)));
									Log.d(TAG, String.valueOf(list));

									if (list != null) {
                                    for (PurchaseHistoryRecord purchase : list) {
                                        String productId = purchase.getSku();
                                        String purchaseId = Long.toString(purchase.getPurchaseTime());
                                        Log.d(TAG, "* SKU:"+productId + " Purchased on " +iap.convertEpochTime(Long.parseLong(purchaseId),"yyyy-MM-dd")) ;
                                    }
									}
								}
							}
						});

					}
				}

				@Override
				public void onBillingServiceDisconnected() {

					blGoogleBillingAvailable = false;
					Toast.makeText(getApplicationContext(), "Service Disconnected", Toast.LENGTH_SHORT).show();
				}
			});
	}

	// to check if GooglePlayServices is installed on device
	// or not
	public boolean isGooglePlayServicesAvailable(Context context) {
		// True only for ConnectionResult.SUCCESS; any other status, such as missing or outdated
		// services, gives false.
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if(status != ConnectionResult.SUCCESS) {

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Always returns SKU_12_MONTHS_003, so the "currentSKU" preference starts from that value in
	 * onCreate.
	 */
	public String getCurrentSKU() {
		return SKU_12_MONTHS_003;
	}
	//endregion

}
