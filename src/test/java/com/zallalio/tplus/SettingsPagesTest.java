/*
 * Robolectric tests that open SettingsActivity on a chosen ViewPager page and check how
 * preferences move between the page and storage. They check preferences seeded through PrefsHelper
 * appearing in the fields, and edits stored on pause, on focus loss or at once on a radio change.
 * open() writes the preference set before building the activity and then switches the pager. The
 * logo tests feed picker and camera results back through the shadow activity and read the file
 * from the ReportUtils app directory. The layout test walks the view tree of a page and checks
 * each control against the decor width.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.TimeEntryRepository;

/** Settings screen, pages 1 to 3 (and the layout of page 5), as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Same application context that open() and the activity use, so the preferences written here
     * are the ones the screen reads and writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The settings screen on a page, with the preferences MainActivity writes at first start. */
    static ActivityController<SettingsActivity> open(int page) {
        // Every preference is written before setup(), so the activity reads these values while it
        // is being created, not after.
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsHelper.putStringPref(ctx, "timeinterval", "5");
        PrefsHelper.putStringPref(ctx, "lastday", "1");
        PrefsHelper.putStringPref(ctx, "timetotalformat", "0");
        PrefsHelper.putStringPref(ctx, "clockstyle", "1");
        PrefsHelper.putStringPref(ctx, "overtimemethod", "2");
        PrefsHelper.putStringPref(ctx, "weeklyothours", "40");
        // setup() runs the activity through create, start and resume before the page is changed.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.settingsPager)).setCurrentItem(page, false);
        // Runs what the page switch posted to the main looper, so the target page's views are in
        // place before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Moves focus into the field and out again, then calls its focus listener directly with false,
     * so the save-on-leave code runs whether or not clearFocus delivered the change. The field
     * must have a focus listener set, or the last call throws.
     */
    private static void leave(EditText field) {
        field.requestFocus();
        field.clearFocus();
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void page1ShowsStoredLabelsAndSavesEditsOnPause() {
        // Stored before open(), so the first page must show these values when it is built.
        PrefsHelper.putStringPref(ctx, "heading", "Acme Ltd");
        PrefsHelper.putStringPref(ctx, "units", ctx.getString(R.string.unit_imperial));
        PrefsHelper.putBooleanPref(ctx, "hidesignaturesection", true);
        ActivityController<SettingsActivity> c = open(0);
        Activity a = c.get();
        assertEquals("Acme Ltd", ((EditText) a.findViewById(R.id.heading)).getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.radioImperial)).isChecked());
        assertTrue(((Switch) a.findViewById(R.id.switchHideSignatureSection)).isChecked());

        ((EditText) a.findViewById(R.id.heading)).setText("Beta Co");
        ((RadioButton) a.findViewById(R.id.radioMetric)).setChecked(true);
        // Pausing is what writes the edited heading and the newly checked unit back to
        // preferences.
        c.pause();
        assertEquals("Beta Co", PrefsHelper.getStringPref(ctx, "heading"));
        assertEquals(ctx.getString(R.string.unit_metric), PrefsHelper.getStringPref(ctx, "units"));
    }

    @Test
    public void page1StoresAPdfPasswordShorterThanFiveAsEmpty() {
        // "abcd" has four characters, one short of five, so the stored password is expected to be
        // empty.
        ActivityController<SettingsActivity> c = open(0);
        ((EditText) c.get().findViewById(R.id.pdfpassword)).setText("abcd");
        c.pause();
        assertEquals("", PrefsHelper.getStringPref(ctx, "pdfpassword"));
    }

    @Test
    public void page2ShowsStoredTimesAndSavesTheChosenInterval() {
        PrefsHelper.putStringPref(ctx, "starttime", "07:30");
        Activity a = open(1).get();
        assertEquals("07:30", ((EditText) a.findViewById(R.id.startTimeField)).getText().toString());
        // open() stored interval "5" and last day "1", which is why these two buttons start out
        // checked.
        assertTrue(((RadioButton) a.findViewById(R.id.interval5Button)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.weekStart1)).isChecked());

        ((RadioButton) a.findViewById(R.id.interval15Button)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.weekStart3)).setChecked(true);
        // No pause happens here, so checking a radio button must store its value at once: the
        // 15-minute button gives "15" and the third week-start button gives "3".
        assertEquals("15", PrefsHelper.getStringPref(ctx, "timeinterval"));
        assertEquals("3", PrefsHelper.getStringPref(ctx, "lastday"));
    }

    @Test
    public void page2TimeFieldWithAnUnreadableTimeStillOpensThePicker() {
        // "9" is not in hours:minutes form, yet tapping the field must still open a
        // TimePickerDialog.
        PrefsHelper.putStringPref(ctx, "starttime", "9");
        open(1).get().findViewById(R.id.startTimeField).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    @Test
    public void page3KeepsAnAllocationStoredWithADecimalPoint() {
        PrefsHelper.putStringPref(ctx, "annualleaveallocation", "20.0");
        Activity a = open(2).get();
        assertEquals("20.0", ((EditText) a.findViewById(R.id.annualleaveallocation)).getText().toString());
        // Leaving the tax field triggers the page-3 save, which must store the allocation text
        // "20.0" unchanged.
        leave((EditText) a.findViewById(R.id.taxpct1));
        assertEquals("20.0", PrefsHelper.getStringPref(ctx, "annualleaveallocation"));
    }

    @Test
    public void page3ShowsLeaveBalanceAndSavesTaxAndEmptyAllocationAsZero() {
        PrefsHelper.putStringPref(ctx, "annualleaveallocation", "20");
        PrefsHelper.putStringPref(ctx, "allocationstartdate", "2024-01-01");
        PrefsHelper.putStringPref(ctx, "taxlabel1", "GST");
        TimeEntryRepository repo = new TimeEntryRepository(ctx);
        // Makes sure the table exists before the week is inserted.
        repo.checkDataStructure();
        ProductRecord week = new ProductRecord();
        week.weekStarting = "2024-02-05";
        // Two days of work type 2 in one week after the allocation start date give an accrued
        // value of 2, so the balance shows 20 - 2 = 18.
        week.d1WorkType = 2;
        week.d2WorkType = 2;
        repo.insertTimeEntry(week, false);

        Activity a = open(2).get();
        assertEquals("GST", ((EditText) a.findViewById(R.id.taxlabel1)).getText().toString());
        assertEquals("2", ((EditText) a.findViewById(R.id.annualleaveaccrued)).getText().toString());
        assertEquals("18", ((EditText) a.findViewById(R.id.annualleavebalance)).getText().toString());

        ((EditText) a.findViewById(R.id.taxpct1)).setText("12.5");
        ((EditText) a.findViewById(R.id.annualleaveallocation)).setText("");
        // The emptied allocation is stored as "0" and the balance is recalculated as 0 - 2 = -2.
        leave((EditText) a.findViewById(R.id.taxpct1));
        assertEquals("12.5", PrefsHelper.getStringPref(ctx, "taxpct1"));
        assertEquals("0", PrefsHelper.getStringPref(ctx, "annualleaveallocation"));
        assertEquals("-2", ((EditText) a.findViewById(R.id.annualleavebalance)).getText().toString());
    }

    @Test
    public void logoPickedThroughThePhotoPickerIsStoredInTheAppDirectory() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4x3 PNG in memory; comparing bytes later shows the picked stream was copied as
        // is, even though the target is named logo.jpg.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        Uri picked = Uri.parse("content://picker.test/logo.jpg");
        Activity a = open(0).get();
        // Makes the content resolver return these bytes when the activity opens the picked Uri.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));

        a.findViewById(R.id.cameraButton).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the chooser starts the photo picker; the second starts the camera.
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Delivers the picked Uri as the result of the exact request the activity started.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Lets any work the result handler posted finish before the file is read.
        shadowOf(Looper.getMainLooper()).idle();

        File logo = new File(new ReportUtils(ctx).getAppDir(ctx), "logo.jpg");
        assertArrayEquals(bytes, Files.readAllBytes(logo.toPath()));
    }

    @Test
    public void cameraPhotoAndDefaultLogoAreStoredWhereTheReportsReadTheLogo() {
        File logo = new File(new ReportUtils(ctx).getAppDir(ctx), "logo.jpg");
        Activity a = open(0).get();
        a.findViewById(R.id.cameraButton).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result carries its photo as a Bitmap under the "data" extra.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.length() > 0);

        // Deletes the stored logo so that only the reset button can have written the file checked
        // next.
        logo.delete();
        a.findViewById(R.id.resetLogoButton).performClick();
        assertTrue(logo.length() > 0);
    }

    /** Each shown control of the view lies within the screen's width. */
    private static void assertFits(View view, int screenWidth) {
        // Returns before recursing, so nothing inside a hidden or gone view is checked.
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Only TextView-based controls with an id are measured; the id's entry name becomes the
        // failure message. A width of 10 or less fails as a collapsed control.
        if (view instanceof android.widget.TextView && view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId());
            assertTrue(name, view.getWidth() > 10 && at[0] >= 0 && at[0] + view.getWidth() <= screenWidth);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertFits(((ViewGroup) view).getChildAt(i), screenWidth);
        }
    }

    @Test
    public void timeEntryAndOvertimePagesShowEveryControlOnAPhoneWidthScreen() {
        Activity a = open(1).get();
        // The decor view's width serves as the screen width for both pages.
        int width = a.getWindow().getDecorView().getWidth();
        assertFits((View) a.findViewById(R.id.settingsTwoTitle).getParent(), width);

        // Index 4 is the fifth page. Tapping the daily radio must show the day row before its
        // parent is checked.
        a = open(4).get();
        a.findViewById(R.id.dayOtRadio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dayOtRow).getVisibility());
        assertFits((View) a.findViewById(R.id.methodIcon).getParent(), width);
    }
}
