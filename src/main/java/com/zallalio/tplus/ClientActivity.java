/*
 * Edits one client record whose id comes in the launching intent, and lets the user save it,
 * delete it or leave. onCreate finds the form views, wires the back button and the action bar's
 * save and delete buttons, then loadClient fills the form through ClientDao. Saving runs
 * validateInputs, writes the record with updateClient and copies the new name, project and rates
 * onto that client's unsent, unpaid TimeEntry rows. A newrecord flag of 1 means ClientList has
 * already inserted the row as a placeholder, so leaving without saving offers to delete it. For an
 * existing client, leaving only shows a warning toast.
 */
package com.zallalio.tplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ReportUtils;
import app.client.SettingsRecord;
import app.client.TimeEntryRepository;

public class ClientActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_client);
        // The insets listener is set only on API 35 and above; below that, no listener is
        // installed.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activityClient), (v, insets) -> applyWindowInsets(v, insets));
        }

        if (PrefsHelper.getStringPref(this, "language").length() > 0) {
            ReportUtils.loadLocale(this);
        }
        Intent intent = getIntent();

        // Both extras default to 0 when absent, so a missing client_Id loads id 0 and a missing
        // flag counts as an existing record.
        clientId = intent.getIntExtra("client_Id", 0);
        newRecordFlag = intent.getIntExtra("newrecord", 0);
        backButton = findViewById(R.id.btnBackClient);
        linkedEntriesText = findViewById(R.id.txtLinkedEntries);
        Log.d("CLI", "m_isNewRecord=" + newRecordFlag);
        // A placeholder just inserted by ClientList has no linked entries, so the count is only
        // shown for existing clients.
        if (newRecordFlag == 0) {
            showLinkedEntryCount();
        }

        contentLayout = findViewById(R.id.contentLayout);
        titleText = findViewById(R.id.lblTitle);
        headerLayout = findViewById(R.id.tilHeader);
        nameLayout = findViewById(R.id.tilName);
        contactLayout = findViewById(R.id.tilContact);
        projectLayout = findViewById(R.id.tilProject);
        extraLayout = findViewById(R.id.tilExtra);
        rateLayout = findViewById(R.id.tilRate);

        activeCheckBox = findViewById(R.id.chkActive);
        defaultCheckBox = findViewById(R.id.chkDefault);
        nameField = findViewById(R.id.txtName);
        projectField = findViewById(R.id.txtProject);
        contactField = findViewById(R.id.txtContact);
        noteField = findViewById(R.id.txtNote);
        extraField = findViewById(R.id.txtExtra);
        hourlyRateField = findViewById(R.id.txtRate);
        travelRateField = findViewById(R.id.txtTravel);
        overtimeRateField = findViewById(R.id.txtOvertime);
        nameField.setBackgroundResource(R.drawable.outline_background);
        projectField.setBackgroundResource(R.drawable.outline_background);
        contactField.setBackgroundResource(R.drawable.outline_background);
        extraField.setBackgroundResource(R.drawable.outline_background);
        noteField.setBackgroundResource(R.drawable.outline_background);
        hourlyRateField.setBackgroundResource(R.drawable.outline_background);
        travelRateField.setBackgroundResource(R.drawable.outline_background);
        overtimeRateField.setBackgroundResource(R.drawable.outline_background);

        titleText.setText(PrefsHelper.getStringPref(activityContext, "client_label"));
        backButton.setBackgroundResource(R.drawable.round_button);

        contentLayout.setVisibility(View.GONE);

        // Both setup calls run after newRecordFlag is read, because setupActionBar needs it to
        // hide delete. They also run before loadClient, which writes into the views found above.
        setupBackButton();
        setupActionBar();

        loadClient();

        // Keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * These form views are looked up once in onCreate. loadClient writes them, and validateInputs
     * and saveClient read them back.
     */
    EditText nameField, contactField, projectField, noteField, hourlyRateField, travelRateField, overtimeRateField, extraField;
    CheckBox defaultCheckBox, activeCheckBox;
    ImageButton backButton;
    TextView titleText, linkedEntriesText;
    /**
     * clientId selects the row that every load, save and delete works on. newRecordFlag is 1 for a
     * row inserted by ClientList.createNewClient and 0 for a client tapped in the list.
     */
    int clientId, newRecordFlag;
    LinearLayout contentLayout;
    String logTag = "CLNT";
    TextInputLayout headerLayout, nameLayout, contactLayout, projectLayout, extraLayout, rateLayout;
    private Context activityContext;
    /**
     * Only name, project and the three rate fields must be non-empty; contact, note and extra may
     * stay blank. The messages build up into one toast. For example, with name and hourly rate
     * empty it shows "Please enter client name\nPlease enter hourly rate\n" and returns false.
     * Number format is not checked here; saveClient does the parsing.
     */
    private boolean validateInputs() {
        String error = "";
        boolean valid = true;
        String name = nameField.getText().toString();
        String project = projectField.getText().toString();
        String rate = hourlyRateField.getText().toString();
        String multi = overtimeRateField.getText().toString();
        String travel = travelRateField.getText().toString();

        if (name.length() == 0) {
            error = "Please enter client name\n";
            valid = false;
        }
        if (project.length() == 0) {
            error += "Please enter project\n";
            valid = false;
        }
        if (rate.length() == 0) {
            error += "Please enter hourly rate\n";
            valid = false;
        }
        if (multi.length() == 0) {
            error += "Please enter overtime multiplier\n";
            valid = false;
        }
        if (travel.length() == 0) {
            error += "Please enter travel rate\n";
            valid = false;
        }
        if (error.length() > 0) {
            new ReportUtils(this).showToast(this, error, 3, false);
        }
        return valid;
    }
    /**
     * Puts the actionbar_edit view into the action bar and wires its save and delete buttons. The
     * title comes from the client_label preference, the same text onCreate puts in titleText.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // Set the strTitle in the ActionBar
        String strTitle = PrefsHelper.getStringPref(activityContext, "client_label");
        actionBar.setTitle(strTitle);
        // Custom ActionBar view with the save and delete buttons
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionView = inflater.inflate(R.layout.actionbar_edit, null);

        ImageButton btnSaveChanges = actionView.findViewById(R.id.btnSave);
        ImageButton btnDelete = actionView.findViewById(R.id.btnDelete);
        actionBar.setCustomView(actionView); // Set the Button in the ActionBar
        actionBar.setDisplayShowCustomEnabled(true);
        btnSaveChanges.setBackgroundResource(R.drawable.round_button);

        btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a save that passed both validation and rate parsing closes the screen.
                // Otherwise saveClient's toast says why, and the form stays open.
                boolean saved = saveClient();
                if (saved) {
                    finish();
                }
            }
        });
        // Tints the button while pressed and clears the tint on release. Returning false passes
        // the event on, so the click listener still fires.
        btnSaveChanges.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        btnSaveChanges.setColorFilter(Color.argb(255, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnSaveChanges.clearColorFilter();
                        break;
                }
                return false;
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });
        // Same pressed tint as save, with alpha 155.
        btnDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        btnDelete.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnDelete.clearColorFilter();
                        break;
                }
                return false;
            }
        });
        // A placeholder is discarded through the back path instead, so it gets no delete button.
        if (newRecordFlag != 0) {
            btnDelete.setVisibility(View.GONE);
        }
    }
    /**
     * Counts linked entries through the app.settings repository, shows the count in
     * linkedEntriesText and returns it. This way showDeleteConfirmation gets a fresh figure and
     * the label is refreshed at the same time.
     */
    private int showLinkedEntryCount() {
        app.settings.TimeEntryRepository timesheetRepository = new app.settings.TimeEntryRepository(activityContext);
        int entryCount = timesheetRepository.countEntriesForClient(clientId);
        String timesheetCountStr = "Linked Timesheet Entries : " + entryCount + " ";
        linkedEntriesText.setText(timesheetCountStr);
        return entryCount;
    }
    /**
     * The message depends on the count. With linked entries it states the count and the names from
     * getClientNames; with none it only asks to proceed. Nothing is deleted until the positive
     * button is pressed.
     */
    private void showDeleteConfirmation() {
        int numberOfRecords;
        numberOfRecords = showLinkedEntryCount();
        final String strMessage, strTitle;
        strTitle = getString(R.string.delete) + " " + getString(R.string.client) + " ";
        if (numberOfRecords > 0) {
            app.settings.TimeEntryRepository timesheetRepository = new app.settings.TimeEntryRepository(activityContext);
            strMessage = "Note: Deleting this client will also delete "
                    +"\n("
                    +numberOfRecords
                    +") attached timesheet entries under this or any "
                    +"previous name."
                    +"\n"+timesheetRepository.getClientNames(clientId)+"\n"
                    +"Proceed? ";
        } else {
            strMessage = "Proceed ? ";
        }
        new AlertDialog.Builder(activityContext, android.R.style.Theme_DeviceDefault_Dialog)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Removes this client's rows from TimeEntry through the app.client repository,
                    // and from tblSplitShift and tblTimeEntry through the app.settings one. It
                    // then deletes the client row, shows a toast and closes with the reverse
                    // slide.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TimeEntryRepository timeEntryRepository = new TimeEntryRepository(activityContext);
                        timeEntryRepository.executeSql("DELETE FROM TimeEntry WHERE idxClient = " + clientId);

                        app.settings.TimeEntryRepository timeRepo = new app.settings.TimeEntryRepository(activityContext);
                        String strSql = "DELETE FROM tblSplitShift WHERE IdxClient = " + clientId;
                        timeRepo.execSql(strSql);
                        strSql = "DELETE FROM tblTimeEntry WHERE ClientID = " + clientId;
                        timeRepo.execSql(strSql);

                        ClientDao clientDao = new ClientDao(activityContext);
                        clientDao.deleteClient(clientId);

                        ReportUtils r = new ReportUtils(activityContext);
                        r.showToast(activityContext, getString(R.string.recordDeleted), 2, false);

                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * The on-screen back button uses the same confirmLeave decision as the back key and the home
     * item. It plays the reverse slide only when leaving is allowed.
     */
    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean res = confirmLeave();
                if (res) {
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setColorFilter(Color.argb(150, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.clearColorFilter();
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Tells the caller whether it may finish now. For a placeholder (flag 1) it opens the discard
     * dialog and returns false, because that dialog closes the screen itself. For an existing
     * client it shows a warning toast and returns true, so unsaved edits are dropped.
     */
    private boolean confirmLeave() {
        boolean canLeave;
        if (newRecordFlag == 1) {
            showDiscardDialog();
            canLeave = false;
        } else {
            ReportUtils r = new ReportUtils(activityContext);
            r.showToast(activityContext, " ⚠️ Any changes not saved", 2, false);
            canLeave = true;
        }
        return canLeave;
    }
    /**
     * Yes deletes the placeholder row that ClientList inserted, so an abandoned new client is
     * removed again, then closes the screen. Cancel keeps the form open. The return value is
     * always false.
     */
    private boolean showDiscardDialog() {
        String strTitle = "", strMessage = "Entry not saved...Close without saving?";
        new AlertDialog.Builder(activityContext, android.R.style.Theme_DeviceDefault_Dialog)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ClientDao clientDao = new ClientDao(activityContext);
                        clientDao.deleteClient(clientId);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        return false;
    }
    /**
     * Pads the root view by the combined system-bar and display-cutout insets. It returns CONSUMED
     * so child views are not given the same insets again.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets pad = insets.getInsets(WindowInsetsCompat.Type.systemBars()|WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
        v.setPadding(pad.left, pad.top, pad.right, pad.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
    /**
     * Copies the record for clientId into the form: contactField gets managerName, noteField gets
     * emailAddress and extraField gets phone. Rates go through String.valueOf, so the ClientList
     * defaults 10, 1.5 and 0.5 appear as "10.0", "1.5" and "0.5". A checkbox is ticked only when
     * its flag is exactly 1.
     */
    private void loadClient() {
        ClientDao clientDao = new ClientDao(this);
        SettingsRecord client = clientDao.getClient(clientId);
        String clientName = client.clientName;
        String clientProject = client.project;
        nameField.setText(clientName);
        projectField.setText(clientProject);
        contactField.setText(client.managerName);
        noteField.setText(client.emailAddress);
        extraField.setText(client.phone);
        hourlyRateField.setText(String.valueOf(client.hourlyRate));
        overtimeRateField.setText(String.valueOf(client.otRate));
        final double travelRte = client.travelRate;
        travelRateField.setText(String.valueOf(travelRte));
        if (client.defaultClient == 1) {
            defaultCheckBox.setChecked(true);
        } else {
            defaultCheckBox.setChecked(false);
        }
        int isActive = client.active;
        if (isActive == 1) {
            activeCheckBox.setChecked(true);
        } else {
            activeCheckBox.setChecked(false);
        }
        // The rate hint and both checkbox labels get a marker character in front of their
        // localized text.
        String strHint = "\u24e7" + getString(R.string.rate);
        rateLayout.setHint(strHint);

        strHint = "^" + getString(R.string.defaultStr);
        defaultCheckBox.setText(strHint);

        strHint = "*" + getString(R.string.enableStr);
        activeCheckBox.setText(strHint);
        Log.d("LOAD", "client.Active =~" + isActive + "~");
        Log.d("LOAD", "client.Default=~" + client.defaultClient + "~");
    }
    /**
     * Returns true only when validation and rate parsing both pass; only then is the record
     * written. Commas are accepted as decimal separators: "12,5" becomes "12.5" and parses to
     * 12.5. Text that still fails parsing shows a toast and returns false before anything is
     * written.
     */
    private boolean saveClient() {
        // These initial values of 1 are never stored, because every path that writes the record
        // has parsed all three rates first.
        double hourlyRate = 1, overtimeRate = 1, travelRate = 1;
        String hourlyRateText = "";
        final boolean isValid;
        String strName, strProject, strContact, strNote;
        isValid = validateInputs();
        if (isValid) {
            ClientDao clientDao = new ClientDao(this);
            SettingsRecord client = new SettingsRecord();
            client.clientId = clientId;
            strName = nameField.getText().toString();
            strProject = projectField.getText().toString();
            strContact = contactField.getText().toString();
            hourlyRateText = hourlyRateField.getText().toString();
            String overtimeRateText = overtimeRateField.getText().toString();
            String travelRateText = travelRateField.getText().toString();
            try {
                hourlyRateText = hourlyRateText.replace(',', '.');
                overtimeRateText = overtimeRateText.replace(',', '.'); // Replace decimal comma with a dot
                travelRateText = travelRateText.replace(',', '.'); // Replace decimal comma with a dot

                hourlyRate = Double.parseDouble(hourlyRateText);
                overtimeRate = Double.parseDouble(overtimeRateText);
                travelRate = Double.parseDouble(travelRateText);
            } catch (Exception exc) {
                // rates that could not be parsed are rejected and nothing is saved
                new ReportUtils(this).showToast(this, "Please enter valid rates\n", 3, false);
                return false;
            }

            // Name and project are later placed inside single-quoted SQL literals, so apostrophes
            // become backticks; for example, "A's Site" is saved as "A`s Site". Contact gets the
            // same replacement.
            strName = strName.replace('\'', '`');
            strProject = strProject.replace('\'', '`');
            strContact = strContact.replace('\'', '`');

            // Tildes in name and project become hyphens, so "North~East" is stored as
            // "North-East". Contact keeps its tildes.
            final String clientNameVal = strName.replace('~', '-');
            final String projectNameVal = strProject.replace('~', '-');

            client.clientName =clientNameVal;
            client.project = projectNameVal;

            client.managerName = strContact;
            strNote = noteField.getText().toString();
            client.emailAddress = strNote;
            strNote = extraField.getText().toString();
            client.phone = strNote;
            client.hourlyRate = hourlyRate;
            client.otRate = overtimeRate;
            client.travelRate = travelRate;
            if (defaultCheckBox.isChecked()) {
                client.defaultClient = 1;
            } else {
                client.defaultClient = 0;
            }
            if (activeCheckBox.isChecked()) {
                client.active = 1;
            } else {
                client.active = 0;
            }

            // A default client is forced to be active. The DefaultClient mark is cleared on every
            // other tblClient row before this record is written with its own flag set to 1.
            if (defaultCheckBox.isChecked()) {
                client.active = 1; //cannot have an inactive default client
                TimeEntryRepository timeEntryRepository = new TimeEntryRepository(activityContext);
                String sql = "Update tblClient SET DefaultClient=0 WHERE (idxClient <> "+clientId+")";
                timeEntryRepository.executeSql(sql);
            }

            ReportUtils r = new ReportUtils(this);
            clientDao.updateClient(client);
            // A new record gets a short confirmation. An edited one is told that only unsent,
            // unpaid entries take the changes.
            if (newRecordFlag == 1) {
                r.showToast(this, "✅", 3, false);
            } else {
                r.showToast(this, String.format("Changes to this client will only be reflected on unsent & unpaid entries."), 2, false);
            }
            // Writes the saved name, project and rates onto this client's TimeEntry rows where
            // paid and sent are both 0. Sent or paid rows keep their previous values.
            TimeEntryRepository timeEntryRepository = new TimeEntryRepository(this);
            final String sql = "UPDATE TimeEntry SET ClientName='"+clientNameVal
                    +"',Project='"+projectNameVal
                    +"',HourlyRate="+hourlyRate
                    +",OTRate="+overtimeRate
                    +",TravelRate="+travelRate
                    +" WHERE (paid=0 AND sent=0 AND idxClient="+clientId+")";
            timeEntryRepository.executeSql(sql);
        }
        return isValid;
    }
    /**
     * The home item goes through the same confirmLeave check and is always reported as handled;
     * any other item falls through to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Log.d(logTag, " BACK FROM SOFT ARROW");
            res = confirmLeave();
            if (res) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The result is set to cancelled first. The default back handling runs only when confirmLeave
     * allows it; for a placeholder, the discard dialog takes over instead.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        boolean confirmLeaveScreen = confirmLeave();
        Log.d(logTag, "BACK PRESSED");
        if (confirmLeaveScreen) {
            super.onBackPressed();
        }
    }


}
