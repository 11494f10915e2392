/*
 * Shows the user's favorites in three tabs (wallpapers, GIFs, live), each backed by a fragment
 * placed in the single frame container, with an ad banner handled by InterstitialAdManager.
 * onCreate applies the font, starts the banner, shows the wallpapers fragment by default and wires
 * the tab buttons. Each tab handler marks its own button with the "clicked" color, resets the
 * other two to "click" and swaps in a new fragment. The banner is destroyed on back press and in
 * onDestroy, and pause and resume are forwarded to the helper.
 */
package maa.pixelwavewallpapers.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.wallpaper.InterstitialAdManager;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.wallpaper.ui.FavGifsFragment;
import app.wallpaper.ui.FavLiveFragment;
import app.wallpaper.ui.FavWallpapersFragment;

import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;

public class FavoriteActivity extends AppCompatActivity {
    Typeface typeface;
    LiveButton wallpapersButton, gifsButton, liveButton;
    ImageView backButton;
    private InterstitialAdManager bannerAdHelper;
    private boolean shouldReloadBanner = false;
    private boolean bannerLoaded = false;
    private boolean bannerInProgress = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here, before any view is inflated, routes this activity's
        // inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        wallpapersButton = findViewById(R.id.wallpapers);
        gifsButton = findViewById(R.id.gifs);
        liveButton = findViewById(R.id.live);

        // One Typeface is loaded from assets and shared by the title and all three buttons;
        // createFromAsset throws if the asset cannot be found.
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackButtonClick);
        TextView dev = findViewById(R.id.dev);
        dev.setTypeface(typeface);

        // Initialize banner ad helper and load banner
        bannerAdHelper = new InterstitialAdManager(this);
        // Must come after setContentView and after the helper is created, because loadBanner looks
        // up the banner views by id and passes them to the helper.
        loadBanner();

        wallpapersButton.setTypeface(typeface);
        gifsButton.setTypeface(typeface);
        liveButton.setTypeface(typeface);
        // Only the default tab is highlighted here; the other two buttons keep the color from the
        // layout until a tab is tapped.
        wallpapersButton.setBackgroundColor(getResources().getColor(R.color.clicked));// default fragment

        FavWallpapersFragment fragWallpapers = new FavWallpapersFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit);
        // Runs on every onCreate, including recreation, so the frame always starts on a fresh
        // wallpapers fragment; commit is scheduled rather than immediate.
        fragmentManager.replace(R.id.frame, fragWallpapers, "FragmentWallpapers");
        fragmentManager.commit();

        // All three handlers follow the same pattern, so a new tab needs its own handler that
        // resets every other button's color.
        wallpapersButton.setOnClickListener(this::showWallpapersTab);
        gifsButton.setOnClickListener(this::showGifsTab);
        liveButton.setOnClickListener(this::showLiveTab);
    }

    /**
     * Tapping the tab that is already active still replaces it with a new instance, which reloads
     * its content.
     */
    private void showWallpapersTab(View view) {
        wallpapersButton.setBackgroundColor(getResources().getColor(R.color.clicked));

        FavWallpapersFragment fragWallpapers = new FavWallpapersFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit);
        fragmentManager.replace(R.id.frame, fragWallpapers, "FragmentWallpapers");
        // The transaction is not added to the back stack, so pressing back leaves the activity
        // instead of returning to the previous tab.
        fragmentManager.commit();
        gifsButton.setBackgroundColor(getResources().getColor(R.color.click));
        liveButton.setBackgroundColor(getResources().getColor(R.color.click));
    }

    private void showGifsTab(View view) {
        gifsButton.setBackgroundColor(getResources().getColor(R.color.clicked));
        FavGifsFragment fragGifs = new FavGifsFragment();

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit);
        fragmentManager.replace(R.id.frame, fragGifs, "FragmentGif");
        fragmentManager.commit();
        wallpapersButton.setBackgroundColor(getResources().getColor(R.color.click));
        liveButton.setBackgroundColor(getResources().getColor(R.color.click));
    }

    private void showLiveTab(View view) {
        liveButton.setBackgroundColor(getResources().getColor(R.color.clicked));

        FavLiveFragment fraglive = new FavLiveFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit);
        fragmentManager.replace(R.id.frame, fraglive, "Fragmentlive");
        fragmentManager.commit();
        wallpapersButton.setBackgroundColor(getResources().getColor(R.color.click));
        gifsButton.setBackgroundColor(getResources().getColor(R.color.click));
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Gives the helper the container and placeholder views and records the helper's loading state
     * in bannerLoaded, which onResume and onPause check.
     */
    private void loadBanner() {
        TextView bannerPlaceHolder = findViewById(R.id.bannerPlaceHolder);
        FrameLayout bannerContainer = findViewById(R.id.bannerContainer);
        bannerAdHelper.setBannerViews(bannerContainer, bannerPlaceHolder);
        bannerLoaded = bannerAdHelper.isBannerLoading();
        bannerInProgress = false; // Reset progress flag when banner load is initiated
    }

    @Override
    public void onBackPressed() {
        // The helper is assigned in onCreate, so the check only matters if back is pressed before
        // that point.
        if (bannerAdHelper != null) {
            bannerAdHelper.destroyBanner();
        }
        // The banner is destroyed before the framework finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload banner if it was cleared while paused and not currently loading
        if (shouldReloadBanner && !bannerLoaded && !bannerInProgress) {
            loadBanner();
        }
        if (bannerAdHelper != null) {
            // Forwarded after super.onResume, so the helper resumes once the activity is in the
            // foreground.
            bannerAdHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Clear the banner only when a reload is wanted and no load is pending
        if (shouldReloadBanner && !bannerLoaded && !bannerInProgress) {
            bannerAdHelper.destroyBanner();
        }
        super.onPause();
        if (bannerAdHelper != null) {
            // Forwarded after super.onPause, once any banner teardown above has run.
            bannerAdHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAdHelper != null) {
            // The banner is released before super.onDestroy while the activity's views still
            // exist.
            bannerAdHelper.destroyBanner();
        }
        super.onDestroy();
    }
}
