/*
 * Shows a two-column grid of wallpapers fetched as JSON from a remote list, with dialogs for lost
 * connectivity and server failures. onCreateView builds the grid and calls checkConnectionAndLoad,
 * which either shows the no-internet dialog or calls loadWallpapers. loadWallpapers hands
 * requestWallpapers a callback; requestWallpapers runs a Volley GET, parses the "bgs" array and
 * passes the items back. The callback creates the adapter on the first load of a view and refills
 * it on later ones. The retry buttons and the activity's shuffle button run the same
 * loadWallpapers path again.
 */
package app.wallpaper.ui;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import maa.pixelwavewallpapers.Utils.MyApplication;
import app.wallpaper.adapter.WallpaperAdapter;
import app.wallpaper.adapter.PlaceholderAdapter;

public class NatureFragment extends Fragment {

    @SuppressLint("StaticFieldLeak")
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the first successful load for the current view; loadWallpapers uses this to
     * choose between creating an adapter and refilling the existing one.
     */
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private List<WallpaperItem> wallpapers;
    private TextView loadingText;
    ProgressBar progressBar;
    /**
     * Found in the host activity's layout rather than this fragment's view, so it outlives the
     * view and its listener is replaced each time onCreateView runs.
     */
    ImageButton shuffleButton;
    /**
     * Resolved once, during field initialization, by calling listUrl(). A subclass override of
     * listUrl therefore runs before that subclass's own fields are initialized, so it should
     * return a constant.
     */
    private final String url = listUrl();

    /** The list this grid shows; the Anime and Your Art grids show theirs. */
    protected String listUrl() {
        return RemoteUrls.natureUrl;
    }

