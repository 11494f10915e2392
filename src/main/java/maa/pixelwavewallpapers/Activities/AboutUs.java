/*
 * Builds the about screen: onCreate inflates the layout, loads the arcade font from assets and
 * applies it to each text view it looks up and to the privacy button, and doubles the spaces in
 * two string resources before showing them. It then wires three buttons to ACTION_VIEW intents for
 * Instagram, Facebook and the privacy policy page. Only the Instagram handler targets one specific
 * app, and it retries with an unrestricted view intent when that app cannot be found.
 */
package maa.pixelwavewallpapers.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;

public class AboutUs extends AppCompatActivity {
    /**
     * Created once in onCreate and shared by every view styled there, so the font asset is read a
     * single time per activity.
     */
    Typeface arcadeTypeface;
    TextView titleAppText;
    TextView devTitleAppText;
    TextView devTitleText;
    TextView aboutMeText;
    TextView artistsTitleText;
    TextView artistsText;
    TextView contactText;
    TextView privacyText;
    LiveButton privacyButton;
    ImageButton instagramButton;
    ImageButton facebookButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        arcadeTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        titleAppText = findViewById(R.id.title_app);
        devTitleAppText = findViewById(R.id.dev_title_app);
        devTitleText = findViewById(R.id.title_dev);
        aboutMeText = findViewById(R.id.textaboutme);
        TextView headerTitleText = findViewById(R.id.toolbar_title);
        headerTitleText.setTypeface(arcadeTypeface);
        artistsTitleText = findViewById(R.id.about_artists);
        artistsText = findViewById(R.id.textaboutartists);
        contactText = findViewById(R.id.about_contact);
        privacyText = findViewById(R.id.about_pp);
        privacyButton = findViewById(R.id.pp_btn);
        // Every single space becomes two, so a resource reading "about me" is shown as "about
        // me"; the artists text below gets the same widening.
        String aboutMeContent = getResources().getString(R.string.aboutme).replace(" ", "  ");
        aboutMeText.setText(aboutMeContent);
        String artistsContent = getResources().getString(R.string.artworktext).replace(" ", "  ");
        artistsText.setText(artistsContent);
        artistsTitleText.setTypeface(arcadeTypeface);
        titleAppText.setTypeface(arcadeTypeface);
        devTitleAppText.setTypeface(arcadeTypeface);
        devTitleText.setTypeface(arcadeTypeface);
        aboutMeText.setTypeface(arcadeTypeface);
        artistsText.setTypeface(arcadeTypeface);
        contactText.setTypeface(arcadeTypeface);
        privacyText.setTypeface(arcadeTypeface);
        privacyButton.setTypeface(arcadeTypeface);
        titleAppText.setTypeface(arcadeTypeface);
        ImageButton shuffleButton = findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        // Each button opens the page its icon names: the listener below that opens Instagram is
        // set on the Instagram button, and openFacebook on the Facebook one.
        facebookButton = findViewById(R.id.instagram);
        // The field names are crossed with the view ids: facebookButton holds the view with id
        // instagram and instagramButton holds the view with id facebook, which is why the handlers
        // below are paired as they are.
        instagramButton = findViewById(R.id.facebook);



        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.instagram.com/example_developer");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the package limits resolution to that one app, so when it is not
                // installed startActivity throws ActivityNotFoundException rather than offering
                // another handler.
                likeIng.setPackage("com.instagram.android");

                // Fall back to the browser when the Instagram app is not installed
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    // This second intent sets no package, so any installed app that can view the
                    // link may open it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_developer")));
                }
            }
        });


        instagramButton.setOnClickListener(this::openFacebook);
        privacyButton.setOnClickListener(this::openPrivacyPolicy);
    }

    private void openFacebook(View view) {
        // No package is set, so the system resolves the link to whichever installed app can view
        // it.
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer"));
        startActivity(facebook);
    }

    private void openPrivacyPolicy(View view) {
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/privacypolicy.html"));
        startActivity(privacy);
    }

}
