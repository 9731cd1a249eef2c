package com.fenritra.gamingreminder.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.util.SharedPrefManager;

/**
 * Theme, region, starting page, date format, covers and the account panel. Changes are picked up
 * where the preferences are read, MainActivity.onResume among them.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPrefManager.read("app_theme_new", false))
            setTheme(R.style.AppDarkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // SharedPrefManager reads the file named after the package, so the settings are
            // written there instead of the default "<package>_preferences".
            getPreferenceManager().setSharedPreferencesName(getActivity().getPackageName());
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
