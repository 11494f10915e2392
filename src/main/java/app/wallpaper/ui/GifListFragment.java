/*
 * Fetches a JSON list of GIF wallpapers with Volley and shows it in a one-column RecyclerView.
 * onCreateView sets up the list, checks connectivity and calls loadWallpapers. That method builds
 * a WallpaperLoadCallback and passes it to fetchWallpapers, whose response parser calls the
 * callback's onLoaded. JSON and network failures both end in the server-failure dialog, and both
 * error dialogs offer a retry that checks connectivity again before reloading. The shuffle button
 * sits in the host activity's layout, stays hidden until a load succeeds, and reloads the list in
 * random order; tapping an item notifies the registered listener and opens PopforGif.
 */
package app.wallpaper.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import app.wallpaper.adapter.PlaceholderAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import maa.pixelwavewallpapers.Utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpapers.DisplayActivities.PopforGif;
import maa.pixelwavewallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.wallpaper.RemoteUrls;
import app.wallpaper.WallpaperItem;
import app.wallpaper.WallpaperLoadCallback;

/**
 * Shows the GIF list in one column, loaded from RemoteUrls.gifsUrl. A PlaceholderAdapter fills
 * the list until the first successful load replaces it.
 */
public class GifListFragment extends Fragment {

    /**
     * Fixed once, when the class is initialised.
     */
    private static final String bgUrl = RemoteUrls.gifsUrl;
    /**
     * Null until the first successful load in the current view; loadWallpapers tests it to choose
     * between building a new adapter and refilling this one.
     */
    private app.wallpaper.adapter.GifAdapter adapter;
    private List<WallpaperItem> wallpapers;
    private RecyclerView recyclerView;
    /**
     * Found in the host activity's layout, not in this fragment's view. onCreateView hides it and
     * each successful load shows it.
     */
    ImageButton shuffleButton;
    ProgressBar loadingBar;
    private TextView loadingText;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set by the host through setListener. openWallpaper calls it without a null check, so it must
     * be set before any item is tapped.
     */
    private OnItemOpenedListener listener;

    public void setListener(OnItemOpenedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when a load was started. Offline, it shows the no-internet dialog unless the
     * activity is finishing and hides the loading views. Online, it starts an unshuffled load and
     * shows the loading views.
     */
    private boolean checkConnectionAndLoad() {
        if (!isOnline()){
            if (!getActivity().isFinishing()){
                showNoInternetDialog();}
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            return false;
        }
        // The views are shown after the request is queued. The response arrives later on the main
        // thread, and onLoaded then hides them again.
        loadWallpapers(false);
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Sends a GET to bgUrl and parses the body as an object whose "bgs" array holds entries with
     * "img" and "name", one WallpaperItem per entry, in response order. A body that is not valid
     * JSON or lacks "bgs" shows the server-failure dialog directly and never reaches
     * callback.onError.
     */
    private void fetchWallpapers(final WallpaperLoadCallback callback, final Boolean shuffle) {
        StringRequest request = new StringRequest(Request.Method.GET, bgUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List<WallpaperItem> items = new ArrayList<>();
                try {
                    JSONObject jsonObj = new JSONObject(s);

                    JSONArray bgs = jsonObj.getJSONArray("bgs");

                    for (int i = 0; i < bgs.length(); i++) {
                        JSONObject c = bgs.getJSONObject(i);
                        // optString gives "" for a missing key, so an entry without "img" still
                        // yields an item, with an empty URL.
                        WallpaperItem item = new WallpaperItem(c.optString("img"), c.optString("name"));
                        items.add(item);
                    }
                    // Both branches deliver the same items and only the order differs; for
                    // example, A, B, C may arrive as C, A, B. An empty "bgs" array still reaches
                    // onLoaded, with an empty list.
                    if (shuffle) {
                        Collections.shuffle(items);
                        callback.onLoaded(items);
                    } else {

                        callback.onLoaded(items);
                    }
                } catch (final JSONException e) {
                    showServerErrorDialog();
                }
            }
        }, (VolleyError error) -> reportError(callback, error));
        // The request is dropped when the fragment is detached. No callback then fires, and the
        // loading views stay as they were. Requests go to the app's one queue.
        if (getActivity() != null && isAdded()) {
            MyApplication.getRequestQueue(getActivity()).add(request);
        }
    }


    /**
     * Volley network and HTTP errors come here; the callback built in loadWallpapers turns them
     * into the server-failure dialog.
     */
    private static void reportError(final WallpaperLoadCallback callback, VolleyError error) {
        callback.onError(error);
    }

