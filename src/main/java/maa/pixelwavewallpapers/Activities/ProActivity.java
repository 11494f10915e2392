/*
 * Shows the upgrade screen: onCreate sets the arcade font on the toolbar title, shakes the pro
 * button, and wires the back image to close the screen and the pro button to open the paid app's
 * store listing. It holds no state of its own.
 */
package maa.pixelwavewallpapers.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProActivity extends AppCompatActivity {

    /**
     * Sends an ACTION_VIEW intent for the store web address to whatever app handles it;
     * startActivity throws ActivityNotFoundException when no app does.
     */
    private void openPlayStore(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.wallpaperspro"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);

        TextView title = findViewById(R.id.toolbar_title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        title.setTypeface(typeface);

        ImageView backbutton = findViewById(R.id.back);

        // Handling On-Click events
        backbutton.setOnClickListener(this::closeScreen);

        // Attach a button click listener
        LiveButton proButton = findViewById(R.id.proVersionButton);
        // Attach a shake animation to the button
        YoYo.with(Techniques.Shake)
                .repeat(1)
                .playOn(proButton);
        proButton.setOnClickListener(this::openPlayStore);
    }

    /**
     * Bound to the back image; finishing returns to the screen that launched this one.
     */
    private void closeScreen(View view) {
        finish();
    }

    /**
     * Wrapping the base context with ViewPump lets its interceptors act on every view this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
