/*
 * Shows a two-column grid of wallpapers fetched as JSON from one remote URL and opens a detail
 * activity when one is tapped. onCreateView sets a placeholder adapter, then updateConnectionState
 * either starts a fetch or shows a no-internet dialog. fetchWallpapers queues a Volley GET through
 * loadBackgrounds, and parseBackgrounds turns the "bgs" array into items, shuffled if asked. The
 * callback then either builds the WallpaperAdapter on the first load or swaps the items of the
 * existing one. The shuffle button belongs to the host activity's layout and triggers a shuffled
 * refetch. Both error dialogs share one layout and a retry button that rechecks the network.
 */
package app.wallpaper.ui;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.ItemClickListener;
import app.wallpaper.RemoteUrls;
import app.wallpaper.WallpaperItem;
import app.wallpaper.WallpaperLoadCallback;
import app.wallpaper.adapter.PlaceholderAdapter;
import app.wallpaper.adapter.WallpaperAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import maa.pixelwavewallpapers.Utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListFragment extends Fragment {

    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /**
     * Every fetch, shuffles included, requests this same URL; shuffling happens on the device
     * after parsing.
     */
    private static final String baseUrl = RemoteUrls.recentoUrl;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private TextView loadingText;
    private List<WallpaperItem> wallpapers;
    ProgressBar progressBar;
    RecyclerView.LayoutManager gridLayoutManager;
    /**
     * Found in the activity's view hierarchy, not this fragment's, so the host layout must already
     * be set when onCreateView runs.
     */
    ImageButton shuffleButton;

    /**
     * Returns true when a fetch was started. When offline it hides the spinner and label so no
     * endless loading shows behind the dialog, and skips the dialog if the activity is finishing.
     */
    private boolean updateConnectionState() {
        if (!isNetworkAvailable()) {
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return false;

        } else {
            fetchWallpapers(false);
            // The fetch is only queued above. Volley delivers the response on the main thread
            // after this method returns, so onLoaded hides these views again.
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            return true;

        }
    }

    /**
     * The request is only queued while the fragment is attached. When detached, nothing is sent
     * and the callback never runs. Every call uses the app's one request queue.
     */
    private void loadBackgrounds(final WallpaperLoadCallback callback, final Boolean shuffle) {
        StringRequest request = new StringRequest(Request.Method.GET, baseUrl, response -> parseBackgrounds(shuffle, callback, response), callback::onError);
        if (getActivity() != null && isAdded())
            MyApplication.getRequestQueue(getActivity()).add(request);
    }

    /**
     * Expects an object whose "bgs" array holds entries with "img" and "name"; for example,
     * {"bgs":[{"img":"a","name":"b"}]} yields one item. optString does not throw on a missing key,
     * so only a non-JSON body or a missing array reaches the catch, and no partial list is
     * delivered.
     */
    private void parseBackgrounds(Boolean shuffle, WallpaperLoadCallback callback, String response) {
        List<WallpaperItem> bgs = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("bgs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject bg = array.getJSONObject(i);
                WallpaperItem item = new WallpaperItem(
                        bg.optString("img"),
                        bg.optString("name")
                );
                bgs.add(item);
            }
            if (shuffle) {
                // The list is reordered before delivery, so the adapter receives it already
                // shuffled; both branches pass the same list.
                Collections.shuffle(bgs);
                callback.onLoaded(bgs);
            } else {
                callback.onLoaded(bgs);
            }
        } catch (JSONException e) {
            // A parse error shows the server-failure dialog directly without calling the
            // callback's onError, which shows the same dialog.
            showServerErrorDialog();
        }
    }

    private void shuffle(View view) {
        // The view argument is unused. The scroll back to the top starts at once, before the new
        // items arrive, and the refetch replaces the items in place.
        fetchWallpapers(true);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null) {
            lm.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        }
        Toast.makeText(getActivity(), "Shuffling ...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when the fragment is detached. Each call builds a new dialog, so retrying while
     * still offline opens a second dialog before the click dismisses the first.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null && isAdded()) {
            Typeface arcadeClassicFont = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            // Not cancelable, so neither the back key nor a tap outside closes it; only the retry
            // button does.
            dialog.setCancelable(false);

            ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
            ImageView errorImage = dialog.findViewById(R.id.imgie);
            TextView messageText = dialog.findViewById(R.id.textdilogv2);
            String t = getResources().getString(R.string.nointernent);

            // Doubles each space, e.g. "No internet" becomes "No  internet", matching the
            // double-spaced title text.
            messageText.setText(t.replace(" ", "  "));
            messageText.setTypeface(arcadeClassicFont);
            errorImage.setImageResource(R.mipmap.ie);
            dialogIcon.setImageResource(R.mipmap.ie);

            TextView dialogTitle = dialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcadeClassicFont);
            dialogTitle.setText("No  Internet  Connection");

            Button retryButton = dialog.findViewById(R.id.tryagainbtn);
            retryButton.setTypeface(arcadeClassicFont);

            if (!getActivity().isFinishing()) {
                dialog.show();
            }

            // Attached after show; no click can run before this method returns, so the order is
            // harmless.
            retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Still offline: a fresh dialog takes over and loading stays hidden. Online: a
                    // normal fetch restarts the loading state. The final dismiss runs either way,
                    // and dismissing an already dismissed dialog has no effect.
                    if (!isNetworkAvailable() && dialog.isShowing()) {
                        showNoInternetDialog();
                        loadingText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        dialog.dismiss();
                        fetchWallpapers(false);
                        loadingText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same layout and retry flow as showNoInternetDialog, with the server message and icon.
     * Retrying while offline switches to the no-internet dialog.
     */
    private void showServerErrorDialog() {
        if (getActivity() != null && isAdded()) {
            Typeface arcadeClassicFont = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);

            ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
            ImageView errorImage = dialog.findViewById(R.id.imgie);

            TextView messageText = dialog.findViewById(R.id.textdilogv2);
            messageText.setTypeface(arcadeClassicFont);
            String text = getResources().getString(R.string.server);
            messageText.setText(text.replace(" ", "  "));
            errorImage.setImageResource(R.mipmap.sr);
            dialogIcon.setImageResource(R.mipmap.sr);

            TextView dialogTitle = dialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcadeClassicFont);
            dialogTitle.setText("Server  Failure");

            Button retryButton = dialog.findViewById(R.id.tryagainbtn);
            retryButton.setTypeface(arcadeClassicFont);

            if (!getActivity().isFinishing()) {
                dialog.show();
            }

            retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isNetworkAvailable() && dialog.isShowing()) {
                        showNoInternetDialog();
                        loadingText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        dialog.dismiss();
                        fetchWallpapers(false);
                        loadingText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A missing ConnectivityManager or a null active network both count as offline. It uses the
     * application context for the system service lookup.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        wallpapers = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rc);

        // Two columns. setHasFixedSize says item changes never resize the RecyclerView itself.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Fills the grid until the first successful load installs the real adapter in
        // fetchWallpapers.
        recyclerView.setAdapter(new PlaceholderAdapter());

        loadingText = rootView.findViewById(R.id.loadingtext);
        progressBar = rootView.findViewById(R.id.loadingP);

        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
            loadingText.setTypeface(typeface);
        }

        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The fetch completes later on the main thread, so shuffleButton is already assigned below
        // by the time onLoaded uses it.
        updateConnectionState();

        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        // Hidden until a load succeeds, so a shuffle cannot start before the grid has content.
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(v -> shuffle(v));

        return rootView;
    }

    /**
     * First loads, retries and shuffles all come through here. Only the first success builds an
     * adapter; later ones reuse it.
     */
    private void fetchWallpapers(Boolean shuffle) {
        loadBackgrounds(new WallpaperLoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> newItems) {
                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                shuffleButton.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    // Built from newItems; later refreshes edit the adapter's own list in place.
                    adapter = new WallpaperAdapter(newItems, getActivity(), new ItemClickListener() {
                        @Override
                        public void onItemClick(View v, WallpaperItem wallpaper) {
                            Intent intent = new Intent(getActivity(), Pop.class);
                            // The detail activity reads the large image URL under "img" and the
                            // title under "name".
                            intent.putExtra("img", wallpaper.getLargeUrl());
                            intent.putExtra("name", wallpaper.getName());
                            startActivity(intent);
                            // Must follow startActivity to replace the default transition with the
                            // fade animations.
                            if (getActivity() != null)
                                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    // Refilling the adapter's own list keeps the same adapter and layout manager
                    // attached through a shuffle. notifyDataSetChanged then redraws every cell.
                    adapter.getWallpapers().clear();
                    adapter.getWallpapers().addAll(newItems);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                // Volley network and HTTP errors land here and show the same dialog as a parse
                // error.
                showServerErrorDialog();
            }
        }, shuffle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
