/*
 * An Android screen that sells a yearly subscription through Play Billing and also manages licence
 * codes bought elsewhere. At start it connects the billing client, checks which subscription
 * products the account owns, and fetches a config through SkuDownloadTask whose callback then
 * loads store prices. Purchases come back through onPurchasesUpdated into handlePurchases, which
 * checks the signature, acknowledges, then calls savePurchaseOnServer and ExtendSubscriptionTask,
 * ending in onExtendResult. Redeem, restore, deactivate and diagnostics each run a background task
 * whose result callback is a method of this activity. State is shared through per-product booleans
 * in the "MyPref" preferences, PrefsHelper keys ("currentSKU", "trial", "licence", "isredeemcode",
 * "gpaorderid") and static price strings, which updateViews renders.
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
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.GoogleApiAvailability;

import com.zallalio.tplus.R;

import app.client.ExtendSubscriptionTask;
import app.client.PrefsHelper;
import app.client.RedeemCodeTask;
import app.client.ReportUtils;
import app.client.RestoreSubscriptionTask;
import app.license.LicenseManager;
import app.support.DeviceInfo;
import app.support.DiagnosticsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import security.SignatureVerifier;

/**
 * Implements each task's callback interface so the activity itself can be set as the listener;
 * every async result comes back to a method of this class and usually ends with updateViews
 * refreshing the screen.
 */
