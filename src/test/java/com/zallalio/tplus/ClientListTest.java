/*
 * One test takes a client through add, edit, a refused edit and delete, using the real list and
 * editor screens. The list controller is kept in a field so pause().resume() can make the list
 * show fresh data after each editor closes. open() builds the editor from the intent the list
 * started. save() types a name, presses save, asserts the editor closed and refreshes the list.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.client.TimesheetDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

    private ActivityController<ClientList> list;

    /**
     * A null adapter is the list's state when no clients exist, as the first and last asserts
     * show.
     */
    private ListView rows() {
        return list.get().findViewById(R.id.lvClientlist);
    }

    private String nameInRow(int position) {
        ListView view = rows();
        // Passing a null convertView makes the adapter build a fresh row view, which is read for
        // the shown name.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.lblClientName))
                .getText().toString();
    }

    private ClientActivity open(Intent intent) {
        return Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
    }

    private void save(ClientActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.txtName)).setText(name);
        editor.getActionBar().getCustomView().findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        // The test relies on the list rereading its data when resumed, so edits show without
        // recreating the activity.
        list.pause().resume();
    }

    @Test
    public void aClientAddedEditedAndDeletedShowsSoInTheList() {
        list = Robolectric.buildActivity(ClientList.class).setup();
        assertNull(rows().getAdapter());

        list.get().getActionBar().getCustomView().findViewById(R.id.btnClientList).performClick();
        Intent added = shadowOf(list.get()).getNextStartedActivity();
        // The new client's id is taken from the add intent before anything is saved. It is later
        // used to find the client's weeks.
        int clientId = added.getIntExtra("client_Id", 0);
        ClientActivity editor = open(added);
        ((EditText) editor.findViewById(R.id.txtProject)).setText("Bridge");
        save(editor, "North");
        assertEquals(1, rows().getCount());
        assertEquals("North", nameInRow(0));

        // An unpaid, unsent week of this client takes the edited name.
        SQLiteDatabase db = new TimesheetDbHelper(list.get()).getWritableDatabase();
        // The week row is inserted with only idxClient and ClientName, and every other column
        // keeps its default.
        ContentValues week = new ContentValues();
        week.put("idxClient", clientId);
        week.put("ClientName", "North");
        db.insert("TimeEntry", null, week);
        db.close();

        shadowOf(rows()).performItemClick(0);
        editor = open(shadowOf(list.get()).getNextStartedActivity());
        assertEquals("North", ((EditText) editor.findViewById(R.id.txtName)).getText().toString());
        save(editor, "South");
        assertEquals("South", nameInRow(0));
        app.settings.TimeEntryRepository weeks = new app.settings.TimeEntryRepository(list.get());
        // The names come back as text with a newline before each name, so one matching week gives
        // "\nSouth".
        assertEquals("\nSouth", weeks.getClientNames(clientId));

        // A rate that is no number is refused rather than saved as 1.
        shadowOf(rows()).performItemClick(0);
        editor = open(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.txtRate)).setText("12..5");
        editor.getActionBar().getCustomView().findViewById(R.id.btnSave).performClick();
        assertFalse(editor.isFinishing());

        shadowOf(rows()).performItemClick(0);
        editor = open(shadowOf(list.get()).getNextStartedActivity());
        editor.getActionBar().getCustomView().findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's confirm button before the
        // editor's finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        list.pause().resume();
        assertNull(rows().getAdapter());
        // Deleting the client must also remove its week rows.
        assertEquals(0, weeks.countEntriesForClient(clientId));
    }
}
