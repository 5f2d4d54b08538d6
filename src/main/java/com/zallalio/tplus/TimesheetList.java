/*
 * Activity that only shows the view_timesheet_list layout and adds no behaviour of its own.
 */
package com.zallalio.tplus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TimesheetList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_timesheet_list);
    }
}
