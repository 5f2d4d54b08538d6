package com.zallalio.tplus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.client.BackupRestoreFragment;
import app.client.LeaveSettingsFragment;
import app.client.LogoSettingsFragment;
import app.client.OvertimeSettingsFragment;
import app.client.TimeEntrySettingsFragment;
import app.client.TroubleshootFragment;

/**
 * Hosts the six settings pages as tabs. The pager uses the user-visible-hint behaviour, so a page
 * that leaves the screen is told through setUserVisibleHint (the overtime page saves then).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle(R.string.title_activity_settings);
        getSupportActionBar().setSubtitle(R.string.subtitle_activity_settings);

        ViewPager viewPager = findViewById(R.id.settingsPager);
        viewPager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.settingsTabs);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * Results of a page's own startActivityForResult reach that page through super. Any other
     * result with a plain request code goes to every page; each page acts only on its own codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < 0x10000) {
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Pages ask for permissions through the activity (ActivityCompat.requestPermissions), so the
     * answer is passed on to the pages; each page acts only on its own codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    class SettingsPagerAdapter extends FragmentPagerAdapter {

        SettingsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.settings_tab_titles)[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new LogoSettingsFragment();
                case 1: return new TimeEntrySettingsFragment();
                case 2: return new LeaveSettingsFragment();
                case 3: return new BackupRestoreFragment();
                case 4: return new OvertimeSettingsFragment();
                default: return new TroubleshootFragment();
            }
        }
    }
}
