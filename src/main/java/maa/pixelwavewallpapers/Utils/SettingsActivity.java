/*
 * A preference screen built from an XML resource and stored in the private "preferences" file. Its
 * context is wrapped by ViewPump so Calligraphy fonts apply. On each creation, and again when an
 * OK result with request code 1 comes back, it writes the folder key as the pixelwave_wallpapers
 * folder under the external Pictures directory.
 */
package maa.pixelwavewallpapers.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.pixelwavewallpapers.R;

@SuppressLint("ExportedPreferenceActivity")
public class SettingsActivity extends PreferenceActivity {

    Context context;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 1 with RESULT_OK rewrites the folder; other codes and cancelled
            // results leave the stored value as it was.
            if (requestCode == 1) {

                SharedPreferences.Editor edit = getSharedPreferences("preferences", Context
                        .MODE_PRIVATE)
                        .edit();
                edit.putString(getResources().getString(R.string.preferences_folder_key),
                        Environment
                                .getExternalStorageDirectory() + "/" + Environment
                                .DIRECTORY_PICTURES + "/pixelwave_wallpapers");
                edit.apply();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Setting the name before loading the XML makes the screen read and write the same file
        // that the editor below writes.
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);
        final SharedPreferences.Editor edit = getSharedPreferences("preferences", Context
                .MODE_PRIVATE)
                .edit();
        // Any stored folder is overwritten on every creation, so the key always holds this fixed
        // path, for example <external storage>/Pictures/pixelwave_wallpapers.
        edit.putString(getResources().getString(R.string.preferences_folder_key), Environment
                .getExternalStorageDirectory() + "/" + Environment
                .DIRECTORY_PICTURES + "/pixelwave_wallpapers");
        edit.apply();
    }

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(ctx));
    }
}
