/*
 * Runs the subscription screen: it shows price and status text, starts purchases and restores
 * through the billing processor, and handles redeeming, restoring and deactivating licence codes
 * through background API tasks. onCreate builds the views and the billing processor. The processor
 * then calls back into onBillingInitialized, onProductPurchased or onBillingError, and each API
 * task reports back through a matching post…Result method. State is shared through the Prefs keys
 * "trial", "licence" and "isredeemcode", the single processor bp and the fixed SKU in mCurrentSKU.
 * Messages tagged LIVE_TAG are stacked newest-first in an on-screen text panel.
 */
package com.zallalio.tplus.InApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalio.tplus.ApiPurchaseSubscription;
import com.zallalio.tplus.ApiRedeemPurchase;
import com.zallalio.tplus.ApiRestorePurchase;
import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.R;
import com.zallalio.tplus.UtilityFunctions;
import com.zallalio.tplus.anjlab.BillingProcessor;
import com.zallalio.tplus.anjlab.PurchaseInfo;
import com.zallalio.tplus.anjlab.SkuDetails;
import com.zallalio.tplus.anjlab.TransactionDetails;
import com.zallalio.tplus.misc.DeviceUuidFactory;
import com.zallalio.tplus.misc.DiagnosticsUpload;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

	
	/**
	 * The activity is its own delegate for the billing processor and for all five API tasks, so
	 * every asynchronous result comes back into this one instance.
	 */
	public class  InAppPurchase extends Activity implements BillingProcessor.IBillingHandler,ApiRedeemPurchase.RedeemPurchaseResponse, ApiPurchaseSubscription.PurchaseSubsResponse,ApiDeactivateRedeemCode.DeactivatePurchaseResponse,ApiRestorePurchase.RestorePurchaseResponse,DiagnosticsUpload.DiagnosticsUploadResponse
{
	/**
	 * Messages passed to LogMessage with this tag are dropped, so TAG-tagged LogMessage calls have
	 * no visible effect; only direct Log.d calls with it reach logcat.
	 */
	static final String TAG = "IN-APP";
    /**
     * Only messages passed to LogMessage with exactly this constant are prepended to the on-screen
     * textViewMsg2 panel.
     */
    static final String LIVE_TAG = "LIVE";	

    public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	
	private Context context;
		
		static final String SKU_TEST = "android.test.purchased";
		/**
		 * updateTextViews checks all four yearly SKUs, but purchases, price lookups and
		 * transaction lookups use only mCurrentSKU.
		 */
		public static final String SKU_12_MONTHS 	= "com.zallalio.tplus.12month";
		public static final String SKU_12_MONTHS_001= "com.zallalio.tplus.12month.001";
		public static final String SKU_12_MONTHS_002= "com.zallalio.tplus.12month.002";
		public static final String SKU_12_MONTHS_003= "com.zallalio.tplus.12month.003";
		
	    private static final String LICENSE_KEY = null;

	    /**
	     * Created in onCreate and released in onDestroy; every billing query and purchase in this
	     * class goes through this instance.
	     */
	    BillingProcessor bp;
	    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
	    
		Activity mActivity;
	    Button btnPurchase,btnRestore, btnRedeem,btnTest,btnDeactivate,btnPurchase_Mult,btnLink;
	    TextView textViewPrice, textViewMult  ,textViewMsg2,txtCurrentSubs,txtShowCode,txtSpacer;
	    LinearLayout multiple_section;

	    EditText editTextCode;
	    
	    private boolean blGoogleBillingAvailable;
	    private final String mProductType = ITEM_TYPE_SUBS;
	    private String mCurrentSKU;
	    
	    /**
	     * Starts true and is overwritten in onCreate by the installer check; it chooses between
	     * store-specific and website-specific text and links.
	     */
	    private boolean blInstalledGooglePlay=true;
	    
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      	context = this;
	        String currentlanguage = Prefs.Read(InAppPurchase.this, "language");
	    	if (currentlanguage.length() > 0)
	    	{
	    		UtilityFunctions.setLang(InAppPurchase.this);
	    	}
	        setContentView(R.layout.activity_inapp);
	        
	        btnPurchase = (Button)findViewById(R.id.btnPurchase);
	        btnRestore = (Button)findViewById(R.id.btnRestore);	        
	        	btnRedeem = (Button)findViewById(R.id.btnRedeem);
	        	btnLink = (Button)findViewById(R.id.btnLink);
 	        
 	        	btnPurchase_Mult= (Button)findViewById(R.id.btnPurchaseMult);
	        	multiple_section= (LinearLayout)findViewById(R.id.multiple_section);
	        	
	        	btnDeactivate= (Button)findViewById(R.id.btnDeactivate);

	        	txtSpacer= (TextView)findViewById(R.id.txtSpacer);
	        	editTextCode= (EditText)findViewById(R.id.editTextCode);
	        	txtShowCode = (TextView)findViewById(R.id.txtShowCode);
	        	txtCurrentSubs = (TextView)findViewById(R.id.txtCurrentSubs);
	        	textViewPrice = (TextView)findViewById(R.id.textViewPrice);
	        	textViewMult = (TextView)findViewById(R.id.textViewMult);
	        	
	        	textViewMsg2 = (TextView)findViewById(R.id.textViewMsg2);
		        textViewMsg2.setScrollbarFadingEnabled(false);


		        btnPurchase.setBackgroundResource(R.drawable.button_purchase);
		        btnPurchase_Mult.setBackgroundResource(R.drawable.button_purchase);
		        btnRedeem.setBackgroundResource(R.drawable.button_purchase);
		        btnRestore.setBackgroundResource(R.drawable.button_purchase);
		        btnLink.setBackgroundResource(R.drawable.button_purchase); 
		        btnDeactivate.setBackgroundResource(R.drawable.button_purchase); 
 
		        UtilityFunctions u;
		        u =  new UtilityFunctions( InAppPurchase.this);

