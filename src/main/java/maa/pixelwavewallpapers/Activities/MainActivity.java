/*
 * Runs the app's main screen around a navigation drawer: onCreate builds the toolbar, drawer and
 * ad banner, shows the recent-wallpapers list, and may schedule a rate prompt and show a
 * data-consent dialog before it requests consent info. Each drawer tap either swaps a new fragment
 * into the central frame and updates the toolbar icon and title, or starts another activity or an
 * external intent; two entries first need the write-storage permission. Consent runs on two paths:
 * a custom dialog whose agree button calls ConsentManager, and the messaging platform's form,
 * which is reloaded after each dismissal while consent stays required. The favoriteOpened and
 * banner flags are shared by onPause and onResume, which tear the banner down and rebuild it.
 */
package maa.pixelwavewallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;


import ads.ConsentManager;
import app.wallpaper.InterstitialAdManager;

import fragments.AnimeFragment;
import app.wallpaper.ui.ArtistsFragment;
import app.wallpaper.ui.GifListFragment;
import app.wallpaper.ui.LiveListFragment;
import app.wallpaper.ui.NatureFragment;
import app.wallpaper.ui.QuotesFragment;
import app.wallpaper.ui.WallpaperListFragment;
import fragments.YourArtFragment;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.SquareWave.PixelWallpaperService;
import maa.pixelwavewallpapers.Utils.CustomTypefaceSpan;

import ru.katso.livebutton.LiveButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;


