/*
 * Runs the subscription screen under a custom runner whose HTTP requests are answered by StandIn,
 * started once for the class. Each test begins with a stored subdate ten days ahead, trial "YES",
 * a stored licence and cleared request logs. Redeem, restore and deactivate are each refused. The
 * tests wait until the log text shows the failure, check which endpoint was called and assert that
 * subdate and trial are unchanged. Other tests cover the trial text, the diagnostics post and a
 * purchase whose signature fails.
 */
package com.zallalio.tplus.InApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.zallalio.tplus.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.client.PrefsHelper;
import standin.HttpClientTestRunner;
import standin.StandIn;

/** The subscription screen against the vendor stand-in (stubs/standin/VendorStandIn.java). */
@RunWith(HttpClientTestRunner.class)
public class InAppPurchaseV5Test {
    private InAppPurchaseV5 screen;
    private String subdate;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void openScreen() {
        // The exact date string is kept in a field so assertUnchanged can compare against it.
        subdate = daysFromToday(10);
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "subdate", subdate);
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "trial", "YES");
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "licence", "ABCD1234EFGH2026");
        StandIn.clearLogs();
        screen = Robolectric.buildActivity(InAppPurchaseV5.class).setup().get();
    }

    @Test
    public void trialDaysLeftShow() {
        assertTrue(text(R.id.text_trial).startsWith("Trial until "));
        // Ten days ahead must read "(10 days )", including the space before the bracket.
        assertTrue(text(R.id.text_trial).endsWith("(10 days )"));
    }

    @Test
    public void redeemIsRefusedAndDateKept() throws Exception {
        ((EditText) screen.findViewById(R.id.input_code)).setText("abcd1234efgh5678");
        screen.findViewById(R.id.buttonRedeem).performClick();
        // The buttons work asynchronously, so the test polls the log text instead of checking
        // straight away.
        waitFor(() -> text(R.id.text_log).startsWith("Redeem failed"));
        assertTrue(StandIn.requests().contains("/inapp/tpdf_redeem_code_1_12.php"));
        assertUnchanged();
    }

    @Test
    public void restoreIsRefused() throws Exception {
        screen.findViewById(R.id.buttonRestore).performClick();
        waitFor(() -> text(R.id.text_log).startsWith("Restore failed - Purchase not found."));
        assertTrue(StandIn.requests().contains("/inapp/tpdf_check_subscription_1_10_2.php"));
        assertUnchanged();
    }

    @Test
    public void deactivateIsRefused() throws Exception {
        screen.findViewById(R.id.button_deactivate).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.text_log).startsWith("Deactivate failed."));
        assertTrue(StandIn.requests().contains("/inapp/tpdf_deactivate_code.php"));
        // The stored licence must stay after a refused deactivate.
        assertEquals("ABCD1234EFGH2026", PrefsHelper.getStringPref(screen, "licence"));
        assertUnchanged();
    }

    @Test
    public void diagnosticsAreStoredAndReported() throws Exception {
        // The dialog is left unconfirmed here. Pressing deactivate alone must post the
        // diagnostics, which StandIn writes to diagnostics.log in its folder.
        screen.findViewById(R.id.button_deactivate).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("IN-APP").stream()
                .anyMatch(l -> l.msg.equals("postDiagnosticsResult = true")));
        assertTrue(new String(Files.readAllBytes(new File(StandIn.DIR, "diagnostics.log").toPath())).contains("DEACTIVATE+SUBS"));
    }

    @Test
    public void purchaseWithBadSignatureIsNotAccepted() throws Exception {
        // No order id, as with a promo code: billing 7 then gives null, which the screen must bear.
        String json = "{\"productId\":\"" + InAppPurchaseV5.SKU_12MONTH_003
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        // handlePurchases is called directly with a purchase built from the JSON and a signature
        // that must fail the check, skipping the billing flow.
        screen.handlePurchases(Collections.singletonList(new Purchase(json, "c2lnbmF0dXJl")));
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        // The refused purchase must show the error toast and leave the product unsubscribed.
        assertFalse(screen.isSubscribed(InAppPurchaseV5.SKU_12MONTH_003));
        assertUnchanged();
    }

    private void assertUnchanged() {
        assertEquals(subdate, PrefsHelper.getStringPref(screen, "subdate"));
        assertEquals("YES", PrefsHelper.getStringPref(screen, "trial"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait is at most 400 rounds of 25 ms, about ten seconds. The main looper is idled
        // each round so posted callbacks run, and the final assert fails if the condition never
        // held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Locale.US keeps the digits plain, so the string matches the yyyy-MM-dd text the app
        // stores and compares.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