    /**
     * Returns false and hides the loading indicators when offline, after showing the no-internet
     * dialog unless the activity is finishing. Otherwise it starts a plain, unshuffled load, shows
     * the indicators and returns true.
     */
    private boolean checkConnectionAndLoad() {
        if (!isOnline()) {
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return false;
        } else {
            // Showing the indicators after starting the request is safe: Volley posts its response
            // to the main thread, so onLoaded cannot run and hide them before this method returns.
            loadWallpapers(Boolean.FALSE);
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Builds one GET request for url. Its listener turns the body into WallpaperItems and hands
     * them to callback.onLoaded. Network failures go to callback.onError, and malformed JSON opens
     * the server-error dialog directly.
     */
    private void requestWallpapers(WallpaperLoadCallback callback, Boolean shuffle) {
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<WallpaperItem> items = new ArrayList<>();
                        try {
                            // The response holds the wallpapers in its "bgs" array
                            JSONArray array = new JSONObject(response).getJSONArray("bgs");
                            // An empty "bgs" array yields an empty list that still reaches
                            // onLoaded, so the grid is cleared rather than treated as an error.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // optString yields an empty string for a missing "img" or "name",
                                // so an entry without those keys still becomes an item. A
                                // non-object element makes getJSONObject throw, which discards the
                                // whole list.
                                items.add(new WallpaperItem(obj.optString("img"), obj.optString("name")));
                            }

                            // Shuffling happens on the freshly parsed list before any adapter sees
                            // it; the unshuffled branch keeps the server's order.
                            if (shuffle) {
                                Collections.shuffle(items);
                                callback.onLoaded(items);
                            } else {
                                callback.onLoaded(items);
                            }
                        } catch (JSONException e) {
                            // A missing "bgs" key or an unparsable body ends up here rather than
                            // in callback.onError, so no items are delivered and the server-error
                            // dialog opens instead.
                            showServerErrorDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures such as timeouts or error status codes are passed on
                        // unchanged; the callback in loadWallpapers decides what to show.
                        callback.onError(error);
                    }
                }
        );
        // While the fragment is detached the request is never queued, so neither callback runs and
        // the loading indicators keep their current state.
        if (getActivity() != null && isAdded()) {
            // Every call uses the app's one request queue.
            MyApplication.getRequestQueue(getActivity()).add(request);
        }
    }

    /**
     * Builds a new non-cancelable dialog each time it is called; it returns early if the fragment
     * is detached, because getResources and the dialog both need the activity.
     */
    private void showNoInternetDialog() {
        if (getActivity() == null || !isAdded()) return;

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);

        ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = dialog.findViewById(R.id.imgie);

        TextView messageText = dialog.findViewById(R.id.textdilogv2);
        // Each single space becomes two, for example "No connection" becomes "No  connection",
        // which matches the doubled spaces written into the title below.
        messageText.setText(getResources().getString(R.string.nointernent).replace(" ", "  "));
        messageText.setTypeface(typeface);
        errorImage.setImageResource(R.mipmap.ie);
        dialogIcon.setImageResource(R.mipmap.ie);
        TextView dialogTitle = dialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText("No  Internet  Connection");
        Button retryButton = dialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        // Showing a dialog on a finishing activity would fail, so the dialog is built but only
        // shown while the activity is alive.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        // When still offline, a fresh copy of this dialog is opened and the indicators are hidden;
        // otherwise the dialog closes and an unshuffled load starts with the indicators visible.
        // The isShowing check sends a click on an already dismissed dialog down the reload branch.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still offline: show the dialog again, otherwise retry loading
                if (!isOnline() && dialog.isShowing()) {
                    showNoInternetDialog();
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadWallpapers(Boolean.FALSE);
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so in the offline case the old dialog is closed once its
                // replacement is up; dismissing an already dismissed dialog does nothing.
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same layout and retry handling as the no-internet dialog, with the server message,
     * icon and title. A retry while offline switches to the no-internet dialog.
     */
    private void showServerErrorDialog() {
        if (getActivity() == null || !isAdded()) return;

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);

        ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = dialog.findViewById(R.id.imgie);
        TextView messageText = dialog.findViewById(R.id.textdilogv2);
        messageText.setTypeface(typeface);
        messageText.setText(getResources().getString(R.string.server).replace(" ", "  "));
        errorImage.setImageResource(R.mipmap.sr);
        dialogIcon.setImageResource(R.mipmap.sr);
        TextView dialogTitle = dialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText("Server  Failure");
        Button retryButton = dialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOnline() && dialog.isShowing()) {
                    showNoInternetDialog();
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadWallpapers(Boolean.FALSE);
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports whether the active network is connected. It needs an attached fragment because it
     * reaches the system service through getActivity(), and a missing manager or no active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }
        NetworkInfo sf = cm.getActiveNetworkInfo();
        return sf != null && sf.isConnected();
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a fresh view: the grid first shows a placeholder adapter, the loading
        // text gets the arcade font, and the first load starts before the shuffle button is wired.
        View v = inflater.inflate(R.layout.fragment_nature, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        wallpapers = new ArrayList<>();

        recyclerView = v.findViewById(R.id.rc);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Gives the RecyclerView an adapter from the start; the real WallpaperAdapter replaces it
        // in onLoaded.
        recyclerView.setAdapter(new PlaceholderAdapter());
        loadingText = v.findViewById(R.id.loadingtext);
        progressBar = v.findViewById(R.id.loadingP);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        loadingText.setTypeface(typeface);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Runs before shuffleButton is assigned below. onLoaded touches the button only when the
        // asynchronous response arrives, by which time this method has returned.
        checkConnectionAndLoad();

        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        // Stays hidden until a load succeeds, when onLoaded makes it visible.
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the list again and shuffles the new copy instead of reordering what is
                // on screen, then scrolls back to the first cell.
                loadWallpapers(Boolean.TRUE);
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
                Toast.makeText(getActivity(), "Shuffling ...", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    /**
     * Wraps requestWallpapers with the UI side: a successful load hides the indicators, reveals
     * the shuffle button and fills the grid, and any request error opens the server-error dialog.
     */
    private void loadWallpapers(Boolean shuffle) {
        requestWallpapers(new WallpaperLoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> loadedWallpapers) {
                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                shuffleButton.setVisibility(View.VISIBLE);

                // On the first load for this view the loaded list becomes the adapter's data.
                // Later loads, such as a shuffle or a retry, copy into the adapter's own list in
                // place, so the grid keeps the same adapter.
                if (adapter == null) {
                    adapter = new WallpaperAdapter(loadedWallpapers,
                            getActivity(),
                            new ItemClickListener() {
                                @Override
                                public void onItemClick(View v, WallpaperItem item) {
                                    Intent in = new Intent(getActivity(), Pop.class);
                                    // Pop receives the item's large image URL under "img" and its
                                    // name under "name".
                                    in.putExtra("img", item.getLargeUrl());
                                    in.putExtra("name", item.getName());
                                    startActivity(in);
                                    if (getActivity() != null) {
                                        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    }
                                }
                            });
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.getWallpapers().clear();
                    adapter.getWallpapers().addAll(loadedWallpapers);
                    // A full refresh is needed because the whole list may be replaced or
                    // reordered.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception error) {
                // The error object is not shown to the user; every request failure leads to the
                // same retryable dialog.
                showServerErrorDialog();
            }
        }, shuffle);
    }
}