/**
 * Registered as the NavigationView's listener in onCreate, so every drawer tap reaches
 * onNavigationItemSelected.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Created in onCreate after IronSource.init; loadBanner, onPause, onResume and onDestroy all
     * use it, so it must exist before loadBanner runs.
     */
    private InterstitialAdManager adManager;
    /**
     * Set in requestConsentInfo; the form callbacks read its status, so they depend on that call
     * having run first.
     */
    private ConsentInformation consentInformation;
    /**
     * Last form handed to onConsentFormLoaded; the show call there uses the callback parameter,
     * not this field.
     */
    private ConsentForm consentForm;
    SharedPreferences.Editor gdprEditor,rateEditor;
    /**
     * Preference files for the two one-time prompts; each holds one boolean flag that reads true
     * until a dialog handler stores false.
     */
    SharedPreferences gdprPrefs, ratePrefs;
    /**
     * Set when the favorites screen opens or when the Artists or GIF fragments call back; once
     * true, onPause and onResume may tear down and reload the banner.
     */
    private boolean favoriteOpened = false;
    /**
     * Snapshot of adManager.isBannerLoading() taken at the last loadBanner call.
     */
    private boolean bannerLoaded = false;
    /**
     * Reset to false by each loadBanner call; it is part of the same banner reload condition.
     */
    private boolean bannerHidden = false;

    /**
     * Icon and title are always changed together whenever a fragment replaces the content frame.
     */
    ImageView toolbarIcon;
    TextView toolbarTitle;

    /**
     * Wraps the whole title, offsets 0 to its length, in a span that carries the arcade font, so
     * the drawer draws that entry in it; the font is loaded from assets again on every call.
     * Inclusive-inclusive flags mean text inserted at either edge would also take the font.
     */
    private void applyArcadeFont(MenuItem item) {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        SpannableString spannableTitle = new SpannableString(item.getTitle());
        spannableTitle.setSpan(new CustomTypefaceSpan("", customFont), 0, spannableTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableTitle);
    }

    /**
     * Runs when the form shown in onConsentFormLoaded is closed and loads a fresh one; because
     * that form is shown only while the status is REQUIRED, the load-show-dismiss cycle repeats
     * until consent is no longer required. The error argument is not used.
     */
    private void onConsentFormDismissed(FormError formError) {
        consentInformation.getConsentStatus();
        loadConsentForm();
    }

    /**
     * Asks the messaging platform for a form; success goes to onConsentFormLoaded and load errors
     * are dropped.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                this::onConsentFormLoaded,
                MainActivity::ignoreFormError);
    }

    /**
     * Empty: a failed load leaves no form, and nothing retries.
     */
    private static void ignoreFormError(FormError formError) {

    }

    /**
     * Stores the form and shows it only when the status is REQUIRED; otherwise loading ends here
     * without any UI.
     */
    private void onConsentFormLoaded(ConsentForm consentForm) {
        this.consentForm = consentForm;
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // The consent status is required, so show the consent form
            consentForm.show(
                    this,
                    consentFormError -> {

                        // Handle the dismissal by reloading form.
                        onConsentFormDismissed(consentFormError);
                    });
        }
    }

    /**
     * Target of the 60 s delayed post from onCreate; the isFinishing check skips the dialog if the
     * activity is closing by the time the timer fires, since a dialog needs a live window.
     */
    private void showRateDialogDelayed() {
        if (!isFinishing()) {
            showRateDialog();
        }
    }

    /**
     * Success callback of the consent-info update: it loads a form only when the platform reports
     * that one exists.
     */
    private void loadConsentFormIfAvailable() {
        if (consentInformation.isConsentFormAvailable()) {
            loadConsentForm();
        }
    }

    /**
     * Hands the banner container and placeholder views to the ad manager, then records whether a
     * banner is still loading; onPause and onResume read both flags to decide on tear-down and
     * reload.
     */
    private void loadBanner() {
        TextView bannerPlaceholder = findViewById(R.id.bannerPlaceHolder);
        FrameLayout bannerContainer = findViewById(R.id.bannerContainer);
        adManager.setBannerViews(bannerContainer, bannerPlaceholder);
        bannerLoaded = adManager.isBannerLoading();
        bannerHidden = false;
    }

    /**
     * Request code 2 sets this apart from the auto-changer request; onRequestPermissionsResult
     * acts only on code 1, so after a grant here the user picks the Live entry again to open the
     * list.
     */
    private void requestStoragePermissionLiveWalls() {

        // When the system says a rationale is due, which happens after an earlier denial, only a
        // toast is shown and no request is made, so the permission must then come from app
        // settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();


        } else {


            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

        }
    }

    /**
     * Same check as hasStoragePermissionAutoChanger; each of the two menu paths has its own pair
     * of methods.
     */
    private boolean hasStoragePermissionLive() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 1 ties the result to onRequestPermissionsResult, which opens the auto changer when the
     * permission is granted.
     */
    private void requestStoragePermissionAutoChanger() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();


        } else {


            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }
    }

    private boolean hasStoragePermissionAutoChanger() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds parameters that mark the user as not under the age of consent, fetches the shared
     * consent information and requests an update; success chains into loadConsentFormIfAvailable
     * and errors are dropped.
     */
    private void requestConsentInfo() {

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::loadConsentFormIfAvailable,
                ((FormError formError) -> MainActivity.ignoreConsentInfoError(formError)));
    }

    /**
     * Empty: a failed update means no form is loaded.
     */
    private static void ignoreConsentInfoError(FormError formError) {

    }

    /**
     * Uses the rateus layout and sets the arcade font on both buttons and both texts.
     */
    @SuppressLint("CheckResult")
    public void showRateDialog() {

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.rateus);
        TextView messageText = (TextView) dialog.findViewById(R.id.textdilogv2);
        TextView textView = (TextView) dialog.findViewById(R.id.titledialog);
        LiveButton buttonok = (LiveButton) dialog.findViewById(R.id.rate);

        LiveButton buttonnotnow = (LiveButton) dialog.findViewById(R.id.notnow);
        buttonok.setTypeface(custom_font);
        buttonnotnow.setTypeface(custom_font);
        textView.setTypeface(custom_font);
        messageText.setTypeface(custom_font);
        // Each single space becomes two, so "RATE US" displays as "RATE  US".
        messageText.setText(getResources().getString(R.string.rateme).replace(" ", "  "));
        ImageView ratingimage = dialog.findViewById(R.id.cat);
        // Glide, bound to the application context, decodes the drawable as an animated GIF into
        // the dialog image and caches it on disk.
        BaseRequestOptions<RequestOptions> option = new RequestOptions();
        option.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this.getApplicationContext())
                .asGif()
                .apply(option)
                .load(R.drawable.rate)
                .into(ratingimage);


        // Both buttons store false under key_namerate, which stops onCreate from scheduling this
        // dialog on later launches.
        buttonnotnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences rateSharedPreferences = getApplicationContext().getSharedPreferences("MyPrefforrate", Context.MODE_PRIVATE);
                rateSharedPreferences.edit().putBoolean("key_namerate", false).apply();
                dialog.dismiss();
            }
        });
        // Opens this app's store listing, built from the package name, then clears the flag like
        // the other button.
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
                SharedPreferences rateSharedPreferences = getApplicationContext().getSharedPreferences("MyPrefforrate", Context.MODE_PRIVATE);
                rateSharedPreferences.edit().putBoolean("key_namerate", false).apply();
                dialog.dismiss();
            }
        });
        // Back dismisses the dialog; returning true for every key means the dialog does no default
        // key handling of its own.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Replaces the earlier setCancelable(true): the dialog then closes only through the two
        // buttons or the back key.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when that network is not connected; it gates both startup prompts.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; the activity handles back only when the
        // drawer is closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarIcon = findViewById(R.id.toolbaricon);
        toolbarTitle = findViewById(R.id.toolbar_title);

        // Gives the fragment class a static handle to this activity before the first list fragment
        // is created further down.
        WallpaperListFragment.currentActivity = this;


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // The ad SDK is initialised for interstitial and banner units before the manager is built
        // and the banner is attached.
        IronSource.init(this, getResources().getString(R.string.is_app_key), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);

        adManager = new InterstitialAdManager(this);

        // Needs adManager from the line above.
        loadBanner();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Calling syncState after adding the listener makes the toolbar's drawer icon match the
        // drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);


        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint keeps the menu icons' own colours.
        navigationView.setItemIconTintList(null);

        Menu menu = navigationView.getMenu();

        // Walks the top-level items and one level of submenus; submenu items are styled before
        // their parent item.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Menu subMenu = menuItem.getSubMenu();

            // If the menu item has a submenu, iterate through its items
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyArcadeFont(subMenuItem);
                }
            }

            applyArcadeFont(menuItem);
        }


        // The startup screen matches the Recent entry: the checked item, icon, title and fragment
        // tag are the ones onNavigationItemSelected uses for it.
        navigationView.setCheckedItem(R.id.Fragment_Recent);
        toolbarIcon.setImageResource(R.mipmap.recent);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        toolbarTitle.setTypeface(custom_font);
        toolbarTitle.setText(" RECENT");
        final Fragment Fragment_recent = new WallpaperListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, Fragment_recent, "Fragment_Recent");
        transaction.commit();
        // The read below takes the stored value with a default of true, so on a fresh install it
        // is true and stays true until a rate-dialog button stores false.
        ratePrefs = getApplicationContext().getSharedPreferences("MyPrefforrate", Context.MODE_PRIVATE);
        rateEditor = ratePrefs.edit();
        rateEditor.putBoolean("key_namerate", false);
        boolean firstStartVersionrate = ratePrefs.getBoolean("key_namerate", true);

        // With a network at startup, the rate dialog is posted on a main-thread Handler to run
        // after 60000 ms, that is 60 s.
        if (firstStartVersionrate) {
            if (isNetworkAvailable()) {
                new Handler().postDelayed(this::showRateDialogDelayed,60000);
            }
        }

        // Same pattern for the consent dialog, but it is shown at once rather than delayed; it
        // stays due until the agree flow stores false.
        gdprPrefs = getApplicationContext().getSharedPreferences("MyPrefforgdpr", Context.MODE_PRIVATE);
        gdprEditor = gdprPrefs.edit();
        gdprEditor.putBoolean("key_namegdpr", false);
        boolean firstStartVersiongdpr = gdprPrefs.getBoolean("key_namegdpr", true);

        if (firstStartVersiongdpr) {
            if (isNetworkAvailable()) {
                showGdprDialog();
            }
        }

        // Runs on every start whether or not the custom dialog was shown, so the platform's form
        // can appear as well.
        requestConsentInfo();
    }


    @Override
    protected void onDestroy() {
        // adManager is null here only if onCreate did not get as far as creating it.
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyBanner();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Fragment entries replace whatever is in R.id.frame with a new tagged instance, with
        // enter, exit and pop animations, and set the toolbar icon and title; other entries start
        // activities or external intents and leave the frame alone. The drawer closes and true is
        // returned for every id, including unmatched ones.
        int id = item.getItemId();
        Fragment screenfragment = null;
        if (id == R.id.Fragment_Recent) {
            toolbarIcon.setImageResource(R.mipmap.recent);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" RECENT");
            screenfragment = new WallpaperListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Recent");

            transaction.commit();
        } else if (id == R.id.Fragment_Anime) {
            toolbarIcon.setImageResource(R.mipmap.anime);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" ANIME");
            screenfragment = new AnimeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Anime");

            transaction.commit();
        } else if (id == R.id.Fragment_Nature) {
            toolbarIcon.setImageResource(R.mipmap.nature);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText("NATURE");
            screenfragment = new NatureFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Nature");

            transaction.commit();
        } else if (id == R.id.Fragment_Artists) {
            toolbarIcon.setImageResource(R.mipmap.artists);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" Artists");
            screenfragment = new ArtistsFragment();
            ((ArtistsFragment) screenfragment).setListener(this::markFromArtists);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Artists");

            transaction.commit();
        } else if (id == R.id.Fragment_wallautochanger) {

            // Without the permission, the request uses code 1, whose grant result opens the auto
            // changer.
            if (hasStoragePermissionAutoChanger()) {
                startActivity(new Intent(this, WallpaperAutoChanger.class));
            } else {
                requestStoragePermissionAutoChanger();
            }
        } else if (id == R.id.Fragment_Quotes) {
            toolbarIcon.setImageResource(R.mipmap.quotes);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" Quotes");
            screenfragment = new QuotesFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Quotes");

            transaction.commit();
        } else if (id == R.id.Fragment_GIfs) {
            toolbarIcon.setImageResource(R.mipmap.gifs);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" GIFS");
            screenfragment = new GifListFragment();
            ((GifListFragment) screenfragment).setListener(this::markFromGifs);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_Gifs");

            transaction.commit();
        } else if (id == R.id.Fragment_YourArt) {
            toolbarIcon.setImageResource(R.mipmap.yourart);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
            toolbarTitle.setTypeface(custom_font);
            toolbarTitle.setText(" Your ART");
            screenfragment = new YourArtFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.replace(R.id.frame, screenfragment, "Fragment_YourArt");

            transaction.commit();
        } else if (id == R.id.aboutus) {
            startActivity(new Intent(this, AboutUs.class));
        } else if (id == R.id.pro) {
            startActivity(new Intent(this, ProActivity.class));
        } else if (id == R.id.Fragment_Editor) {
            startActivity(new Intent(this, Editor_Page.class));
        } else if (id == R.id.feedback) {
            // SENDTO with a mailto URI limits the chooser to mail apps; if none is installed,
            // ActivityNotFoundException is caught and a toast is shown.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pixel User");

            emailIntent.putExtra(Intent.EXTRA_TEXT, "Name : Your Name here\n");

            try {
                startActivity(Intent.createChooser(emailIntent, "Send Mail ..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.Fragment_wave) {
            // Opens the system live-wallpaper preview preset to this app's PixelWallpaperService;
            // if the device cannot start it, the exception is only printed.
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, PixelWallpaperService.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.Fragment_Fav) {
            // Set before leaving, so onPause, which runs next, can release the banner.
            favoriteOpened = true;
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.Fragment_Rate) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));

        } else if (id == R.id.Fragment_Live) {
            // The live list needs storage permission; without it the request uses code 2.
            if (hasStoragePermissionLive()) {
                toolbarIcon.setImageResource(R.mipmap.live);
                Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
                toolbarTitle.setTypeface(custom_font);
                toolbarTitle.setText(" LIVE   WALLS");
                screenfragment = new LiveListFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.replace(R.id.frame, screenfragment, "Fragment_Live_Wallpapers");

                transaction.commit();
            } else {
                requestStoragePermissionLiveWalls();
            }

        } else if (id == R.id.Fragment_Sleeper) {
            startActivity(new Intent(this, Pixel_Sleeper.class));
        } else if (id == R.id.Fragment_QuotesMaker) {
            startActivity(new Intent(this, QuotesMaker.class));
        } else if (id == R.id.anywalls) {
            // Opens another app's store listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=maa.retrowave_vaporwave_wallpapers")));
        }


        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPause() {
        // When favorites or the artist or GIF callbacks have fired and the banner was not still
        // loading at the last loadBanner, the banner is destroyed here and rebuilt in onResume.
        if (favoriteOpened && !bannerLoaded && !bannerHidden) {
            adManager.destroyBanner();
        }

        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1 (auto changer) is handled; code 2 results pass through with no action. An
        // empty grantResults, which occurs when a request is interrupted, counts as a denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(this, WallpaperAutoChanger.class));
            } else {

                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same condition as in onPause, so a banner destroyed there is rebuilt here; loadBanner
        // resets bannerHidden and refreshes bannerLoaded.
        if (favoriteOpened && !bannerLoaded && !bannerHidden) {
            loadBanner();
        }

        if (adManager != null) {
            adManager.onResume();
        }


    }

    /**
     * Success and failure do the same thing: store false under key_namegdpr and dismiss, so the
     * dialog returns on later launches only if applyConsent never calls back.
     */
    private void onGdprAgreeClicked(Dialog dialog, View v) {
        ConsentManager.applyConsent(getApplicationContext(), new ConsentManager.Callback() {
            @Override
            public void onSuccess() {
                SharedPreferences rateSharedPreferences = getApplicationContext().getSharedPreferences("MyPrefforgdpr", Context.MODE_PRIVATE);
                rateSharedPreferences.edit().putBoolean("key_namegdpr", false).apply();
                dialog.dismiss();
            }

            @Override
            public void onFailure() {
                SharedPreferences rateSharedPreferences = getApplicationContext().getSharedPreferences("MyPrefforgdpr", Context.MODE_PRIVATE);
                rateSharedPreferences.edit().putBoolean("key_namegdpr", false).apply();
                dialog.dismiss();
            }
        });
    }

    /**
     * Not cancelable, so the agree button, through onGdprAgreeClicked, is the only way to close
     * it.
     */
    public void showGdprDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.gdpr);
        Button agreebutton = (Button) dialog.findViewById(R.id.agree);
        TextView policy = (TextView) dialog.findViewById(R.id.textgdpr);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");


        //ClickableSpan
        ClickableSpan privacyPolicyClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy policy page in whatever app handles a view intent.
                String privacyPolicyUrl = "http://developer.example/privacypolicy.html";
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                startActivity(urlIntent);
            }
        };
        //Spannable String
        String content = getResources().getString(R.string.user_agreement);
        SpannableString spannableContent = new SpannableString(content);
        // The clickable span covers character offsets 87 to 101 of the user_agreement string,
        // exclusive at both ends; if that text changes, these offsets must move with it, and an
        // end past the string's length makes setSpan throw IndexOutOfBoundsException.
        spannableContent.setSpan(privacyPolicyClickable, 87, 101, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set as the spannable itself: a String copy would drop the policy link.
        policy.setText(spannableContent);

        policy.setTypeface(custom_font);
        title.setTypeface(custom_font);
        agreebutton.setTypeface(custom_font);
        //MovementMethod
        policy.setMovementMethod(LinkMovementMethod.getInstance());


        // Agree goes through onGdprAgreeClicked; the LinkMovementMethod set just above routes taps
        // to the policy span, and without it the span would show but not respond.
        agreebutton.setOnClickListener(v -> onGdprAgreeClicked(dialog, v));

        dialog.show();
    }

    /**
     * Passed as a listener to the artists fragment; it only sets favoriteOpened, so the banner
     * reload logic treats that screen like favorites.
     */
    private void markFromArtists() {
        favoriteOpened = true;
    }

    /**
     * Same role for the GIF fragment.
     */
    private void markFromGifs() {
        favoriteOpened = true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflated views pass through its
        // interceptors; this has to happen here, before any view is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
