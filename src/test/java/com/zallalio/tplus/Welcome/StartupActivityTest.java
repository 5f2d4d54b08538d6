/*
 * Robolectric tests of the first-run setup screen. fillAndSave fills its text fields, picks the
 * 12-hour radio button and presses save. The tests then read the client table through ClientDao
 * and the preferences through PrefsHelper.
 */
package com.zallalio.tplus.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.zallalio.tplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.client.ClientDao;
import app.client.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private StartupActivity fillAndSave(String name, String client, String address, String rate, String symbol) {
        StartupActivity screen = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText0)).setText(name);
        ((EditText) screen.findViewById(R.id.editText1)).setText(client);
        ((EditText) screen.findViewById(R.id.editText2)).setText(address);
        ((EditText) screen.findViewById(R.id.editText3)).setText(rate);
        ((EditText) screen.findViewById(R.id.editText10)).setText(symbol);
        ((RadioButton) screen.findViewById(R.id.radio_12h)).performClick();
        // The save button sits in the action bar's custom view, not in the activity layout.
        screen.getActionBar().getCustomView().findViewById(R.id.imageButton5).performClick();
        return screen;
    }

    @Test
    public void setupSavesTheFirstClientAndThePreferences() {
        // The inputs test conversions: an apostrophe in the client name and a comma as the decimal
        // mark in the rate.
        StartupActivity screen = fillAndSave("Ann", "North's", "1 High St", "25,5", "£");

        assertTrue(screen.isFinishing());
        String[][] rows = new ClientDao(screen).getClientList("£", "km");
        assertEquals(1, rows.length);
        // The apostrophe is stored as a backtick.
        assertEquals("North`s", rows[0][1]);
        assertEquals("1 High St", rows[0][2]);
        // "25,5" is read as 25.5 and shown with the saved symbol and "/ hr".
        assertEquals("£25.5 / hr", rows[0][3]);
        assertEquals("1", rows[0][5]);
        assertEquals("Ann", PrefsHelper.getStringPref(screen, "yourname"));
        assertEquals("£", PrefsHelper.getStringPref(screen, "symbol"));
        // Choosing radio_12h stores the PDF time format as "12".
        assertEquals("12", PrefsHelper.getStringPref(screen, "pdftimeformat"));
    }

    @Test
    public void anEmptyAddressIsRefused() {
        StartupActivity screen = fillAndSave("Ann", "North", "", "25", "£");

        // An empty address keeps the screen open and saves neither the client nor the name, which
        // reads back as "".
        assertFalse(screen.isFinishing());
        assertEquals(0, new ClientDao(screen).countClients(false));
        assertEquals("", PrefsHelper.getStringPref(screen, "yourname"));
    }
}