		        // Every purchase, price and transaction lookup below uses this one SKU.
		        mCurrentSKU = SKU_12_MONTHS_003; 
		        if (mCurrentSKU.equals(""))
		        {
		        	mCurrentSKU = SKU_12_MONTHS_003;  
		        }
		        Log.d(TAG, "SKU=" + mCurrentSKU);

		        // The processor is built before the availability check; it later calls
		        // onBillingInitialized or onBillingError on this activity.
		        bp = new BillingProcessor( this, LICENSE_KEY, MERCHANT_ID,  this );
		        
		        if (!BillingProcessor.isIabServiceAvailable(this)) {
		        	blGoogleBillingAvailable = false;
		        } 
		        else {
		        	blGoogleBillingAvailable = true;
		        }
		        
		        mActivity = this;
		    	//get the list of subscriptions
		        List<String> items =  bp.listOwnedSubscriptions();
		        for (String subs_SKU : items) {
		        		LogMessage(TAG, "listOwnedSubscriptions: " + subs_SKU);
		        }
		        
		        
		        //check whether the app was installed from Google Play
		        blInstalledGooglePlay = u.verifyInstallerId(InAppPurchase.this);
		        
		        Log.d(TAG, "IAP billing proc started blGoogleBillingAvailable=" +blGoogleBillingAvailable);
		        Log.d(TAG, "blInstalledGooglePlay=" +blInstalledGooglePlay);
		        // When installed from the store, the multiple-licence button is relabelled, but
		        // its click still opens the in-app web checkout.
		        if (blInstalledGooglePlay)
		        {
		        	btnPurchase_Mult.setText("Visit Website");
		        	LogMessage(LIVE_TAG,"@@@@");
		        }
		        else
		        {
		        	LogMessage(LIVE_TAG,"####");
		        }
		        
		        
		        boolean bl;
		    
		        // Defaults to true here, so a fresh install shows the deactivate button until
		        // SubscriptionPurchased writes false; InAppCheck reads the same key with a default
		        // of false.
		        bl = Prefs.ReadBoolean(InAppPurchase.this, "isredeemcode", true);
		        if (!bl)
		        {
		        	// Weight 0 together with GONE stops the hidden button from taking any share of
		        	// the row's spare width.
		        	btnDeactivate.setLayoutParams(
		        			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0f
		        							)
		        					);
		        	
