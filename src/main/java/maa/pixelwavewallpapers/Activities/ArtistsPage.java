/*
 * Shows a two-column grid of wallpaper items read from a JSON URL named in the launching intent,
 * under a title from the same intent, and opens Pop for a tapped item. onCreate calls
 * loadIfOnline, which either shows the no-internet dialog or runs loadArtists; that sends a Volley
 * GET through fetchArtists, parseArtists turns the body into WallpaperItem objects, and the
 * callback fills or refreshes the adapter. Request and parse failures both end in the
 * server-failure dialog, and the retry button on each dialog checks connectivity again before
 * reloading. An InterstitialAdManager owns the banner, which is attached after loading starts and
 * released in onBackPressed and onDestroy.
 */
package maa.pixelwavewallpapers.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.adapter.WallpaperAdapter;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import maa.pixelwavewallpapers.Utils.MyApplication;

import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.katso.livebutton.LiveButton;

import app.wallpaper.InterstitialAdManager;
import app.wallpaper.WallpaperItem;
import app.wallpaper.WallpaperLoadCallback;

public class ArtistsPage extends Activity {

    LiveButton infoButton;
    String pageTitle;
    String jsonUrl;
    TextView toolbarTitle;
    ProgressBar loadingBar;
    private List<WallpaperItem> artists;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    private TextView loadingText;
    private InterstitialAdManager adManager;
    private ImageButton backButton;
    /**
     * Together these flags decide whether onPause tears down the banner and onResume rebuilds it;
     * loadBanner sets adLoaded from the manager and clears adPending.
     */
    private boolean adEnabled = false;
    private boolean adLoaded = false;
    private boolean adPending = false;

    /**
     * Returns false and hides the loading text and bar when offline, leaving the no-internet
     * dialog to drive a retry; otherwise it queues the request and shows both indicators, which
     * onLoaded hides again. The caller in onCreate ignores the result.
     */
    private boolean loadIfOnline() {

        if (!isOnline()) {
            showNoInternetDialog();
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            return false;
        }
        loadArtists();
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }

    private void fetchArtists(WallpaperLoadCallback callback) {
        // The success listener parses the raw body; a Volley error skips parsing and goes straight
        // to callback.onError.
        StringRequest request = new StringRequest(Request.Method.GET, jsonUrl,
                response -> parseArtists(callback, response),
                error -> callback.onError(error));
        MyApplication.getRequestQueue(this).add(request);
    }