public class InAppPurchaseV5 extends Activity
    implements PurchasesUpdatedListener, SkuDownloadTask.SkuDownloadCallback, RedeemCodeTask.RedeemListener, 
               ExtendSubscriptionTask.ExtendListener, DeactivateLicenceTask.DeactivateCallback,
	           DiagnosticsTask.DiagnosticsCallback
{
	  /**
	   * Store product ids for the yearly subscription; each id also serves as the preferences key
	   * under which savePurchaseState records whether that product is owned.
	   */
	  static String SKU_12MONTH = "com.zallalio.tplus.12month";  	
  	  static String SKU_12MONTH_001 = "com.zallalio.tplus.12month.001";
      static String SKU_12MONTH_002 = "com.zallalio.tplus.12month.002"; 
      static String SKU_12MONTH_003 = "com.zallalio.tplus.12month.003";
      static String SKU_12MONTH_004 = "com.zallalio.tplus.12month.004";

      static String UNUSED_SKU_PLACEHOLDER = "c1-not-used";
      static String UNUSED_SKU = "not-used";
    
      public static ArrayList <String> PLACEHOLDER_SKUS = new ArrayList<String>(){{
  	      add(UNUSED_SKU_PLACEHOLDER);
      }};
      
      
      /**
       * The position of each id in this list is the skuIndex used in purchase handling, so
       * reordering the entries changes which index maps to which product but not which keys get
       * written.
       */
      public static ArrayList <String> SKU_LIST = new ArrayList<String>(){{
    	  add(SKU_12MONTH);
    	  add(SKU_12MONTH_001);
    	  add(SKU_12MONTH_002);
    	  add(SKU_12MONTH_003);
    	  add(SKU_12MONTH_004);
      }};

      public static ArrayList <String> UNUSED_SKU_LIST = new ArrayList<String>(){{
      	  add(UNUSED_SKU);
      }};

	  /**
	   * Filled by querySkus as the currency code, a space and the formatted price followed by ')';
	   * they stay empty until a product query has succeeded.
	   */
	  public static String priceSku12Month = "";
	  public static String priceSku001 = "";
	  public static String priceSku002 = "";
	  public static String priceSku003 = "";
	  public static String priceSku004 = "";
	  
      /**
       * updateViews treats an empty currentSkuPrice as "no price loaded yet" and shows only the
       * not-subscribed text, leaving the subscribe button label untouched.
       */
      public static String currentSkuPrice = "";
	  public static String currentSkuCurrency = "";
	      
	  /**
	   * Replaced in onCreate by the install-source check; when true it also forces playIsAvailable
	   * on and switches the FAQ link to the store help page.
	   */
	  private boolean installedFromPlay = true;

      LinearLayout statusLayout;
      
	Button subscribeButton;
	Button websiteButton;
	Button redeemButton;
	Button restoreButton;
	Button faqButton;
	Button deactivateButton;

	  
	EditText codeInput;
		
	TextView titleText;
	
	TextView licenceText;
	TextView trialText;
	
	TextView messageText;
	TextView infoText;
	TextView logText;
	TextView hintText;
	LinearLayout buttonRow;
	
	
	
	Activity activity;
    
	 
	LicenseManager subscriptionStore;
	
	ReportUtils appUtils;
	
   /**
    * Both helpers open the same "MyPref" file through the application context, so flags written by
    * savePurchaseState are read back by isSubscribed.
    */
   private SharedPreferences.Editor getPrefsEditor() {
	    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    return editor;
   }   
   
   private SharedPreferences getPrefs() {
	    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
	    return pref;
  }   


   /**
    * Product the subscribe button buys: getDefaultSku in onCreate, then replaced by the downloaded
    * "currentSKU" preference in onSkuResult when that download succeeds.
    */
   String currentSku;

   
	
   /**
    * Builds the client with this activity as its PurchasesUpdatedListener, so results of any
    * purchase flow arrive in onPurchasesUpdated. Once setup reports OK it queries owned "subs"
    * purchases and rewrites the owned flag of every product in SKU_LIST to match what the store
    * returned.
    */
   private void initBillingClient()
   {
	   Log.d("IN-APP","init BillingClientV5"); 
	   
	   billingClient = BillingClient.newBuilder(this)
			   .enablePendingPurchases()
			   .setListener(this)
			   .build();

	   
	   billingClient.startConnection(new BillingClientStateListener() {
					            @Override
					            public void onBillingSetupFinished(BillingResult billingResult) {
					                // Response code 0 is the billing library's OK code; any other
					                // setup result skips the purchase query, leaving the stored
					                // flags as they were.
					                if (billingResult.getResponseCode() ==  0) {
										Log.d("IN-APP","init BillingClientV5 billingResult.getResponseCode()="+billingResult.getResponseCode());										
	                                 
										// Check what subscriptions have been purchased even if not initiated in-app
										billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener(){
									            @Override
									            public void onQueryPurchasesResponse(BillingResult billingResult, List purchases)
										        { 						
										 	        if (billingResult.getResponseCode() == 0) {
												         // handlePurchases runs first and may acknowledge and
												         // mark products; the loop below then sets every flag
												         // again from this same list, so the loop's result is
												         // what remains stored.
												         int numberOfSubscriptionsPurchased = purchases.size();
													     if (numberOfSubscriptionsPurchased>0){
														          handlePurchases(purchases);
													     }
													  
													     ArrayList<Integer>  skusPurchased =  new ArrayList<Integer>();
													
													     if (numberOfSubscriptionsPurchased>0) {
														
													         // For each purchase this scans SKU_LIST and keeps
													         // the last listed id the purchase contains; a
													         // purchase of a product not in the list leaves
													         // current_sku empty, indexOf returns -1 and the
													         // purchase is skipped.
													         for (int i = 0; i < purchases.size(); i++) {
                                                                String current_sku = "";	
                                                          	   	    for (int skui=0;skui<SKU_LIST.size();skui++)
                                                          	   	    {
	   		                                                         if (((Purchase) purchases.get(i)).getProducts().contains(SKU_LIST.get(skui)))
	   		                                                         {		                                                        		   
                                                            		     current_sku =SKU_LIST.get(skui);
                                                          	    
	   		                                                         }
	   		                                                    }			        		             
                                                               // Example: a purchase whose products are [".003"]
                                                               // matches position 3, so 3 is added to skusPurchased
                                                               // and the ".003" flag is written next.
                                                               int skuIndex =   SKU_LIST.indexOf(current_sku);   
                                                               if (skuIndex>-1)
	   		                                                        {		                                                        		   
                                                              		     skusPurchased.add(skuIndex);
    													                 
                                                                         int purchaseState = ((Purchase) purchases.get(i)).getPurchaseState();
															             
                                                                         // Only a PURCHASED state with a verifying signature
                                                                         // stores true; a pending purchase or one whose
                                                                         // signature fails stores false for that product.
                                                                         if (purchaseState==Purchase.PurchaseState.PURCHASED
                                                                                 && verifyValidSignature(((Purchase) purchases.get(i)).getOriginalJson(), ((Purchase) purchases.get(i)).getSignature())) 
															             {   
                                                                   		     savePurchaseState(SKU_LIST.get(skuIndex), true);
															             }
															             else
															             {
																             savePurchaseState(SKU_LIST.get(skuIndex), false);
															             }	   		
                                                                   }
	   		                                                   
													         }			        		             
												             // Clears every product that no returned purchase
												             // covered, so a lapsed subscription loses its flag.
												             // Example: purchases covering only ".003" give
												             // skusPurchased [3], and positions 0, 1, 2 and 4 are
												             // written false.
												             for (int skui=0;skui<SKU_LIST.size();skui++)
												             {
     	                                                         int indexOfAvailibleInArray = skusPurchased.indexOf(skui);
	                                                             if (indexOfAvailibleInArray == -1)
	                                                             {		                                                         
     	                                                        	 savePurchaseState(SKU_LIST.get(skui), false);
	                                                             }		                                                          
	                                                         }
			        		             				
													     }
													     else
													     {
														     // An empty owned list means nothing is owned, so
														     // every product flag is cleared.
														     for (int skui=0;skui<SKU_LIST.size();skui++)
														     {
														          savePurchaseState(SKU_LIST.get(skui), false);
														     }
													     }
										
											    }
											    else 
											    {
												    //  Handle any other error codes.
											        activity.runOnUiThread(new Runnable() {
										                public void run() {
											
										                }
											        });										
	                                            }
 									
										    }
									    });					
										}
					                Log.d("IN-APP","init BillingClientV5 COMPLETE"); 
	 							}     
                
	                            @Override
	                            public void onBillingServiceDisconnected() {
				 	                // Only informs the user; this listener does not reconnect.
				 	                // subscribe() rebuilds and reconnects the client when it is no
				 	                // longer ready.
				 	                activity.runOnUiThread(new Runnable() {
				                        public void run() {
										     Toast.makeText(getApplicationContext(), "Service Disconnected " , Toast.LENGTH_SHORT).show();
				                        }																      }
				                    );
	                            }
					        }
	                     	);
					        
                        // Runs right after startConnection returns, before setup completes, so
                        // this first render uses whatever state was stored from earlier runs.
                        updateViews();
		
 
   }   
   
  /**
   * Must run after onCreate has found the views, since each button and logText are dereferenced
   * here; each listener just forwards to a method of this activity.
   */
  private void setupClickListeners()
  {
		
		 final View.OnClickListener subscribeListener = new View.OnClickListener()
		 {															 
			    @Override
			    public void onClick(View v) {
			    	
			    	onPurchaseClick();
			    	
			    	
			    }
		 };  
		   
		 final View.OnClickListener restoreListener = new View.OnClickListener()
		 	{															 
			    @Override
			    public void onClick(View v) {
			    	
			    	// checkOwnedSubscriptions returns false on both of its paths, so every tap
			    	// continues to restorePurchases.
			    	boolean result = checkOwnedSubscriptions();
			    	if (result==false)
			    	{
			    		restorePurchases();
			    	}		    	
			    }
			};  

		 // Website Click Listener
		 final View.OnClickListener websiteListener = new View.OnClickListener()
		 	{															 
			    @Override
			    public void onClick(View v) {
			    	openCheckoutPage();
			    }						    	
			};  
			
			 
		 final View.OnClickListener redeemListener = new View.OnClickListener()
		 	{															 
			    @Override
			    public void onClick(View v) {
			    	 redeemCode();
			    }						    	

			};

			 final View.OnClickListener faqListener = new View.OnClickListener()
		 	 {															 
			    @Override
			    public void onClick(View v) {
			    	 openFaqPage();
			    }						    	
			 };

		 final View.OnClickListener deactivateListener = new View.OnClickListener()
		 {															 
			    @Override
			    public void onClick(View v) {
			    	
			    	 // Diagnostics are sent as soon as the button is tapped, whether or not the
			    	 // user later confirms the dialog or is offline.
			    	 confirmDeactivate();
			    	 submitDiagnostics("DEACTIVATE SUBS");
			    }									    	
			};
	   
			
		 
		    subscribeButton.setOnClickListener(subscribeListener);		     
		    restoreButton.setOnClickListener(restoreListener);		     
		    websiteButton.setOnClickListener(websiteListener);	
		    redeemButton.setOnClickListener(redeemListener);							         
		    faqButton.setOnClickListener(faqListener);							         
		    deactivateButton.setOnClickListener(deactivateListener);	
		    
		    // Double taps on the log text are only logged; returning the detector's result from
		    // onTouch lets it see the whole gesture, since onDoubleTap returning true marks it
		    // handled.
		    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			    @Override
			    public boolean onDoubleTap(MotionEvent e) {

			    	Log.d("TEST","Open new activty here");
			       
			        	return true;
			    }});

		   
		   
		  logText.setOnTouchListener(new View.OnTouchListener() {
		       @Override
		       public boolean onTouch(View v, MotionEvent event) {
		    	
		    	   return gestureDetector.onTouchEvent(event);
		       }
		   
		  });
		   
		      
		    
   }

   
 
   /**
    * Fallback product used at start and whenever the downloaded "currentSKU" value is empty.
    */
   public String getDefaultSku()
   {
	   return SKU_12MONTH_003;
   }
  
  
    /**
     * Reads the flag savePurchaseState wrote under the product id; a product never written reads
     * as false.
     */
    public boolean isSubscribed(String sku)
    {    
  	    SharedPreferences prefs = getPrefs();
  	    
  	    
  	     return prefs.getBoolean(sku, false);//false is default
  	    
    }
  
    
    /**
     * subscribed and subscribedSku are set by handlePurchases; subscribedPrice is filled by
     * querySkus only when a product query finishes after subscribedSku is known, so it can be
     * empty when updateViews shows the subscribed message.
     */
    private boolean subscribed = false;
    private String subscribedSku = "";
    private String subscribedPrice = "";
  
    /**
     * Asks the store for the details of one product and, if found, launches the purchase screen
     * for it; the outcome arrives later in onPurchasesUpdated, not here. The response listener is
     * not on the UI thread, so toasts are posted through runOnUiThread.
     */
    private void launchPurchaseFlow(String sku, String skuType)
    {
         Log.d("IN-APP","initiatePurchase : " + sku);
         Log.d("IN-APP","initiatePurchase : " + skuType);
		 		  
		 List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
         productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build());
         		
  	     QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		 
         
	     billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
               
		                   @Override
		                   public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
		 		    	
		 			       Log.d("IN-APP","initiatePurchase billingResult.getResponseCode() : " + billingResult.getResponseCode());
		                   if (billingResult.getResponseCode() == 0)
			 		       {
		                           Log.d("IN-APP","initiatePurchase productDetailsList.size() : " + productDetailsList.size());
			 				       		 				  
			    	               if (productDetailsList.size() > 0) 
			    	               {			 				    		   
			    	                   List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = 
			    	                		  new ArrayList<BillingFlowParams.ProductDetailsParams>();
			    	               
			    		    	       BillingFlowParams.ProductDetailsParams productDetailsParams; 
			    		
                                       String offerToken = "";
                                       // Subscriptions need an offer token; the first offer in the
                                       // returned details is taken, so the order of offers
                                       // configured in the store decides which one is bought.
                                       if (skuType.equals("subs"))
                                       {
          	                               offerToken = ((ProductDetails) productDetailsList.get(0)).getSubscriptionOfferDetails().get(0).getOfferToken();
          	        	                   productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
			    	                              .setProductDetails((ProductDetails) productDetailsList.get(0)) 
			    	                              .setOfferToken(offerToken)
			    	                              .build();
                                       }
                                       else
                                       {
          	        	                   productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
          	                                   .setProductDetails((ProductDetails) productDetailsList.get(0))       
          	                                   .build();			    	                	  
                                       }
			    	
				                   productDetailsParamsList.add(productDetailsParams);
		
        			               BillingFlowParams billingFlowParams = BillingFlowParams
		                                .newBuilder()
		                                .setProductDetailsParamsList(productDetailsParamsList)  
		                                .build();
			    		    		
			    		    		// Launched from the activity reference kept in onCreate
			    		    		// because the purchase screen needs a foreground activity.
			    		    		billingClient.launchBillingFlow(activity,billingFlowParams); 
			 				  
			    	               }                                                 
		 			               else
	                               {						
				                       activity.runOnUiThread(new Runnable() {
			                            public void run() {                         
  	   			                           Toast.makeText(getApplicationContext(), "Purchase Item " + sku + " not Found", Toast.LENGTH_SHORT).show();
				                       	    }
				                       });									
	                               }
		    	             } 
			                 else 				           							
		                     {
			                     //  Handle any other error codes.
				                 activity.runOnUiThread(new Runnable() {
		                            public void run() {
		                            	// Only response code -2 shows a message; every other
		                            	// failed query closes silently.
		                            	if (billingResult.getResponseCode() == -2) {
		                				    Toast.makeText(appContext, "Please update Play Store app", Toast.LENGTH_SHORT).show();
		                				}                                        
		                	    	}															 
		                	  
                                 });									
	                         }
		             }
		     });
							    
    }		    
  
   
  
   /**
    * Pads the view by the combined system bar and display cutout insets and returns CONSUMED so
    * child views do not apply them again. Example: a 24 px status bar and a 48 px navigation bar
    * give top padding 24 and bottom padding 48.
    */
   private static WindowInsetsCompat applyWindowInsets( View v, WindowInsetsCompat insets) {
       Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
       v.setPadding(bars.left, bars.top, bars.right, bars.bottom);

        return WindowInsetsCompat.CONSUMED;
   }

   
    /**
     * Checks the local flag first so an owned product is not bought again, then launches the flow
     * directly when the client is ready. Otherwise it builds a new client and launches only after
     * the new connection reports OK.
     */
    private void subscribe(final String sku) {
    	
	        Log.d("IN-APP","onSubscribeClick : " + sku); 

   	        if (isSubscribed(sku)) {
	            Toast.makeText(getApplicationContext(), "You are already subscribed", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        
	        if (billingClient.isReady()) 
	        {
		        // Once connected, launch the in-app purchase flow
			    launchPurchaseFlow(sku, "subs");
	        }
	        else 
	        {
	        	     // Need to (re)connect to the billing service
	        	     billingClient = BillingClient.newBuilder(activity)
	        	               .enablePendingPurchases()
	        		           .setListener(this)
	        		           .build();
	
	        	     billingClient.startConnection(new BillingClientStateListener() {
												            @Override
												            public void onBillingSetupFinished(BillingResult billingResult) {
												                // On a failed reconnect the user is sent to the web
												                // checkout page instead, so a purchase path remains
												                // open when billing cannot be reached.
												                if (billingResult.getResponseCode() ==  0) 
	        	                                		   {
	                                                           launchPurchaseFlow(sku, "subs");
	        	                                		   }
	                                                       else 
	        	                                		   {
														       //   Handle any other error codes.
	        	 										       activity.runOnUiThread(new Runnable() {
							 	                                   public void run() {
	                                                           	       openCheckoutPage();
	        	 	     		 				               }        	 	                                       
	                                                       });
	        	                                		     }
														     }
                                                              
												            @Override
												            public void onBillingServiceDisconnected() {
										    			        activity.runOnUiThread(new Runnable() {
															        public void run() {
   										                            Toast.makeText(getApplicationContext(), "Service Disconnected " , Toast.LENGTH_SHORT).show();
															        }																      }
															    );
												            }
											            }
											            );
	        }
		    
    }
    
      
    /**
     * One query covers every id in SKU_LIST as a subscription. Each returned product fills its
     * static price string and, when its id matches currentSku or subscribedSku, those prices too;
     * the screen is then refreshed on the UI thread.
     */
    private void querySkus() {
		   
       Log.d("IN-APP","QUERY SKUs");
		   
       List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

       for (String skuName : SKU_LIST) {
           productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuName).setProductType("subs").build());
       }

       QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		        
       billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
		                @Override
		                public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
		 
		 	                if (billingResult.getResponseCode() == 0)
		 	                {
		    	                // An OK result with an empty list means none of the ids exist in
		    	                // the store for this app, so a toast reports it and prices stay as
		    	                // they were.
		    	                if (productDetailsList.size() > 0) 
		    	                {
					                for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) 
					                {
					                     if (productDetails.getProductId().equals(SKU_12MONTH))
					                     {
                                              // Price text always comes from the first pricing
                                              // phase of the first offer; when that offer begins
                                              // with a trial or introductory phase, that phase's
                                              // price is the one shown.
                                              priceSku12Month= productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")";
                                         }
					                     else
					                     if (productDetails.getProductId().equals(SKU_12MONTH_001))
					                     {
                                              priceSku001= productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()+ " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")";
                                         }		                                         
					                     else
					                     if (productDetails.getProductId().equals(SKU_12MONTH_002))
					                     {
                                              priceSku002= productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()+ " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")";
                                         }		                                         
					                     else
					                     if (productDetails.getProductId().equals(SKU_12MONTH_003))
					                     {
                                              priceSku003= productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()+ " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")";
                                         }		                                         
					                     else
					                     if (productDetails.getProductId().equals(SKU_12MONTH_004))
					                     {
                                              priceSku004= productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()+ " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")";
                                         }		                                         
 				    	            
					                     // Plain if, not else-if, so a product can fill its
					                     // per-product price and also be the current or subscribed
					                     // product in the same pass.
					                     if (productDetails.getProductId().equals(currentSku) )
					                     {	    		    	        	 
			                                currentSkuCurrency = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
			    		    	         	currentSkuPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
			    		    	         	Log.d("IN-APP", "mCurrentSKU = " + currentSku);
					                     }
					                     if (productDetails.getProductId().equals(subscribedSku))
					                     {	    		    	        	
				    		    		    subscribedPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
					                     }
				    		    		
							    	     Log.d("IN-APP","PRODUCT ID  :" + productDetails.getProductId());
								         Log.d("IN-APP","PRICE       :" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
									     Log.d("IN-APP","----");
				    		         } 
		 			             activity.runOnUiThread(new Runnable() {
		 		 	                 public void run() {
                                          updateViews();
		 		 	                 }																  }
		 	                     );
				    	
				    	
    	                    } 
		 	                else 
		 	                {
				                 activity.runOnUiThread(new Runnable() {
		                             public void run() {
  	   			                         Toast.makeText(getApplicationContext(), "SUBS - Purchase Items not Found", Toast.LENGTH_SHORT).show();
				                       	}																 })
                                 ;									
					         }
		 	
		 		          } else {
			                     //  Handle any other error codes.
				                 activity.runOnUiThread(new Runnable() {
		                             public void run() {
   			                         }															     })
                                 ;									
					          }
                       
		               }
                    });
		        
    }
 

    
    /**
     * Created in initBillingClient and replaced by subscribe() when it is not ready; null-checked
     * in onDestroy in case no client was ever built.
     */
    private BillingClient billingClient;

     
	/**
	 * Sends the stored licence to DeactivateLicenceTask; the callback field must be set before
	 * execute because the result is reported to onResult2.
	 */
	void deactivate()
	 {
		 	Log.d("TEST","REDEEM");
	            appendStatus("LIVE", "*Deactivate pressed.");
	            
    	    	DeactivateLicenceTask deactivateTask = new DeactivateLicenceTask(this);
				deactivateTask.callback = this;	      
				deactivateTask.execute(PrefsHelper.getStringPref(this, "licence"));	    	
	 }
	   
	 
	   
   
	    /**
	     * Only a status of 0 counts as available; any other status, including one that needs an
	     * update, makes purchases go to the web checkout unless the app came from the store.
	     */
	    public boolean isPlayServicesAvailable(Context context) {
	        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	        return resultCode == 0; //ConnectionResult.SUCCESS;
	    }
  
        @Override
        protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          

          // appContext and activity both point to this activity; billing and task callbacks use
          // them to reach the UI thread and preferences.
          appContext = this;
          activity=this;
          
          subscriptionStore = new LicenseManager(this);
		  appUtils = new ReportUtils(appContext);
           
          // Must come before any findViewById call, otherwise every view field would be null.
          setContentView(R.layout.activity_inapppurchase);
          
          // Android 15
          if (Build.VERSION.SDK_INT >= 35) {
              // Apply window insets
              Log.d("EDGE", "EDGE-EDGE");  
              View myContentView = findViewById(R.id.container_main);
              ViewCompat.setOnApplyWindowInsetsListener(myContentView, InAppPurchaseV5::applyWindowInsets);
          } // End Android 15
          // Seeds the preference with the default product before the download starts, so
          // onSkuResult reads this value when the download does not overwrite it.
          PrefsHelper.putStringPref(appContext, "currentSKU", "com.zallalio.tplus.12month.003");

          String userLanguage = PrefsHelper.getStringPref(this, "language");
          if (userLanguage.length()>0)
          {
              ReportUtils.loadLocale(this);
          }
           
           statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
           
           subscribeButton = (Button) findViewById(R.id.buttonSubscribe);	
           restoreButton = (Button) findViewById(R.id.buttonRestore);	
            
           
		   redeemButton = (Button) findViewById(R.id.buttonRedeem);
		   faqButton = (Button) findViewById(R.id.buttonFAQ);

           
           websiteButton = (Button) findViewById(R.id.buttonWebsite);								            
           buttonRow = (LinearLayout) findViewById(R.id.buttonRow);
           
          
		   deactivateButton = (Button) findViewById(R.id.button_deactivate);		   
           
		   titleText = (TextView) findViewById(R.id.text_title);
		      
		   codeInput = (EditText) findViewById(R.id.input_code);
		   
		   licenceText = (TextView) findViewById(R.id.text_licence);
		   trialText = (TextView) findViewById(R.id.text_trial);
		   
		   messageText = (TextView) findViewById(R.id.text_message);
		   infoText = (TextView) findViewById(R.id.text_info);
		   logText = (TextView) findViewById(R.id.text_log);
		   hintText = (TextView) findViewById(R.id.text_hint);
		   
		   // Keeps the log's scrollbar visible instead of fading, hinting that more text is
		   // available.
		   logText.setScrollbarFadingEnabled(false);
		   
	 	   subscribeButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   websiteButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   redeemButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   restoreButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   faqButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   deactivateButton.setBackgroundResource(R.drawable.generalbkgrd);
	 	   codeInput.setBackgroundResource(R.drawable.edit_text_background_round);
		   
		   
		   setupClickListeners();

 		   currentSku = getDefaultSku();
 		   
 		   // Install source and services are checked before billing starts; a store install later
 		   // forces playIsAvailable to true regardless of the services check.
 		   installedFromPlay = appUtils.isInstalledFromStore(appContext);
 		   
           playIsAvailable = isPlayServicesAvailable(appContext);

           
           initBillingClient();

           
		    //Download json first. 
		    SkuDownloadTask skuTask = new SkuDownloadTask(appContext);
		    // The task reports to onSkuResult, which picks currentSku and then calls querySkus, so
		    // prices appear only after this download finishes.
		    skuTask.callback = this;
		    skuTask.execute("");
			
		    if (installedFromPlay)
           {
               playIsAvailable = true;
               websiteButton.setText("Visit Website");
               
               appendStatus("LIVE", "@@@@");   
           } 
           else {
	           messageText.setVisibility(View.VISIBLE);
               infoText.setText("To purchase multiple codes on behalf of your employees using Apple or Android devices please visit our website or contact us.");
           }

		   // Defaults to true when never written; savePurchaseOnServer sets it false after a store
		   // purchase, which then hides deactivate, restore and the hint.
		   boolean blredeem = PrefsHelper.getBooleanPref(appContext, "isredeemcode", true);

      
 
		   Log.d("IN-APP","isGooglePlay Available    :" + playIsAvailable);
		   Log.d("IN-APP","Installed from GooglePlay :" + installedFromPlay);
		   Log.d("IN-APP","Redeem Code Used          :" + blredeem);
		   
		   
		   
		   
		   if (!blredeem)
		   {
			   // A weight of 0 with WRAP_CONTENT leaves the hidden deactivate button no share of
			   // extra space; in the other branch the weights 0.5, 0.5 and 2 give the code input
			   // four times the extra width of each button when they share a LinearLayout.
			   deactivateButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.0f));
			   deactivateButton.setVisibility(View.GONE);
			   restoreButton.setVisibility(View.GONE);
			   hintText.setVisibility(View.GONE);
			   Log.d("IN-APP","HIDE SECTION");
		   }
		   else {
			   
			   deactivateButton.setVisibility(View.VISIBLE);
			   deactivateButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
			   redeemButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
			   codeInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,2));
		   }

		   if (currentSku.equals(""))
		   {
			   currentSku = "com.zallalio.tplus.12month.003";
		   }

          // Text Status Log ================
          try { 
	       // The version line is logged here so it sits near the bottom once later status lines
	       // are added above it.
	       PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0); 
		   versionName = pInfo.versionName;
		   versionCode = pInfo.versionCode;
		   
		   appendStatus("LIVE", "\nVersion:" + versionName + " " + versionCode);

	     } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
         }  
		   
		      
		   String trial = PrefsHelper.getStringPref(this, "trial");
		   
		   Log.d("IN-APP","trial    = " + trial);
		   Log.d("IN-APP","blredeem = " + blredeem);
		   
		   if (installedFromPlay || playIsAvailable) 
		   {
			   if (!blredeem)
			   {
				   
				   // appendStatus prepends, so lines added later in onCreate appear above this
				   // hint on screen.
				   appendStatus("LIVE",getString(R.string.hint));
			   }
			   else
			   {
				   appendStatus("LIVE","If updating to a new phone, please tap deactive to the remove subscription from this device.\nThe remaining subscription can then be used on your new device.");
			   }			   
			   
			   
			   
		       // "NO" marks a paid state; the cancel-help line is added only for paid users who
		       // did not redeem a code.
		       if (trial.equals("NO") && !blredeem)
		       {
		         appendStatus("LIVE","Subscribed users can cancel any time - please visit this link to see how\nhttps://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"); 
               }
		   
		       // Because each line is prepended, these appear on screen in the opposite order:
		       // "How to fix payment issues" ends at the top and "Click the purchase help button"
		       // just below the earlier lines.
		       if (trial.equals("YES") )
		       {
			      appendStatus("LIVE"," Click the purchase help button above for more help.");  
			      appendStatus("LIVE"," -Try a different payment method.");    
			      appendStatus("LIVE"," i.e Expiration date, available funds..");    
			      appendStatus("LIVE"," -Make sure your card information is up to date in Google Payments.");    
			      appendStatus("LIVE","How to fix payment issues");    
		       }
		     }
		   
		   
		
		  updateViews();
		  
		  // Keeps the keyboard hidden when the screen opens even though it contains a text field.
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		      
     
			// Added last so the offline warning ends at the top of the log.
			if (!appUtils.isNetworkConnected(this))
   		    {				
		    	appendStatus("LIVE", "** NO INTERNET CONNECTION FOUND. PLEASE CHECK YOUR INTERNET CONNECTION TO ENABLE PURCHASE.");
   		    }
		  
        }



		@Override
		protected void onDestroy() {
    
		    super.onDestroy();
		    if (billingClient != null) {
		        // Releases the connection to the billing service when the screen is destroyed.
		        billingClient.endConnection();
		    }
		}


		/**
		 * The argument is a fixed string; the task reports through the method reference to
		 * onRestoreResult.
		 */
		void restorePurchases() {
			
			
			RestoreSubscriptionTask restoreTask = new RestoreSubscriptionTask(this);
			restoreTask.listener = this::onRestoreResult;	      
			restoreTask.execute("CODENOTUSED");	           	   	 		
		  
		}
         
         
		 String versionName;
		 int versionCode;

        private Context appContext;
        
		  
		  /**
		   * Runs after a store purchase is acknowledged, on the billing callback thread. It moves
		   * the stored subscription date forward, marks the user as paid and not redeemed,
		   * generates a licence from the device id and sends the order id and new expiry to
		   * ExtendSubscriptionTask, whose result goes to onExtendResult.
		   */
		  final void savePurchaseOnServer(String  currentSKU)
		  {   
			   
		            
			        Log.d("IN-APP","save PurchaseOnServer:" + currentSKU);
				  
				    String currentsubdate = subscriptionStore.getSubDate();
					String newsubdate = ""; 
					String androidid = "";
					
					newsubdate = subscriptionStore.refreshSubDate();
					// Clearing "isredeemcode" and setting "trial" to "NO" switch updateViews and
					// the next onCreate to the paid layout and wording.
					PrefsHelper.putBooleanPref(appContext, "isredeemcode", false);								
					PrefsHelper.putStringPref(appContext, "trial","NO");
					
  	                // Option "IN-APP" is not "LIVE", so appendStatus drops these lines and they
  	                // never reach the on-screen log.
  	                appendStatus("IN-APP", "currentsubdate = " + currentsubdate);
					appendStatus("IN-APP", "newsubdate     = " + newsubdate);
					
           	        subscriptionStore.storeSubDate(newsubdate);
           	        	
					DeviceInfo devinfo = new DeviceInfo(this); 
					
					String deviceinfo = devinfo.getDeviceId().toString();

					String licence = subscriptionStore.generateLicence(deviceinfo);
					
					subscriptionStore.setLicence(licence);
           	        	
				    String extendlicence = "";
					// Relies on handlePurchases having stored "gpaorderid" before it requested the
					// acknowledgement; the array order (licence, id, order id, expiry) is what the
					// task receives as its parameters.
					String orderid2 = PrefsHelper.getStringPref(appContext, "gpaorderid");
					String expdate = newsubdate; 
					 
					Log.d("IN-APP", "save PurchaseOnServer  newsubdate:" + newsubdate);

			       String  param[] ={extendlicence,
					                 androidid,  
					                 orderid2,
					                 expdate , 
			       		      };
				        
				        
             	 ExtendSubscriptionTask extendTask = new ExtendSubscriptionTask(this);
           	    extendTask.listener = this;	      
           	    extendTask.execute(param);	//Run in Background Thread									        	

		  }


		  
		  /**
		   * The product id is the key, and commit writes synchronously so a following isSubscribed
		   * read sees the new value.
		   */
		  final void savePurchaseState(String _sku, boolean value)  
		   
		   {
		        Log.d("IN-APP","SAVE PURCHASE_KEY:" + _sku + " VALUE:" + value);
	
		        SharedPreferences.Editor editor = getPrefsEditor();
		        editor.putBoolean(_sku, value).commit();
		   
		   }

           
		private void showMessage(String message)
		{
			ReportUtils util = new ReportUtils(this);
			util.showToast(this, message, 4,false);
		}
		
		/**
		 * Sends three strings to DiagnosticsTask: " b-1", the support info prefixed with "TPDF
		 * INAPP: ", and the body. Example: message "DEACTIVATE SUBS" with currentSku ending ".003"
		 * gives a body of "DEACTIVATE SUBS SKU:<id> " followed by one more space.
		 */
		private void submitDiagnostics(String message)
	    {
             	        	
		    		String subject = message + " SKU:" + currentSku + " ";  
		      
		    		String body = "";
        
		        	 body = subject + " ";  
		        	 Log.d("IN-APP", "submit Diagnotics:" + body);
				       	
		    		     String param[] ={ " b" + -1,  
		    		    		           "TPDF INAPP: " + appUtils.buildSupportInfo(appContext),
		    		    		           body};
					        
					        
		        	     DiagnosticsTask diagnosticsTask = new DiagnosticsTask(this);
		      		     diagnosticsTask.listener = this;	      
		      		     diagnosticsTask.execute(param);	//Run in Background Thread									        	
		       
	    }
				    
		


	 

	  /**
	   * Rebuilds the price message, the subscription or trial line, the licence line and the
	   * status colour from current fields and preferences. It touches views, so billing callbacks
	   * post it through runOnUiThread.
	   */
	  final void updateViews()  
		   {
			Log.d("IN-APP", "UPDATETEXTVIEWS");

			  
               			
			String mystring="";
            String notsubscribed = getString(R.string.action_Not_Subscribed);
            String oneoff = getString(R.string.action_Subscribe_Now);
            
            // Example: currency "EUR" with price "€9.99" gives "<not subscribed>\nEUR €9.99 is
            // charged once(1)…" and a button labelled with the subscribe text and "€9.99" on a
            // second line.
            if (currentSkuPrice.length()==0)
            {   
            	mystring = String.format("\n%s\n", notsubscribed);
            }
            else
            {
               mystring = String.format("%s\n%s %s is charged once(1) for a yearly subscription. Price is locked in for future renewal.",notsubscribed,currentSkuCurrency,currentSkuPrice);
               subscribeButton.setText(oneoff + "\n" + currentSkuPrice);
            }
            
            // Checked after the price branch so a subscribed state replaces both the message and
            // the button label, removing the price from the button.
            if (subscribed)
            {
                subscribeButton.setText(oneoff);
    		    mystring = String.format("\n%s\n",
    		    		                 getString(R.string.action_Subscribed) + ".\nPrice of " + subscribedPrice + " is locked in for future renewal.");
            }
            
	
            messageText.setText(mystring);   
            
            
            String subscriptionExpiryDateText = "";
            

            String subdate = subscriptionStore.getSubDate();
			Log.d("IN-APP", "subdate=" + subdate);

   		    int daysleft = subscriptionStore.daysUntilSubDate();
            // Despite the variable name this holds the "trial" preference; only "NO" takes the
            // paid branch, and any other value, including empty, is treated as a trial.
            String blredeem = PrefsHelper.getStringPref(this, "trial");	
            if (blredeem.equals("NO"))
            {	            
                String licence = PrefsHelper.getStringPref(this, "licence");
                String theLicence = "Licence : " + licence;
  		        // Paid users with days left see the subscribed label and one background colour;
  		        // zero or negative days clear the label and switch to the other colour.
  		        if (daysleft > 0) 
                {
                    String theText = String.format("%s", getString(R.string.action_Subscribed));
                    trialText.setText(theText);

                    statusLayout.setBackgroundColor(Color.rgb(64, 191, 128));

                }
                else
                {
                    trialText.setText("");                    
                    statusLayout.setBackgroundColor(Color.rgb(255, 153, 0));
                }
           
  		        // The licence line is shown only when a licence is stored; onResult2 empties the
  		        // stored licence after a successful deactivation.
  		        if (licence.length()>0)
           		{
                    licenceText.setText(theLicence);
                }
                else {
                    licenceText.setText("");
           	    }
  		    } //If NOT Trial
  		    else 
  		    {
  		    	// One or more days shows "Trial until <date as d MMM yyyy> (N days )"; zero or
  		    	// fewer shows the trial title followed by the expired text.
  		    	if (daysleft >=1)
	   		    {
  		    		
		    		subscriptionExpiryDateText = "Trial until " + ReportUtils.formatDate(subdate, "d MMM yyyy", appContext) + " (" + daysleft + " days )";
		    		trialText.setText(subscriptionExpiryDateText);
	   		    }
  		    	else if (daysleft <1)
  		    	{
		    		    String trialExpired = getString(R.string.title_activity_trial) + ". " + getString(R.string.action_expired);
		    		    trialText.setText(trialExpired );
  		    	} 
            }
		    
       }
	  

	    /**
	     * Any exception from the verifier, such as a malformed key or signature, counts as an
	     * invalid purchase rather than crashing the callback.
	     */
	    private boolean verifyValidSignature(String data,String signature) {
	        try {
	            
	        	boolean result = SignatureVerifier.verifyPurchase(ReportUtils.getPublicKey(), data, signature);							            	          

	            return result;
	        } catch (Exception e) {
			    Log.d("IN-APP", "verifyValidSignature ERROR");
			    
	            return false;
	        }
	    }

	    
	    
		/**
		 * Opens the web checkout in whatever app handles ACTION_VIEW; if none can, startActivity
		 * throws and the error text is shown in a toast.
		 */
		private void openCheckoutPage()
		{
		    appendStatus("LIVE", "Please wait...");
		    Log.d("WEBV","CREATEWEBVIEW"); 	
			try
			{

				String url = "https://www.vendor.example/checkout.php";
									   
                        				
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
			
			
				
			} catch (Exception e)
			{
				
				showMessage( "No browser installed." + e.getMessage());						
				
			}
		}
		
		
		private void openFaqPage()
		{
		    String url = "https://www.vendor.example/faq.html";
			
		    // Store installs get the store's help page instead of the vendor FAQ.
		    if (installedFromPlay)
		    {
		    	url = "https://support.google.com/googleplay/answer/1267137?co=GENIE.Platform%3DAndroid&hl=en-GB";
		    }
		    
			try
			{
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
			
			
				
			} catch (Exception e)
			{
				
				showMessage( "No browser installed." + e.getMessage());						
				
			}
		}

	    
	    // Prepends the message to the on-screen log when the option is "LIVE"
	    private void appendStatus(String option, String message) 
	    {
	    	
	    	if (option.equals("LIVE"))
	    	{
	    		 // Each call reads and rewrites the whole log, newest line first, so the text
	    		 // grows without limit over a session.
	    		 String oldText = logText.getText().toString();
			     String newText = message + "\n" + oldText;
	    		
                 logText.setText(newText);
	    	}
	    	
	    }


	    /**
	     * Decides whether the subscribe button opens the store purchase flow or the web checkout
	     * page.
	     */
	    private boolean playIsAvailable;
	    

	   /**
	    * Result of RedeemCodeTask; only a success refreshes the views, a failure just adds a hint
	    * to the log.
	    */
	   @Override
	   public void onRedeemResult(Boolean result) {
	    	
	    	Log.d("IN-APP","ACTIVATE PURCHASE RESULT = " + result);
	    	
	   	        if (result)
				{
				
				    showMessage("Code activated");
		        	appendStatus("LIVE", "Code Activated." );
		        	
		        	updateViews();
		       	    
				} 
				else 
				{
				
					showMessage("Activation failed");
			    	appendStatus("LIVE", "Redeem failed - Please check code, or that code hasn't been used.");
					
				}
	   
	    } 

    
    /**
     * On success the stored subscription date decides the wording: more than 0 days left reports
     * activation, otherwise expiry. Both success cases refresh the views.
     */
    public void onRestoreResult(Boolean result) {
    	
    	if (result)
   	    {
        	int days = subscriptionStore.daysUntilSubDate();
		   	
        	
        	Log.d("IN-APP","ACTIVATE PURCHASE RESULT = " + result);
	    	Log.d("IN-APP","DAYS= " + days);
	    	
	    	if (days>0)
	    	{
		        showMessage("Code activated");
		    	appendStatus("LIVE", "Code Activated." );
	    	}
	    	else
	    	{
	    		showMessage("Code expired");
		    	appendStatus("LIVE", "Code Expired." );
	    		
	    	}
   	    	
   	    	updateViews();
	    	
   	    }
   	    else 
   	    {
			
   		   showMessage("Activation failed");
   	       // Prepending puts "Restore failed - Purchase not found." above the sign-in advice on
   	       // screen.
   	       appendStatus("LIVE", "Please sign into the same Google Play Account used to purchase and re-try.");
	       appendStatus("LIVE", "Restore failed - Purchase not found.");
   	    }
	    	
	    }
	 
   
    /**
     * Checks the network before showing the dialog; only the positive button calls deactivate, and
     * the negative button just closes it.
     */
    void confirmDeactivate()
    {
    	
    	if (!appUtils.isNetworkConnected(this))
		    {
                showMessage("No Internet Connection");
         	   	appendStatus("LIVE", "No Internet Connection");
          	   			
			    return;	
		    }
    	
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Dialog);

 
        // Setting Dialog Title
        alertDialogBuilder.setTitle(getString(R.string.action_deactivate_short));
 
        // Setting Dialog Message
        alertDialogBuilder.setMessage("This will end subscription on this device. The remaining time can be activated on another device.");
 
         
                    alertDialogBuilder
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) {
                    	
                        	deactivate();
                    	
                        }
                    })
  
                    
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                        
                    })
                    
                    
                    // Show warning icon
                    .setIcon(android.R.drawable.ic_dialog_alert)
                     .show();
  
                    
    }

	
    /**
     * Rejects the code when offline or when its length after upper-casing is not exactly 16.
     * Example: "abcd1234abcd1234" becomes "ABCD1234ABCD1234" and is sent, while
     * "ABCD-1234-ABCD-1234" has 19 characters and is refused.
     */
    void redeemCode()
     {
 		
        Log.d("TEST","REDEEM");
        appendStatus("LIVE", "*Redeem pressed.");
    	
        
    	if (!appUtils.isNetworkConnected(this))
		{
		  showMessage("No Internet Connection");
    	   	appendStatus("LIVE", "No Internet Connection");
     	   			
		    return;	
		}
	    
    	
        String enteredCode = codeInput.getText().toString().toUpperCase(); 
     
        if (enteredCode.length() != 16)
        {
       	    showMessage("Code must be 16 characters long");
       	    appendStatus("LIVE", "Code must be 16 characters long");
       	    
       	    return;
        }
        
        
        
        RedeemCodeTask redeemTask = new RedeemCodeTask(this);
        redeemTask.listener = this;	      
        redeemTask.execute(enteredCode);

     }

    
    /**
     * Store path when Play is available or the app was installed from the store, otherwise the web
     * checkout.
     */
    void onPurchaseClick()
    {
     	
        Log.d("IN-APP","GooglePlay isAvailable     :" + playIsAvailable);
        
        if (playIsAvailable)
        {
            subscribe(currentSku);
        }
        else
        {                 
        	openCheckoutPage();
        	                	
        }
                
    }
    
    
    /**
     * Returns false whether or not the device is online; when online it only refreshes the views.
     */
    boolean checkOwnedSubscriptions()
    {
    	appendStatus("LIVE", "*Checking owned subscriptions");

    	
    	if (!appUtils.isNetworkConnected(this))
		{
             showMessage( "No Internet Connection");
    	   	 appendStatus("LIVE", "No Internet Connection");
     	   			
		     return false;	
		}
	    
   
    	updateViews();

	return false;
    }

    
	/**
	 * Diagnostics outcome is only logged; the user sees nothing either way.
	 */
	@Override
	public void onResult(Boolean result) {
		
		Log.d("IN-APP","postDiagnosticsResult = " + result);
		
	}

	/**
	 * Result of DeactivateLicenceTask. On success the old licence is printed before the stored
	 * value is cleared, and updateViews runs before that clear, so the licence line keeps the old
	 * value until the next refresh.
	 */
	@Override
	public void onResult2(Boolean result) {
           
		Log.d("TEST","Deactivate Subs Result = " + result);
	    if (result)
		{
		    showMessage("Code Deactivated");
		    
			String currentLicence = PrefsHelper.getStringPref(this, "licence");
			
		    appendStatus("LIVE", "");
		    appendStatus("LIVE", "");
		    appendStatus("LIVE", "");
		    appendStatus("LIVE", currentLicence + " can now be used to activate remaining subscription on another device.");
		    appendStatus("LIVE", "");
		    appendStatus("LIVE", "Subscription on this device is no longer active.");		
		    
		    updateViews();
		    
		    PrefsHelper.putStringPref(this, "licence", "");
	     
		}
		else 
		{
		 
		    showMessage("Deactivate failed");
            appendStatus("LIVE", "Deactivate failed.");

		}	
	}

	/**
	 * Result of ExtendSubscriptionTask started by savePurchaseOnServer after a store purchase.
	 */
	@Override
	public void onExtendResult(Boolean result) {

		Log.d("TEST","Purchase Subs Result = " + result);
	    if (result)
		{
		    showMessage("Purchase Completed Successfully");
		    appendStatus("LIVE", "Thanks, you have subscribed.");
		    
		    updateViews();
        } 
		else 
		{
		 
		    showMessage("Purchase failed");
            appendStatus("LIVE", "Purchase failed - Please check your connection.");

		}
	}

	
	/**
	 * Result of the config download; only a success reads "currentSKU", an empty value falls back
	 * to the default, and querySkus runs in every case so prices still load.
	 */
	@Override
	public void onSkuResult(Boolean result) {
    	
		if (result)
   	    {  
			  currentSku = PrefsHelper.getStringPref(appContext, "currentSKU");
		        
		      Log.d("IN-APP","postJsonDownloadResult mCurrentSKU:" + currentSku);			  
		 }
		 
		 if (currentSku.equals(""))
		 {
		    currentSku = getDefaultSku();
		    
		 }
		
		querySkus();
		

	}

	
	/**
	 * Called by the billing client after a purchase flow. Code 0 with a list goes to
	 * handlePurchases; code 7 re-queries owned items and passes any owned subscriptions to
	 * handlePurchases; code 1 shows a cancel toast; other codes do nothing.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List purchases) 
	{

	   	  if (billingResult.getResponseCode() == 0 && purchases != null) 
	   	  {

            handlePurchases(purchases);

		  } 
	      else if (billingResult.getResponseCode() == 7) 
	   	  {
		      // Item already owned: query the existing purchases again
	   			
		      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener(){
            
	            @Override
	            public void onQueryPurchasesResponse(BillingResult billingResult, List purchases)
		        { 						
		 	        if (billingResult.getResponseCode() == 0)
		 	        {
				       purchases.size();
		            } 
				    else 
				    {
					    //  Handle any other error codes.
				        activity.runOnUiThread(new Runnable() {
		                    public void run() {                          
		                    }
                        });
				    }
	 			 }	
                 
	   		     });   
  
	   		   
			          // The owned-subscriptions query is what lets an already-owned product still
			          // be acknowledged and marked locally after code 7.
			          billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener(){

					                  @Override
					                  public void onQueryPurchasesResponse(BillingResult billingResult, List purchases)
						              { 						
						 	            if (billingResult.getResponseCode() == 0)
						 	            {
								            int numberOfSubscriptionsPurchased = purchases.size();
								            if (numberOfSubscriptionsPurchased>0){
                                                 handlePurchases(purchases);
								            }
							                 } 
								             else 
								             {
					                             //  Handle any other error codes.
								                 activity.runOnUiThread(new Runnable() {
					                                 public void run() {
							                         }                                                                 });
								             }
                                     	     }
                                });
		
	     } 
	     else if (billingResult.getResponseCode() == 1) 
	   	 {
		 
		     activity.runOnUiThread(new Runnable() {
                   public void run() {
                       Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
		           }                                                         });
		
	 } else {
	
		        activity.runOnUiThread(new Runnable() {
                    public void run() {

	            }                                                   });
	   
	 }
		
	}

	
	
	/**
	 * For each purchase and each listed product it contains, acts on the purchase state. PURCHASED
	 * records the order id and date, checks the signature, and then either acknowledges and
	 * reports to the server or, if already acknowledged, just sets the local flag. PENDING only
	 * informs the user, and an unknown state clears the flag.
	 */
	void handlePurchases(List purchases)
	{
	        Log.d("IN-APP","handleSubscriptionPurchases");
            	   
		    for (int i = 0; i < purchases.size(); i++) 		
		    {
		  	   	for (int skui=0;skui<SKU_LIST.size();skui++)
		  	   	{
		  	   		if (((Purchase)purchases.get(i)).getProducts().contains(SKU_LIST.get(skui)))
		  	   		{		                                                        		   
		  	   		    // Final copy so the anonymous Runnable and acknowledgement listener below
		  	   		    // can use the index.
		  	   		    final int skuIndex = skui;

			        if (((Purchase)purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.PURCHASED) 
			        {
				           
			               int purchaseState = ((Purchase)purchases.get(i)).getPurchaseState();
			               
		                   Log.d("IN-APP","orderid       :" + ((Purchase)purchases.get(i)).getOrderId());				  
		                   Log.d("IN-APP","purchase state:" + purchaseState);
		                   
				    	   if (purchaseState==Purchase.PurchaseState.PURCHASED)   
				    	   {
	
			                   subscribed = true;
	
			                   // Takes the purchase's first product id, which updateViews and
			                   // querySkus use for the subscribed price.
			                   subscribedSku = ((Purchase)purchases.get(i)).getProducts().get(0);
	
				    	   }
				    	   else
				    	   {
				    		  
				    		   subscribed = false;
				    		  
				    		   
				    	   }
				
			               Log.d("IN-APP","mSKUPurchased  :" + subscribedSku);
			                
			               
			               	String orderId = ((Purchase)purchases.get(i)).getOrderId();
			               	
		        	        // A null or empty order id keeps whatever order id was stored before;
		        	        // savePurchaseOnServer later sends the stored value.
		        	        if (orderId != null && orderId.length()>0)
		        	        {
		        	        	PrefsHelper.putStringPref(appContext, "gpaorderid", orderId);
					        }
      
		        	        
		        	       	try{
		        	  
	            	  		  // Purchase time is in milliseconds since the epoch and is stored as
	            	  		  // yyyy-MM-dd in the device's time zone; any failure here is
	            	  		  // swallowed so the purchase is still processed.
	            	  		  long purchaseTime = ((Purchase)purchases.get(i)).getPurchaseTime();
	            	  		  Date date=new Date(purchaseTime);
	            	  		  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	            	  		  String formattedDate =sdf.format(date);
						        System.out.println(formattedDate);
						
						        Log.d("IN-APP","DATE IS " + formattedDate);
						 
						        PrefsHelper.putStringPref(appContext, "purchaseTime", formattedDate);
					        }
					        catch(Exception e)
					        {
						   
					        }
					       	
					        
		        	       	String  signedMessage = ((Purchase)purchases.get(i)).getOriginalJson();
           	                String  signature = ((Purchase)purchases.get(i)).getSignature();                                                       
          		        
           	                boolean valid_signature = verifyValidSignature( signedMessage, signature);
          	                
           	                // A failing signature only shows a toast: no acknowledgement, server
           	                // call or flag change happens for that purchase.
           	                if (!valid_signature )
           	                {
           	                	activity.runOnUiThread(new Runnable() {
									                     public void run() {                                                      
													         Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
											             }                                                                    });
           	                	
           	                	
           	                }
          	                else if (((Purchase)purchases.get(i)).isAcknowledged() == false) 
			    	        {
					            // Acknowledge the purchase if it hasn't already been acknowledged.
							    
			                    AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
			                           .setPurchaseToken(((Purchase)purchases.get(i)).getPurchaseToken())
					                   .build();
							
							
					            // Store purchases that are never acknowledged are refunded after a
					            // few days, so this step is required. Only an OK acknowledgement
					            // reports to the server and sets the local flag; other results
					            // change nothing.
					            billingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
											                   @Override
												              public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						                            
													              // Handle acknowledgment purchase.
														          if (billingResult.getResponseCode() == 0) {

                                                                      // Runs on the callback thread before the UI work
                                                                      // below; the product passed in is currentSku, which
                                                                      // the method only logs.
                                                                      savePurchaseOnServer(currentSku);
                                                                      
													        	      activity.runOnUiThread(new Runnable()           
													            	  {                      
															                 public void run()
															                 {			        	    	
			    	   		                                                     savePurchaseState(SKU_LIST.get(skuIndex), true);
	    	   		                                                                 Toast.makeText(getApplicationContext(), "Subscribe Item " + SKU_LIST.get(skuIndex) + " is Subscribed", Toast.LENGTH_SHORT).show();
                                                                                 updateViews();
                                                                                 		
					            				             }                                                                 
													        	  });				    				
								    
							    	                      } 
												 }
     						        });

			    	        }
			                // Grant entitlement to the user if the purchase is acknowledged.
                            else if (!isSubscribed(SKU_LIST.get(skuIndex))) 
			    	      	{
							       // Already acknowledged but not flagged locally: the flag is set
							       // on the UI thread without acknowledging again or contacting
							       // the server.
							       final int i2 = skuIndex;
					               activity.runOnUiThread(new Runnable()           
							       {                      
									       
					                    public void run()
									    {			        	    	
	   		                                savePurchaseState(SKU_LIST.get(i2), true);
	                                        updateViews();
										
				            		    }                                                                 
								       });	
			    	           	 
			    	        } 
			    	       
                    } 
			        else if (((Purchase)purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.PENDING) 
			        {
				          // The user has pending purchase transaction. 
						   final int i2 = skuIndex;
	   		               activity.runOnUiThread(new Runnable()           
		                   {                      
			            	   
			                   public void run()
			                   {
			                	   Toast.makeText(getApplicationContext(), "Subscribe Item " + SKU_LIST.get(i2) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();      	    	
			                	   
				               }                                                               
						   });
				    } 
			        else if (((Purchase)purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) 
			    	{
						   // An unknown state clears the local flag for that product and refreshes
						   // the views so the screen no longer shows it as owned.
						   final int i2 = skuIndex;
	   		               activity.runOnUiThread(new Runnable()           
		                   {                      
			            	   
			                   public void run()
			                   {
			            		   savePurchaseState(SKU_LIST.get(i2),false);
							
								   Toast.makeText(getApplicationContext(), "Subscribe Item " + SKU_LIST.get(i2) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
		 
			                       updateViews();
		 
				               }                                                               
						   });
			        }
		  	   		}
		  	   	}
		     }     //ForLOOP
			    
			    
	}

}//ACtivity