		        	btnDeactivate.setVisibility(View.GONE);
		        	 
		        }
		        else
		        {
		        	btnDeactivate.setVisibility(View.VISIBLE);
		        	// If these three views share one LinearLayout, the weights 0.5, 0.5 and 2 give
		        	// the code field four times the spare width of either button.
		        	btnDeactivate.setLayoutParams(
		        					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f
		            								)
		        			);
		        	
		        	btnRedeem.setLayoutParams(
		        			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f
			        							)
			        					);
		        	editTextCode.setLayoutParams(
		        			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 2f
		        							)
		        					);
		        	
		        	 
		        }
		        
		        
		        editTextCode.setBackgroundResource(R.drawable.edittext_bg); 

	        	//create click listeners
	        	
		        View.OnClickListener PurchaseButtonListener = new View.OnClickListener() {
		            public void onClick(View v) {
		            	Purchase_Subscription();
		              }
		        };


		        btnPurchase.setOnClickListener(PurchaseButtonListener);
		        
		        
 		        // Tries the store's owned-purchase lists first and calls the server restore only
 		        // when Restore_Purchase_Google returns false, which also happens when there is no
 		        // connection.
 		        View.OnClickListener RestoreButtonListener = new View.OnClickListener() {
		            public void onClick(View v) {
		            	//First check google billing
		            	//If no purchase found, resort to the QUADRA restore
		            	boolean bl;		 
            			bl = Restore_Purchase_Google();
		            	if (!bl){
		            		Restore_Purchase_Quadra();
		            	}
		              }
		        };
		        // CreateWebview replaces the whole content view, so the buttons and panel are gone
		        // until the activity is recreated.
		        btnPurchase_Mult.setOnClickListener(new View.OnClickListener() {
			         public void onClick(View v) {
			        	
			        	CreateWebview();
			         }
		       });
		         

		        
		        
		        btnRestore.setOnClickListener(RestoreButtonListener);
		        
		        
		        
		        
 		        View.OnClickListener RedeemButtonListener = new View.OnClickListener() {
		            public void onClick(View v) {
            			Redeem_Purchase();
		            }
		        };
		        btnRedeem.setOnClickListener(RedeemButtonListener);
		        
		   	 
		        View.OnClickListener LinkButtonListener = new View.OnClickListener() {
		            public void onClick(View v) {
		            	LinkButtonPressed();
		              }
		        };
		        btnLink.setOnClickListener(LinkButtonListener);
		        

 		 
		        
   		        // The diagnostics upload starts right away, before the user answers the confirm
   		        // dialog that Deactivate_Subs shows.
   		        View.OnClickListener DeactivateButtonListener = new View.OnClickListener() {
		            public void onClick(View v) {
		            	Deactivate_Subs();
		                submitDiagnotics("DEACTIVATE SUBS");
		              }
		        };
		        btnDeactivate.setOnClickListener(DeactivateButtonListener);
		        
		        
		        
		        
		        
		        // A double tap on the message panel only writes a log line; the touch listener
		        // hands every event on the panel to this detector.
		        final GestureDetector  gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		            @Override
		            public boolean onDoubleTap(MotionEvent e) {
		                Log.d("TEST", "Open new activty here");
		                return true;
		            }
		        });
		        textViewMsg2.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		                return gestureDetector.onTouchEvent(event); 
		            }
		        });				        
		        
		        
				LogMessage(LIVE_TAG, "For cross platform or bulk purchases on behalf of your employees please our website or contact us");
				LogMessage(LIVE_TAG, " ");           
 
	     		// Prefs value "YES" marks the trial state; updateTextViews treats only "NO" as
	     		// licensed, so any other value, including empty, counts as trial.
	     		String trial = Prefs.Read(InAppPurchase.this, "trial");   	 
				LogMessage(LIVE_TAG, " ");
				
				if (blInstalledGooglePlay || blGoogleBillingAvailable )
				{
					LogMessage(LIVE_TAG, getString(R.string.cancel_message));
					LogMessage(LIVE_TAG, " ");
						// The cancellation how-to line is shown only to users who are not on
						// trial.
						if (!(trial.equals("YES")))
						{
							LogMessage(LIVE_TAG, "Subscribed users can cancel any time - please visit this link to see how https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en");
						}
					
					LogMessage(LIVE_TAG, " ");
					LogMessage(LIVE_TAG, " ");

					// Because LogMessage prepends, these tips appear on screen in the reverse of
					// the order written here, so "How to fix payment issues" ends up above the
					// bullet lines.
					if (trial.equals("YES"))
					{
		         				LogMessage(LIVE_TAG, " Click the purchase help button above for more help.");
		         				LogMessage(LIVE_TAG, " * Try a different payment method.");
		         				LogMessage(LIVE_TAG, " i.e Expiration date, available funds..");
		         				LogMessage(LIVE_TAG, " * Make sure your card information is up to date in Google Payments.");
					        	LogMessage(LIVE_TAG, "How to fix payment issues");
					        	
					 }
				}
				
				LogMessage(LIVE_TAG, " ");
					  
        	 	  
		        	 // Keeps the keyboard closed on entry even though the screen contains the code
		        	 // field.
		        	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	      }

		/**
		 * Fills the price label from the store listing and the multiple-licence label from the
		 * install source, or only shows a no-connection note when offline.
		 */
		private void fetch_SKU_details(String mCurrentSKU) {
			
 			UtilityFunctions u = new UtilityFunctions(InAppPurchase.this);

	    	boolean blInternet = u.isInternetAvailable(this);
	    	
 	    	// Offline, the multiple-licence text is never set, and the price label is not updated
 	    	// again unless this method runs again.
 	    	if (blInternet == false)
	    	{
	            textViewPrice.setText("No connection detected..");
	            LogMessage(LIVE_TAG, "No connection detected..");
    		}
			else
			{
	        	// A null listing leaves sPriceText empty, so the label still reads "… is charged
	        	// once(1) …" with no amount.
	        	SkuDetails details = bp.getSubscriptionListingDetails(mCurrentSKU);
				String price = "";
				String sPriceText = "";
				String currencySymbol = "";
 				if (details != null) {

					Log.d(TAG, "subs=" + details.toString());
					sPriceText = details.priceText.toString();
					currencySymbol  =  details.currency;
				} 
				else {
					Log.d(TAG, "subs null");
					currencySymbol ="";
				}						        	
				

				String sLongTxt;
				//get string from resources
				sLongTxt =  getString(R.string.purchase_12_month_subscription);
				// Example: with currency "EUR" and price text "€4.99", the label becomes the
				// resource text, a newline, then "EUR €4.99 is charged once(1) for yearly
				// subscription."; without billing it is the resource text plus " : Manual
				// renewing".
				if (!blGoogleBillingAvailable){
					sLongTxt = String.format("%s : Manual renewing",sLongTxt);		        		
					currencySymbol= "";
				}
				else
				{
					sLongTxt = String.format("%s\n%s %s is charged once(1) for yearly subscription.",sLongTxt,currencySymbol,sPriceText);
					price = sPriceText;
				}
				textViewPrice.setText(sLongTxt);
		        
				String sLongTxt2;
				// Store installs are pointed to the website for bulk codes, while other installs
				// are told to tap the button, which opens the web checkout.
				if (blInstalledGooglePlay){
					sLongTxt2 = "To purchase multiple codes on behalf of your employees who use Apple or Android devices please visit our website or contact us.";		        		
				}
				else
				{
					sLongTxt2="Tap to purchase licenses on behalf of your employees. Codes can also be used on the iOS version of TPDF";
				}
				textViewMult.setText(sLongTxt2);
				
				
				Log.d(TAG, "blInstalledGooglePlay = " +blInstalledGooglePlay );
			
				Log.d(TAG, "price :" + price);
				Log.d(TAG, "   cc :" + currencySymbol);						
			}// internet
	}
	    


	    // IBillingHandler implementation

	    @Override
	    public void onBillingInitialized() {
	    	// Called back by the billing processor once it is ready; purchase and restore actions
	    	// should not be relied on before this point, which is why the buttons are enabled
	    	// here.
	    	Log.d(TAG, "Init Billing");
	    	Log.d(TAG, "fetch _SKU_details:" + mCurrentSKU);
	    	fetch_SKU_details(mCurrentSKU);

	    	  
	    	
	        btnPurchase.setEnabled(true);
	        btnRestore.setEnabled(true);
  	     	// Refreshes the processor's owned-purchase data before the transaction lookup below;
  	     	// its boolean result is ignored.
  	     	bp.loadOwnedPurchasesFromGoogle();

	        // A null result means no owned transaction for mCurrentSKU is known, and the stored
	        // subscription date is left unchanged.
	        TransactionDetails subsTransactionDetails = bp.getSubscriptionTransactionDetails(mCurrentSKU);
	        PurchaseInfo purch = null;
	        if (subsTransactionDetails != null) {
 	        	Log.d(TAG, "txn=" + subsTransactionDetails.orderId.toString());
	        	LogMessage(TAG, "OrderID:" + subsTransactionDetails.orderId.toString());
	        	LogMessage(TAG, " PToken:" + subsTransactionDetails.purchaseToken.toString());
	        	LogMessage(TAG, "  PTime:" + subsTransactionDetails.purchaseTime.toString());
 	        	
	        	purch = subsTransactionDetails.purchaseInfo;
	        			 
	        	
	        	LogMessage(TAG, "  PInfo:" + purch.responseData.toString());
 	        	
				Log.d(TAG, "  PInfo:" + purch.responseData.toString());
	        	
	        	
	        	String jsonString ;
	        	JSONObject root;
	        	// The raw purchase JSON is read for its "purchaseTime" field, expected as epoch
	        	// milliseconds.
	        	jsonString = purch.responseData.toString();
 
	        	String sEpochTime = "";
	        	String sDate = "";
				try {
					root = new JSONObject(jsonString);
					sEpochTime = root.getString("purchaseTime");
 
					InAppHelper iap = new InAppHelper(InAppPurchase.this) ;
					String sff = "yyyy-MM-dd";
					sDate = iap.convertEpochTime(Long.parseLong(sEpochTime),sff);
					LogMessage(TAG, "Epoch Purchase @ " + sDate);
	                
					//roughly one year in milliseconds
					long laa = Long.parseLong(sEpochTime) + 31535000000L;
					// Example: adding 31,535,000,000 ms to a purchase at midnight UTC on day D
					// gives 364 days and about 23.7 hours later, so the saved expiry usually falls
					// 365 days after D, but the exact date depends on the purchase's time of day.
					// Any parse or conversion failure skips saving entirely.
					sDate = iap.convertEpochTime(laa,sff);
 					LogMessage(TAG, "Epoch Expiry @ " + sDate);
 					Log.d(TAG, "Epoch Expiry @ " + sDate);
 					iap.saveSubDate(sDate);
					 
	                
				} catch (Exception e) {
				}
	        	
				Log.d(TAG, "PInfo=" + purch.responseData.toString());
				
	        }
	        else
	        {
	        	Log.d("TEST", "subs txn is null");
	        	LogMessage(TAG, "subs txn is null");
	        }
	        
	        
	   	    updateTextViews();
	   	    
	   	    
	   	    
	    }
	    /**
	     * Consumes the test SKU; the success message uses TAG, so it never reaches the screen.
	     */
	    private void consumeItems() {
	        boolean consumed = bp.consumePurchase(SKU_TEST);
	        if(consumed) {LogMessage(TAG, "consumed " +SKU_TEST);}
	    }


	    
	    /**
	     * Ignores productId and details and treats every purchase callback as success;
	     * SubscriptionPurchased looks the transaction up again through mCurrentSKU.
	     */
	    @Override
	    public void onProductPurchased(String productId, TransactionDetails details) {
	        Log.d("TEST", "onProductPurchased=" + productId);
		        LogMessage(TAG, "*onProductPurchased="+productId);
	        SubscriptionPurchased(true);

	    }
	    /**
	     * Builds a diagnostic summary and a user-facing message per error code; some codes also
	     * upload diagnostics, and the divider and code lines are written last so they appear above
	     * the message on screen.
	     */
	    @Override
	    public void onBillingError(int errorCode, Throwable error) {
	    	String sErr = "";
	    	String sErr2 = "";
	    	String sDivide = "---------";
	    	Log.d(TAG, "billing error:" + errorCode);
	    	
	    	// Example: code 4 with a store install and billing available gives "Errno:4
	    	// installedGP:true GPAvailable:true".
	    	sErr = "Errno:" + errorCode;
	    	sErr += " installedGP:"+blInstalledGooglePlay;
	    	sErr += " GPAvailable:"+blGoogleBillingAvailable;

	    	try {
			    	// Codes 1 and 2 are the only branches that fall through to the shared logging
			    	// after the chain; every other branch logs and returns on its own.
			    	if (errorCode == 1) {sErr2 = "Purchase cancelled";}
			        else if (errorCode == 2) 
			        {if (blInstalledGooglePlay){sErr2 = ("Please sign into your Google Play Account first");} }
			    
			        else if (errorCode == 3 || errorCode == 101) { 
 						// Code 3 or 101 on a non-store install leaves sErr2 empty, so an empty
 						// line is written before the divider and error code.
 						if (blInstalledGooglePlay){sErr2 = ("Please sign into your Google Play Account first"); }			        
			        	LogMessage(LIVE_TAG, sErr2);
			        	LogMessage(LIVE_TAG, sDivide);	LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
			        	return;
			        }
			        else if (errorCode == 4) {
                // Code 4, and any code not listed, sends the summary through submitDiagnotics,
                // then shows only the error code because sErr2 is still empty.
                submitDiagnotics(sErr);
			           	
			        	LogMessage(LIVE_TAG, sDivide);	LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
				        return;
			        }
			        else if (errorCode == 7) {
			           	sErr2 = ("Please wait... Your Purchase is processing... ");
			        	LogMessage(LIVE_TAG, sDivide);	LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
    			        return;
			        }
			        else {
                submitDiagnotics(sErr);
			        	LogMessage(LIVE_TAG, sDivide);	LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
				        return;
			        	
			        } 			   
		    	// Example: code 2 on a non-store install writes the divider and "Error Code:2  "
		    	// with no message text.
		    	LogMessage(LIVE_TAG, sDivide);	LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
	    	} catch (Exception e) { 
		    	LogMessage(LIVE_TAG, "---------");LogMessage(LIVE_TAG, "Error Code:"+errorCode +"  " + sErr2);
		    }
	    	
}

	    /**
	     * The owned-product list is logged with TAG and so stays off screen; only owned
	     * subscriptions are shown.
	     */
	    @Override
	    public void onPurchaseHistoryRestored() {
		        LogMessage(TAG, "*onPurchaseHistoryRestored");
		        for(String sku : bp.listOwnedProducts())
		        {            LogMessage(TAG, "Owned Managed Product: " + sku);
		        }
		        for(String sku : bp.listOwnedSubscriptions())
		        {            LogMessage(LIVE_TAG, "Owned Subscription: " + sku);
		        }
		        updateTextViews();
		        
	    }

	    /**
	     * The processor must see activity results first so the purchase flow can complete; only
	     * results it reports as unhandled go to the superclass.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if (!bp.handleActivityResult(requestCode, resultCode, data))
	            super.onActivityResult(requestCode, resultCode, data);
	    }

	    /**
	     * Releases the processor's service connection before the activity goes away.
	     */
	    @Override
	    public void onDestroy() {
	        if (bp != null)
	            bp.release();
	        
	        super.onDestroy();
	    }

	    /**
	     * Sets the subscription status and licence labels from stored prefs; the four isSubscribed
	     * results are only logged and do not affect the labels.
	     */
	    private void updateTextViews() {
			Boolean isSubscribed = bp.isSubscribed(SKU_12_MONTHS);
			Boolean isSubscribed_001 = bp.isSubscribed(SKU_12_MONTHS_001);
			Boolean isSubscribed_002 = bp.isSubscribed(SKU_12_MONTHS_002);
			Boolean isSubscribed_003 = bp.isSubscribed(SKU_12_MONTHS_003);
			
			Log.d(TAG, "    isSubscribed :" + isSubscribed);
			Log.d(TAG, "isSubscribed_001 :" + isSubscribed_001);
			Log.d(TAG, "isSubscribed_002 :" + isSubscribed_002);
			Log.d(TAG, "isSubscribed_003 :" + isSubscribed_003);
 			
			// The status text is driven by the locally stored subscription date and days
			// remaining, not by the store's subscription state.
			InAppHelper iapTest = new InAppHelper(InAppPurchase.this);
			String sNewDate = iapTest.getCurrentSubDate();
 			int intDays = iapTest.daysRemainingOnSubscription();
 			
			String sZZ;
			String sTra = Prefs.Read(this, "trial");
			 

			// Licensed branch: "subscribed" text only while days remain, and the licence line only
			// when a code is stored.
			if (sTra.equals("NO"))
			{
				sZZ = Prefs.Read(InAppPurchase.this, "licence");
				String sCodeText = "Licence code : " + sZZ;
				if (intDays > 0)
				{
					txtCurrentSubs.setText(getString(R.string.you_are_subscribed));
				}
				else
				{
					txtCurrentSubs.setText("");
				}
				if (sZZ.length() > 0)
				{
	 		       txtShowCode.setText(sCodeText);
				}
				else
				{
	 		       txtShowCode.setText("");
				}
			}
			else
			{
				// Trial branch example: with 5 days left the label reads "Trial until <formatted
				// date> (5 days )"; at 0 or fewer it shows the evaluation and purchase prompt.
				if (intDays > 0)
				{
 					String sDate = UtilityFunctions.formatDateForPDF(sNewDate, "d MMM yyyy", context);
					txtCurrentSubs.setText(
							"Trial until " + sDate + " (" + intDays + " days )");
				}
				else 
				{
				txtCurrentSubs.setText(
											getString(R.string.evaluation_version) + 
											". " + 
											getString(R.string.please_purchase)
										  );

				}
			} 

            // Each line logs with TAG, so these results go nowhere visible.
            LogMessage(TAG, String.format("bp.isSubscribed() : %s is%s subscribed", SKU_12_MONTHS, bp.isSubscribed(SKU_12_MONTHS) ? "" : " not"));
            LogMessage(TAG, String.format("bp.isSubscribed() : %s is%s subscribed", SKU_12_MONTHS_001, bp.isSubscribed(SKU_12_MONTHS_001) ? "" : " not"));
            LogMessage(TAG, String.format("bp.isSubscribed() : %s is%s subscribed", SKU_12_MONTHS_002, bp.isSubscribed(SKU_12_MONTHS_002) ? "" : " not"));
            LogMessage(TAG, String.format("bp.isSubscribed() : %s is%s subscribed", SKU_12_MONTHS_003, bp.isSubscribed(SKU_12_MONTHS_003) ? "" : " not"));
		}

		
		/**
		 * Uses in-app billing when available at startup, otherwise opens the web checkout in place
		 * of the current screen.
		 */
		void Purchase_Subscription() { 
	    	
    		Log.d(TAG, "isAvailable=" + blGoogleBillingAvailable);
		    if (blGoogleBillingAvailable){
		    	Subscription_Prompt();
		    }
		    else
		    {
		    	//open our website
		    	CreateWebview();
		    }
    	
    	

    }
	    
	    /**
	     * Starts the store subscription flow for mCurrentSKU; success arrives later in
	     * onProductPurchased and failure in onBillingError.
	     */
	    void Subscription_Prompt() {
	        Log.d(TAG, "mCurrentSKU=" +mCurrentSKU);
	        bp.subscribe(mActivity, mCurrentSKU);
	    }	    

		/**
		 * Writes a debug block for one SKU to the panel. Because each line is prepended, the block
		 * appears bottom-up, with the " ----- " separator on top.
		 */
		private void InAppCheck(String sSKU) { 
			Boolean bbRedeem;
			InAppHelper iapTest = new InAppHelper(InAppPurchase.this);
			int intDays = iapTest.daysRemainingOnSubscription();
			bbRedeem = Prefs.ReadBoolean(InAppPurchase.this, "isredeemcode", false);
			
				LogMessage(LIVE_TAG, "*SKU            :" + sSKU);
				LogMessage(LIVE_TAG, "*TRIAL VERSION  :" + Prefs.Read(InAppPurchase.this, "trial"));
				LogMessage(LIVE_TAG, "*REDEEM CODE    :" + bbRedeem);
				LogMessage(LIVE_TAG, "*DAYS REMAINING :" + intDays);
 				TransactionDetails subsTransactionDetails_003 = bp.getSubscriptionTransactionDetails(sSKU);
	        
				if (subsTransactionDetails_003 != null) {
				LogMessage(LIVE_TAG, "*OrderID        :" + subsTransactionDetails_003.orderId.toString());
				}
				LogMessage(LIVE_TAG, " ----- ");
			
		
	    }	  
		
		/**
		 * Asks the server to restore through ApiRestorePurchase; the argument is a fixed
		 * placeholder, and the result arrives in postRestoreResult.
		 */
		void Restore_Purchase_Quadra() {
			ApiRestorePurchase SendQuadraRestoreRequest = new ApiRestorePurchase(this);
	    	SendQuadraRestoreRequest.delegate = this;
	    	SendQuadraRestoreRequest.execute("CODENOTUSED");

		}
		/**
		 * Returns true only when the processor's cached owned lists are non-empty; with no
		 * connection it returns false, so the caller still runs the server restore.
		 */
		boolean Restore_Purchase_Google() {
		        LogMessage(LIVE_TAG, "*Checking owned subscriptions");
  			UtilityFunctions u = new UtilityFunctions(InAppPurchase.this);
	    	boolean blInternet = u.isInternetAvailable(this);
	    	boolean isAnythingFound;
 			isAnythingFound = false;
 			
	    	// Offline, both the toast and the panel message are shown, then the server restore is
	    	// attempted anyway by the caller.
	    	if (blInternet == false)
	    	{
	    		showToast("No Internet Connection");
	            LogMessage(LIVE_TAG, "No Internet Connection");
	    		return false;
			}
	    	
		    //check if any active subscriptions
		        LogMessage(TAG, "*onPurchaseHistoryRestored");
			        
		        // Owned one-time products count as found just like subscriptions.
		        for(String sku : bp.listOwnedProducts())
		        {   	LogMessage(LIVE_TAG, "Owned Managed Product: " + sku);
		        		isAnythingFound = true;
		        }
		        for(String sku : bp.listOwnedSubscriptions())
		        {   	LogMessage(LIVE_TAG, "Owned Subscription: " + sku);
		        		isAnythingFound = true;
	        	}
		        
		        updateTextViews();
	        Log.d("TEST", "Restore_Purchase " );
	        boolean boolLoadOwned;
	        // The reload runs after the lists were read and the labels refreshed, so the returned
	        // flag reflects the cached state from before this call; the reload result is only
	        // logged.
	        boolLoadOwned = bp.loadOwnedPurchasesFromGoogle();
	        Log.d("TEST", "boolLoadOwned = " +  boolLoadOwned);

	        return isAnythingFound;
		}
	    
	    
		/**
		 * Checks the connection, then asks for confirmation; only the positive button calls
		 * deactivate.
		 */
		void Deactivate_Subs() { 
			UtilityFunctions u = new UtilityFunctions(InAppPurchase.this);

	    	boolean blInternet = u.isInternetAvailable(this);
	    	
	    	if (blInternet == false)
	    	{
	    		showToast("No Internet Connection");
	            LogMessage(LIVE_TAG, "No Internet Connection");
    		}
			else
			{

	        // A device-default dialog theme is passed explicitly, so the dialog style does not
	        // depend on the activity theme.
	        new AlertDialog.Builder(this,
	                android.R.style.Theme_DeviceDefault_Dialog)
	            .setTitle(getString(R.string.are_you_sure))
	            .setMessage("This will end subscription on this device, and allow transfer of licence to another device.")
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) { 
			            	deactivate();
	                }
	            })
	            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) { 
	                    // do nothing
	                }
	            })
	            .setIcon(android.R.drawable.ic_dialog_alert)
	             .show();
	             
			}
	    }
	    
    /**
     * Sends the stored licence code to ApiDeactivateRedeemCode; the outcome is handled in
     * postDeactivateResult, which is also where the stored code is cleared.
     */
    void deactivate()
    {
	        Log.d("TEST", "REDEEM" );
	        LogMessage(LIVE_TAG, "*Deactivate pressed.");
	       
  	        ApiDeactivateRedeemCode SendDeactivateRequest = new ApiDeactivateRedeemCode(this);
	    	SendDeactivateRequest.delegate = this;
	    	//get saved code
	    	String sCode = Prefs.Read(InAppPurchase.this, "licence");
	    	// An empty stored licence is still sent as-is; this method does no check of its own.
	    	SendDeactivateRequest.execute(sCode);
}	    

	    
    
        /**
         * Validates the entered code and posts it to the server. The text is upper-cased first, so
         * the debug keyword and the length check ignore case.
         */
        void Redeem_Purchase() {

        	        Log.d("TEST", "REDEEM" );
        	        LogMessage(LIVE_TAG, "*Redeem pressed.");
         
        	        //no internet, dont execute code
         		UtilityFunctions u = new UtilityFunctions(InAppPurchase.this);
        	    	boolean blInternet = u.isInternetAvailable(this);
        	    	
        	    	if (blInternet == false)
        	    	{
        	    		showToast("No Internet Connection");
        	            LogMessage(LIVE_TAG, "No Internet Connection");
        	    		
          	    	}
        			else
        			{
                        String sCode = editTextCode.getText().toString().toUpperCase();

                		// Example: typing "myorder" becomes "MYORDER" and dumps InAppCheck output
                		// for all four SKUs without contacting the server.
                		if (sCode.equals("MYORDER"))
                		{
	                    	//Debug Mode 
	                		 InAppCheck(SKU_12_MONTHS);
	                		 InAppCheck(SKU_12_MONTHS_001);
	                		 InAppCheck(SKU_12_MONTHS_002);
	                		 InAppCheck(SKU_12_MONTHS_003);

	                		return;
                		}
                	   
                        
                        // The length is checked after upper-casing. Example: "ABCD-1234" is 9
                        // characters and is rejected before any network call.
                        if (sCode.length() != 16)
                        {
                               showToast("Code must be 16 characters long");
                               LogMessage(LIVE_TAG, "Code must be 16 characters long");
                               return;
                        }
                      
                        
                        //IF ANYTHING ELSE POST QUADRA CODE
                        ApiRedeemPurchase SendQuadraRequest = new ApiRedeemPurchase(this);
                    	// Result arrives in postRedeemResult.
                    	SendQuadraRequest.delegate = this;
                    	SendQuadraRequest.execute(sCode);                        

        			}
        	        
        	   
        }
        
	    /**
	     * On success, only the labels are refreshed here; any prefs changes made by the redeem
	     * task are not visible in this class.
	     */
	    @Override
	    public void postRedeemResult(Boolean result) {
	        Log.d("TEST","ACTIVATE PURCHASE RESULT = " +  result);
	        if (result){
	               showToast("Code activated");
	               LogMessage(LIVE_TAG, "Code Activated.");             
	               updateTextViews();
 	        }
	        else
	        {
	               showToast("Activation failed");
	               LogMessage(LIVE_TAG, "Redeem failed - Please check code, or that code hasn't been used.");
	        }
	    }	    
	    
	    
	    /**
	     * Uses the same success wording as redeem. On failure, two panel lines are added, with
	     * "Restore failed …" ending up above the sign-in advice.
	     */
	    @Override
	    public void postRestoreResult(Boolean result) {
	        Log.d("TEST","ACTIVATE PURCHASE RESULT = " +  result);
	        if (result){
	               showToast("Code activated");
	               LogMessage(LIVE_TAG, "Code Activated.");             
	               updateTextViews();
 	        }
	        else
	        {
	               showToast("Activation failed");
                   LogMessage(LIVE_TAG, "Please sign into the same Google Play Account used to purchase and re-try.");
	               LogMessage(LIVE_TAG, "Restore failed - Purchase not found.");

	        }
	    }	    
	    

	    /**
	     * Simple dismissible message dialog; the OK button has no listener, so pressing it only
	     * closes the dialog.
	     */
	    void alert(String s) {
	        AlertDialog.Builder b = new AlertDialog.Builder(this);
	        b.setMessage(s);
	        b.setNeutralButton("OK", null);
	        Log.d(TAG, "Showing alert dialog: " + s);
	        b.create().show();
	    }
		
		
	
	    /**
	     * Records a completed purchase locally, with subscription date, licence code and prefs,
	     * then reports the transaction to the server through ApiPurchaseSubscription.
	     */
	    private void SubscriptionPurchased(boolean blSubs_Purch){
			LogMessage(TAG, "*SubscriptionPurchased=" + (blSubs_Purch));
			Log.d("TEST", "*SubscriptionPurchased=" + blSubs_Purch);

			if (blSubs_Purch)
			{
 				Log.d("TEST", "SUCCESSFULL PURCHASE");

				//get transaction values
				String pTime;
				String pToken;
				String pOrderID;
				pTime = "";
				pToken = "";
				pOrderID = "";
				// If no transaction is found, time, token and order id stay empty strings and are
				// still sent to the server below.
				TransactionDetails subsTransactionDetails = bp.getSubscriptionTransactionDetails(mCurrentSKU);

		        if (subsTransactionDetails != null) {
		        	pTime = subsTransactionDetails.purchaseTime.toString();
		        	pToken = subsTransactionDetails.purchaseToken.toString();
		        	pOrderID = subsTransactionDetails.orderId.toString();
		        	
		        	LogMessage(TAG, "S=OrderID:" + subsTransactionDetails.orderId.toString());
		        	LogMessage(TAG, "S=PToken:" + subsTransactionDetails.purchaseToken.toString());
		        	LogMessage(TAG, "S=PTime:" + subsTransactionDetails.purchaseTime.toString());
		        } 

		
				//save the subscription date and licence
				InAppHelper iapTest = new InAppHelper(InAppPurchase.this);

				UtilityFunctions u = new UtilityFunctions(InAppPurchase.this);

				boolean isCodeValid = false;
				// The outcome of the order-id check chooses the day offset passed to
				// saveAndIncrementNewSubDate: 366 when it passes, -365 when it fails.
				isCodeValid = u.checkGPAOrderID(context, pOrderID);
				
		     if (isCodeValid)
			  {
				iapTest.saveAndIncrementNewSubDate(366);
			  }
			  else
			  {
				iapTest.saveAndIncrementNewSubDate(-365);
				LogMessage(LIVE_TAG, "Subscription error.");
			  }	  
 				//get licence based on UUID
				DeviceUuidFactory duf = new DeviceUuidFactory(InAppPurchase.this);
				// The licence is built from an MD5 of the device UUID, so repeating this on the
				// same device feeds createLicenceCode the same input.
				String sMD5 = iapTest.MD5(duf.getDeviceUuid().toString());

				iapTest.createLicenceCode(sMD5);

				String nd = "";
				nd = iapTest.getCurrentSubDate();


				Boolean bool;
				bool = false;		        			
 				
				// Writing false hides the deactivate button on the next onCreate, because onCreate
				// reads this key.
				Prefs.WriteBoolean(InAppPurchase.this, "isredeemcode", bool);

				//this resets the trial message
				Prefs.Write(InAppPurchase.this, "trial", "NO");
				
				//show licence key
				String sZZ = Prefs.Read(InAppPurchase.this, "licence");
				// Reads back the licence that createLicenceCode is expected to have stored under
				// "licence"; an empty pref shows just "Licence :".
				txtShowCode.setText("Licence :" +sZZ);
			
				LogMessage(TAG, "transferNewSubscriptionDate=" + nd);

				ApiPurchaseSubscription SendSubscriptionRequest = new ApiPurchaseSubscription(this);

		    	SendSubscriptionRequest.delegate = this;
      		  	// The argument order is time, token, order id, new subscription date; the server
      		  	// result arrives in postPurchaseSubsResult.
      		  	SendSubscriptionRequest.execute(pTime,pToken,pOrderID, nd);

	        }
			else
			{
				Log.d("TEST", "SubscriptionPurchased FAILED");
				LogMessage(LIVE_TAG, "Subscription FAILED.");
				
			}
	    	
	    	
	    }
	    
	    
	    
	    /**
	     * On success, only the labels are refreshed; the local purchase state was already written
	     * in SubscriptionPurchased before this request was sent.
	     */
	    @Override
	    public void postPurchaseSubsResult(Boolean result) {
	        Log.d("TEST","Purchase Subs Result = " +  result);
	        if (result){
	               showToast("Purchase Completed Successfully");
                LogMessage(LIVE_TAG, "Thanks, you have subscribed.");

	               updateTextViews();
	        }
	        else
	        {
	               showToast("Purchase failed");
                LogMessage(LIVE_TAG, "Purchase failed - Please check your connection.");
	      
	        }
	    }	    
	    
	    /**
	     * On success, the stored licence code is shown on the panel so it can be reused on another
	     * device, and is then cleared.
	     */
	    @Override
	    public void postDeactivateResult(Boolean result) {
	        Log.d("TEST","Deactivate Subs Result = " +  result);
	        if (result){
	               showToast("Code Deactivated");
                String sZZ = Prefs.Read(InAppPurchase.this, "licence");
          		LogMessage(LIVE_TAG, "");
          		LogMessage(LIVE_TAG, "");
                LogMessage(LIVE_TAG, "");
                LogMessage(LIVE_TAG, sZZ + " can now be used to activate remaining subscription on another device.");
         		LogMessage(LIVE_TAG, "");
                LogMessage(LIVE_TAG, "Subscription on this device is no longer active.");
               updateTextViews();
        	   
    	        // Cleared after updateTextViews, so the code label refreshed just above still
    	        // shows the old licence until the next refresh.
    	        Prefs.Write(InAppPurchase.this, "licence", "");

 	        }
	        else
	        {
	               showToast("Deactivate failed");
                LogMessage(LIVE_TAG, "Deactivate failed.");
	      
	        }
	    }	    
	    


	    /**
	     * Prepends the message, with a leading space and a trailing newline, to the panel text, so
	     * the newest message is always on top. Example: panel "B" plus message "A" gives " A\nB".
	     */
	    private void LogMessage(String sTAG, String sMessage) {
	    	// This is a reference comparison; it matches when callers pass the LIVE_TAG constant
	    	// itself, as every call here does.
	    	if (sTAG == LIVE_TAG)
	    	{
				String sOr = textViewMsg2.getText().toString();
				sOr = " " + sMessage  +  '\n'  + sOr;

 				textViewMsg2.setText(sOr);
	    	}

	   }

		/**
		 * Long toast shown on top of the activity.
		 */
		private void showToast(String msg) {
	        Toast.makeText(InAppPurchase.this, msg, Toast.LENGTH_LONG).show();
	    }	   


		/**
		 * Opens an external page with ACTION_VIEW: a store help page for store installs, otherwise
		 * the checkout page. Whatever app handles the URI takes over.
		 */
		private void LinkButtonPressed()
		{
			String sUrl;
			if (blInstalledGooglePlay)
			{
 				sUrl = "https://support.google.com/googleplay/answer/1267137?co=GENIE.Platform%3DAndroid&hl=en-GB";
 			}
			else
			{
				//open our website
 				sUrl = "http://www.vendor.example/checkout.php";
 			}				
			
			
			// startActivity throws if no app can handle the view intent; there is no guard here.
			Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(sUrl));
		        startActivity(i);
	}	
	/**
	 * Replaces the whole screen with a JavaScript-enabled web view on the checkout page, with
	 * "mode=android" as the query.
	 */
	private void CreateWebview()
	{
		LogMessage(LIVE_TAG, "Please wait...");
		
		Log.d("WEBV", "CREATEWEBVIEW");
		
		WebView webview = new WebView(this);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			// After this call the earlier views are detached, so later LogMessage calls update a
			// text view that is no longer on screen.
			setContentView(webview);

			String f;
				f = "android";
			// The single-argument URLEncoder.encode is used; "android" has no characters that need
			// escaping, so it is sent unchanged.
			StringBuffer sb =  new StringBuffer("http://www.vendor.example/checkout.php");
       		sb.append("?mode=" + URLEncoder.encode(f));

       		webview.loadUrl(sb.toString());
            Log.d("WEBV", "buffer.toString():" +  (sb.toString()));
	    	
	}
	

        /**
         * Builds a three-item report (build label, contact-form body and status line) and sends it
         * through DiagnosticsUpload; the result arrives in postDiagnosticsUploadResult.
         */
        private void submitDiagnotics(String sStatusMessage) {
		         String sLine ="";
		
		         // The status line ends with two spaces, then the order id prefixed by a space, or
		         // " NO ORDER ". Example: "DEACTIVATE SUBS SKU:<current SKU>   NO ORDER " when no
		         // transaction exists.
		         sLine = sStatusMessage + " SKU:" + mCurrentSKU+ " ";
		         sLine += " ";
 		
		         String sXtraData = "";
		         sXtraData = "";

		        //get transaction values

			        TransactionDetails subsTransactionDetails2 = bp.getSubscriptionTransactionDetails(mCurrentSKU);
			        
				if (subsTransactionDetails2 != null) {
	 		        	LogMessage(TAG, "OrderID:" + subsTransactionDetails2.orderId.toString());
	 		        	sXtraData = sXtraData + " " + subsTransactionDetails2.orderId;
				}
				else
				{
			         sXtraData = sXtraData +  " NO ORDER " ;
				}
		    	sLine +=  sXtraData ;

			    	Log.d(TAG, "submit Diagnotics:" + sLine);
		        // Fixed build label, producing " b327".
		        String sVerName = " b" + 327;
		        String sErrorMessage;
			   		int intArray = 3;
			        String sArray[] = new String[intArray];
 			     UtilityFunctions utilityFunctions = new UtilityFunctions(InAppPurchase.this);	        	 
 			 	String sContactUsText = "";
 			 		    	sContactUsText = utilityFunctions.getContactUsBody(context);
			 		    	sErrorMessage = sContactUsText;
 	 
 			    	sErrorMessage = "TPDF INAPP: " + sErrorMessage;
  				        
		    		// The array order is build label, prefixed contact body, status line; it must
		    		// match what DiagnosticsUpload expects at positions 0 to 2.
		    		sArray[0] = sVerName;
		    	    sArray[1] = sErrorMessage;  	
		    	    sArray[2] = sLine;  	

				    DiagnosticsUpload connection_v101; 
				    	connection_v101 = new DiagnosticsUpload(this); 
				    	connection_v101.delegate = this;
				    	connection_v101.execute(sArray);

	    		
        	
        }
		
	    /**
	     * Both outcomes are only logged, and the user sees nothing either way.
	     */
	    @Override
	    public void postDiagnosticsUploadResult(Boolean result) {
	        Log.d(TAG,"postDiagnosticsResult = " +  result);
	        if (result){
	               Log.d(TAG,"RESULT\n" + result);
	        }
	        else
	        {
		    	Log.d(TAG,"RESULT\n" + result);
	        }
	        
	    }
	    
}