    /**
     * Builds a dialog from alert_dialog in the arcade font and shows it only while the activity is
     * not finishing. When the fragment is detached, it does nothing.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null && isAdded()){
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "ARCADECLASSIC.TTF");

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            // Back presses and outside touches do not close it; only the retry button does.
            dialog.setCancelable(false);
            ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
            ImageView errorImage = dialog.findViewById(R.id.imgie);
            TextView messageText = dialog.findViewById(R.id.textdilogv2);
            // Every single space becomes two, matching the doubled spacing in the title text.
            messageText.setText(getResources().getString(R.string.nointernent).replace(" ", "  "));
            messageText.setTypeface(face);
            errorImage.setImageResource(R.mipmap.ie);
            dialogIcon.setImageResource(R.mipmap.ie);
            TextView dialogTitle=dialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(face);
            dialogTitle.setText("No  Internet  Connection");
            Button retryButton=dialog.findViewById(R.id.tryagainbtn);
            retryButton.setTypeface(face);
            if (!getActivity().isFinishing())
                dialog.show();
            // If the device is still offline while this dialog shows, a new no-internet dialog
            // opens and the loading views are hidden. Otherwise the list reloads unshuffled with
            // the loading views shown. The last call dismisses this dialog on both paths.
            retryButton.setOnClickListener(v -> {
                if (!isOnline() && dialog.isShowing()){
                    showNoInternetDialog();
                    loadingText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                }
                else {
                    dialog.dismiss();
                    loadWallpapers(false);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            });}

    }
    /**
     * Uses the same layout and retry as the no-internet dialog, but with the server image, message
     * and title. It is reached from a JSON parse failure or a Volley error.
     */
    private void showServerErrorDialog() {
        if (getActivity() != null && isAdded()){
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "ARCADECLASSIC.TTF");

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);
            ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
            ImageView errorImage = dialog.findViewById(R.id.imgie);
            TextView messageText = dialog.findViewById(R.id.textdilogv2);
            messageText.setTypeface(face);
            messageText.setText(getResources().getString(R.string.server).replace(" ", "  "));
            errorImage.setImageResource(R.mipmap.sr);
            dialogIcon.setImageResource(R.mipmap.sr);
            TextView dialogTitle=dialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(face);
            dialogTitle.setText("Server  Failure");
            Button retryButton=dialog.findViewById(R.id.tryagainbtn);
            retryButton.setTypeface(face);
            if (!getActivity().isFinishing())
                dialog.show();
            retryButton.setOnClickListener(v -> {
                // Connectivity is checked first, so a server failure seen while offline turns into
                // the no-internet dialog.
                if (!isOnline() && dialog.isShowing()){
                    showNoInternetDialog();
                    loadingText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);

                }
                else {
                    dialog.dismiss();
                    loadWallpapers(false);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            });}

    }
    /**
     * Asks the application context's ConnectivityManager and returns true only when an active
     * network exists and is connected. getActivity() is dereferenced, so the fragment must be
     * attached.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().
                getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr==null){
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ? true : false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on each view creation: it clears the adapter and shows a PlaceholderAdapter until
        // data arrives.
        View view = inflater.inflate(R.layout.fragment_gifs, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        wallpapers = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rc);
        // With a single column, the grid acts as a vertical list.
        layoutManager=new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter();
        recyclerView.setAdapter(placeholderAdapter);
        loadingText=view.findViewById(R.id.loadingtext);
        loadingBar=view.findViewById(R.id.loadingP);
        Typeface face;
        face=Typeface.createFromAsset(getActivity().getAssets(),
                "ARCADECLASSIC.TTF");
        loadingText.setTypeface(face);
        // Tints the indeterminate spinner by multiplying its colours with a fixed colour.
        loadingBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        // The load starts before shuffleButton is assigned below. onLoaded uses shuffleButton, but
        // it runs only after onCreateView returns, when the field is already set.
        checkConnectionAndLoad();
        shuffleButton =getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Asks for a shuffled reload, then scrolls toward the top right away, over the
                // items already shown and before the new order arrives.
                loadWallpapers(true);
                //Scrolling
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,
                            new RecyclerView.State(), 0);
                }
                Toast.makeText(getActivity(),"Shuffling ..."
                        , Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
    /**
     * Builds the callback that links a fetched list to the RecyclerView, then hands it to
     * fetchWallpapers. onLoaded hides the loading views and shows the shuffle button.
     */
    private void loadWallpapers(final Boolean shuffle) {
        fetchWallpapers(new WallpaperLoadCallback() {

            @Override
            public void onLoaded(List<WallpaperItem> wallpapers) {
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                shuffleButton.setVisibility(View.VISIBLE);
                // The first success in this view replaces the placeholder with a GifAdapter. Later
                // loads clear and refill that adapter's own item list, then notify it.
                if (adapter == null) {
                    adapter = new app.wallpaper.adapter.GifAdapter(wallpapers, getActivity(), this::openWallpaper);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(wallpapers);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }

            // Notifies the host listener, then opens PopforGif with the item's large URL under
            // "img" and its name under "name", using a fade transition.
            private void openWallpaper(View view, WallpaperItem pair) {
                listener.onItemOpened();
                Intent intent = new Intent(getActivity(), PopforGif.class);
                intent.putExtra("img", pair.getLargeUrl());
                intent.putExtra("name", pair.getName());
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }

        }, shuffle);

    }

    /**
     * The host implements this to learn that an item is about to be opened.
     */
    public interface OnItemOpenedListener {
        void onItemOpened();
    }
}
