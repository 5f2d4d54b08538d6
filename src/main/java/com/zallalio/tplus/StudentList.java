/*
 * Activity that shows the view_student_list layout and reports a view action to the App Indexing
 * API while visible. Its lifecycle hooks need the API client, so both onStart and onStop return at
 * the null check while that client is unset.
 */
package com.zallalio.tplus;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class StudentList extends AppCompatActivity {

    /**
     * Private and never assigned in this class, so it stays null and both lifecycle hooks return
     * early.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("TEST","onCreate Student List");
        setContentView(R.layout.view_student_list);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("TEST","onCreateOptionsMenu(Menu menu)");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // the client is never created here, so skip indexing when it is missing
        if (client == null) {
            return;
        }
        // The client is connected before the view action is started, and it is disconnected only
        // in onStop, after end.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StudentList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.zallalio.sqlitedb/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (client == null) {
            return;
        }

        // Builds the same action as onStart so that end closes the view started there; end runs
        // before disconnect.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StudentList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.zallalio.sqlitedb/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