    /**
     * Expects a top-level object holding an array named bgs whose elements are objects; each
     * element's img and name strings become one WallpaperItem, and optString supplies a default
     * instead of throwing when a key is missing. For example {"bgs":[{"img":"a.png","name":"A"}]}
     * yields one item, while an empty array yields an empty list that still reaches onLoaded.
     */
    private void parseArtists(WallpaperLoadCallback callback, String response) {
        List<WallpaperItem> artists = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(response);
            JSONArray items = root.getJSONArray("bgs");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                artists.add(new WallpaperItem(item.optString("img"), item.optString("name")));
            }
            callback.onLoaded(artists);
        } catch (JSONException e) {
            showServerErrorDialog();
        }
    }

    /**
     * Opens a fresh no-internet dialog only while still offline and the current dialog is showing;
     * if that dialog has already closed, the else branch reloads even when offline. The final
     * dismiss runs in both branches, so the old dialog always closes and, when offline, the new
     * one takes its place.
     */
    private void retryConnection(Dialog dialog, View view) {
        if (!isOnline() && dialog.isShowing()) {
            showNoInternetDialog();
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else {
            dialog.dismiss();
            loadArtists();
            loadingText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();

    }

    private void retryServer(Dialog dialog, View view) {
        if (!isOnline() && dialog.isShowing()) {
            if (!isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else {
            dialog.dismiss();
            // Unlike retryConnection, this branch shows only the progress bar and leaves the
            // loading text as it was.
            loadArtists();
            loadingBar.setVisibility(View.VISIBLE);

        }
        dialog.dismiss();

    }

    /**
     * Needs adManager to be assigned first, as onCreate arranges. It hands the banner container
     * and its placeholder to the manager, stores in adLoaded whether a banner is now loading, and
     * clears adPending.
     */
    private void loadBanner() {
        TextView placeholder = findViewById(R.id.bannerPlaceHolder);
        FrameLayout bannerContainer = findViewById(R.id.bannerContainer);
        adManager.setBannerViews(bannerContainer, placeholder);
        adLoaded = adManager.isBannerLoading();
        adPending = false;
    }

    private void showNoInternetDialog() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        Dialog noInternetDialog = new Dialog(this);
        noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        noInternetDialog.setContentView(R.layout.alert_dialog);
        // Not cancelable, so back presses and outside touches leave it open; the retry button is
        // the way out.
        noInternetDialog.setCancelable(false);
        ImageView dialogIcon = noInternetDialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = noInternetDialog.findViewById(R.id.imgie);
        TextView messageText = noInternetDialog.findViewById(R.id.textdilogv2);

        String message = getResources().getString(R.string.nointernent).replace(" ", "  ");
        messageText.setText(message);
        messageText.setTypeface(typeface);

        errorImage.setImageResource(R.mipmap.ie);
        dialogIcon.setImageResource(R.mipmap.ie);

        TextView dialogTitle = noInternetDialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText("No  Internet  Connection");

        Button retryButton = noInternetDialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        // When the activity is finishing, the dialog is built but showing it is skipped, since the
        // activity's window is going away.
        if (!isFinishing()) {
            noInternetDialog.show();
        }
        retryButton.setOnClickListener(v -> retryConnection(noInternetDialog, v));
    }

    private void showServerErrorDialog() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        Dialog noInternetDialog = new Dialog(this);
        noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        noInternetDialog.setContentView(R.layout.alert_dialog);
        noInternetDialog.setCancelable(false);
        ImageView dialogIcon = noInternetDialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = noInternetDialog.findViewById(R.id.imgie);
        TextView messageText = noInternetDialog.findViewById(R.id.textdilogv2);
        messageText.setTypeface(typeface);
        errorImage.setImageResource(R.mipmap.sr);
        dialogIcon.setImageResource(R.mipmap.sr);
        TextView dialogTitle = noInternetDialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        String message = getResources().getString(R.string.server).replace(" ", "  ");
        messageText.setText(message);
        dialogTitle.setText("Server  Failure");
        Button retryButton = noInternetDialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        if (!isFinishing()) {
            noInternetDialog.show();
        }
        retryButton.setOnClickListener(v -> retryServer(noInternetDialog, v));
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network;
     * otherwise it reports whether that network is connected.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        adManager.destroyBanner();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artists_page);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        // Both extras are read with getSerializableExtra and cast, which works when the sender put
        // plain String values; json_url is the address fetchArtists requests.
        jsonUrl = (String) getIntent().getSerializableExtra("json_url");
        pageTitle = (String) getIntent().getSerializableExtra("name");
        infoButton = findViewById(R.id.infos);
        infoButton.setVisibility(View.GONE);
        infoButton = findViewById(R.id.infos);
        infoButton.setTypeface(typeface);
        artists = new ArrayList<>();
        recyclerView = findViewById(R.id.rc);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        loadingText = findViewById(R.id.loadingtext);
        loadingBar = findViewById(R.id.loadingP);
        loadingText.setTypeface(typeface);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface);
        toolbarTitle.setText(pageTitle);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClicked);
        loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        loadIfOnline();
        adManager = new InterstitialAdManager(this);
        loadBanner();
    }

    @Override
    public void onDestroy() {
        // adManager can still be null here if onCreate stopped before creating it.
        if (adManager != null) {
            adManager.destroyBanner();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is destroyed on pause only when ads are enabled, no banner is loading and
        // none is pending, the same condition under which onResume rebuilds it; the manager's own
        // onPause is forwarded after super.onPause.
        if (adEnabled && !adLoaded) {
            if (!adPending) {
                adManager.destroyBanner();
            }
        }
        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adEnabled && !adLoaded && !adPending) {
            loadBanner();
        }
        if (adManager != null) {
            adManager.onResume();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadArtists() {
        fetchArtists(new WallpaperLoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> items) {
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // The first successful load creates the adapter along with its tap handler; later
                // loads after a retry reuse it, replacing the contents of its item list and
                // signalling a full data change.
                if (adapter == null) {
                    adapter = new WallpaperAdapter(items, getApplicationContext(), (view, item) -> openDetail(view, item));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception exception) {
                showServerErrorDialog();
            }

            private void openDetail(View view, WallpaperItem item) {
                // Pop receives the tapped item's large image URL under img and this page's title,
                // not the item's own name, under name; the fade animations take effect because
                // overridePendingTransition is called right after startActivity.
                Intent intent = new Intent(getApplicationContext(), Pop.class);
                intent.putExtra("img", item.getLargeUrl());
                intent.putExtra("name", pageTitle);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }
}
