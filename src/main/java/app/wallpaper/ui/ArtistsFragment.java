/*
 * Shows a list of artists loaded from a remote JSON file and opens an artist page when one is
 * tapped. onCreateView sets up the scroller and calls loadArtists, which passes fetchArtists a
 * callback. fetchArtists parses the Volley response into Artist objects and hands them back, and
 * the callback either builds the adapter or refills it. Connectivity is checked through
 * isNetworkAvailable. An offline or failed load shows a dialog that cannot be cancelled, and its
 * retry button checks again, then either opens the no-internet dialog or reloads. The adapter, the
 * scroller and the loading views are fields shared by all these paths.
 */
package app.wallpaper.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.Artist;
import app.wallpaper.ItemLoadCallback;
import app.wallpaper.adapter.ArtistAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpapers.Activities.ArtistsPage;
import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistsFragment extends Fragment {

    @SuppressLint("StaticFieldLeak")
    RecyclerView.LayoutManager layoutManager;
    /**
     * Address that fetchArtists requests; the response must be a JSON object holding a "bgs"
     * array.
     */
    String jsonUrl = "https://wallpapers.example/list.json?dl=1";
    private DiscreteScrollView scrollView;
    private ArtistAdapter adapter;
    private List<Artist> artists;
    /**
     * Set through setListener. openArtistPage calls it directly, so it must be set before any
     * artist is tapped.
     */
    private ArtistClickListener listener;
    private TextView loadingText;
    ProgressBar loadingProgress;

    /**
     * When offline, shows the no-internet dialog and hides the loading views. When online, starts
     * a load and shows them; the load's callback hides them again once data arrives. Returns the
     * connectivity result.
     */
    private boolean updateLoadingState() {
        boolean isOnline = isNetworkAvailable();
        if (!isOnline) {
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadArtists();
            loadingText.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
        return isOnline;

    }

    /**
     * Issues a GET for jsonUrl. On success it builds the whole list before calling
     * callback.onLoaded, so the caller never sees a partial list. Network or HTTP errors go to
     * callback.onError.
     */
    private void fetchArtists(ItemLoadCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, jsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Artist> artists = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.getJSONArray("bgs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an entry missing
                        // some fields still becomes an Artist.
                        Artist art = new Artist(
                                jsonObject.optString("json_url"),
                                jsonObject.optString("name"),
                                jsonObject.optString("cover"),
                                jsonObject.optString("facebook"),
                                jsonObject.optString("instagram"),
                                jsonObject.optString("twitter"),
                                jsonObject.optString("site")
                        );
                        artists.add(art);
                    }
                    callback.onLoaded(artists);
                } catch (JSONException e) {
                    // A body that is not the expected JSON never reaches onLoaded; the user gets
                    // the server failure dialog instead.
                    showServerFailureDialog();
                }
            }
        }, callback::onError);
        // The request goes on the queue from MyApplication; Volley delivers both listeners on the
        // main thread, so the callbacks can touch views.
        MyApplication.getRequestQueue(getActivity()).add(request);
    }

    /**
     * Returns early when the fragment is detached, because the dialog needs the activity for its
     * context, assets and resources.
     */
    private void showNoInternetDialog() {
        if (getActivity() == null || !isAdded()) return;
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        // Cannot be closed with back or an outside tap; only the retry button dismisses it.
        dialog.setCancelable(false);
        ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = dialog.findViewById(R.id.imgie);
        TextView messageText = dialog.findViewById(R.id.textdilogv2);
        // Doubles every space, e.g. "No signal" becomes "No  signal", to match the double-spaced
        // title set below.
        String string = getResources().getString(R.string.nointernent).replace(" ", "  ");
        messageText.setText(string);
        messageText.setTypeface(typeface);
        errorImage.setImageResource(R.mipmap.ie);
        dialogIcon.setImageResource(R.mipmap.ie);
        TextView dialogTitle = dialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText("No  Internet  Connection");
        final Button retryButton = dialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        // The dialog is built but not shown while the activity is finishing.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still offline while this dialog is up: opens a fresh no-internet dialog and
                // keeps the loading views hidden. Otherwise: closes this dialog, reloads and shows
                // the loading views.
                if (!isNetworkAvailable() && dialog.isShowing()) {
                    if (!getActivity().isFinishing()) {
                        showNoInternetDialog();
                    }
                    loadingText.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadArtists();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so the old dialog always closes; when offline, the new
                // one takes its place.
                dialog.dismiss();
            }
        });
    }

    /**
     * Same layout and retry behaviour as the no-internet dialog, with the server text, icons and
     * title. It is reached from a JSON parse error or a Volley error.
     */
    private void showServerFailureDialog() {
        if (getActivity() == null || !isAdded()) return;
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon2);
        ImageView errorImage = dialog.findViewById(R.id.imgie);
        TextView messageText = dialog.findViewById(R.id.textdilogv2);
        messageText.setTypeface(typeface);
        String string = getResources().getString(R.string.server).replace(" ", "  ");
        messageText.setText(string);
        errorImage.setImageResource(R.mipmap.sr);
        dialogIcon.setImageResource(R.mipmap.sr);
        TextView dialogTitle = dialog.findViewById(R.id.titledialog);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText("Server  Failure");
        final Button retryButton = dialog.findViewById(R.id.tryagainbtn);
        retryButton.setTypeface(typeface);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the no-internet retry: still offline switches to that dialog,
                // otherwise the list is fetched again.
                if (!isNetworkAvailable() && dialog.isShowing()) {
                    if (!getActivity().isFinishing()) {
                        showNoInternetDialog();
                    }
                    loadingText.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadArtists();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs an attached fragment, since it reads the activity's application context. Returns false
     * when there is no ConnectivityManager, no active network, or the network is not connected.
     */
    public boolean isNetworkAvailable() {
        Context cxt = getActivity().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    @SuppressLint("CheckResult")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        artists = new ArrayList<>();
        scrollView = view.findViewById(R.id.rc);

        layoutManager = new GridLayoutManager(getActivity(), 1);
        scrollView.setItemTransitionTimeMillis(120);
        // The centred item is drawn at full size and items away from the centre shrink towards
        // 80%, scaled around their bottom centre; moving between items takes 120 ms.
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());

        scrollView.setHasFixedSize(true);

        loadArtists();
        //init views
        loadingText = view.findViewById(R.id.loadingtext);
        loadingProgress = view.findViewById(R.id.loadingP);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        loadingText.setTypeface(typeface);

        loadingProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        // Online, this starts a second fetch and shows the loading views; offline, it shows the
        // no-internet dialog instead.
        updateLoadingState();

        // Looked up in the activity layout, not the fragment's, so the host activity must contain
        // shufflebtn.
        ImageButton shuffle = getActivity().findViewById(R.id.shufflebtn);
        shuffle.setVisibility(View.GONE);
        return view;
    }

    /**
     * Each result hides the loading views. The first result creates the adapter and attaches it to
     * the scroller; later results reuse that adapter.
     */
    private void loadArtists() {
        fetchArtists(new ItemLoadCallback() {
            @Override
            public void onLoaded(List<Artist> response) {
                loadingText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                // update adapter
                if (adapter == null) {
                    adapter = new ArtistAdapter(response, getActivity(), (view, artist) -> {
                        openArtistPage(view, artist);
                    });
                    scrollView.setAdapter(adapter);
                } else {
                    // Swaps the contents in place so the scroller keeps the same adapter.
                    adapter.getItems().clear();
                    adapter.getItems().addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                // Any Volley error, including no response, shows the server failure dialog.
                showServerFailureDialog();
            }
        });
    }

    public void setListener(ArtistClickListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener first, then opens ArtistsPage with the artist's json_url and name as
     * extras, using a fade transition.
     */
    private void openArtistPage(View view, Artist artist) {
        listener.onArtistClicked();
        Intent intent = new Intent(getActivity(), ArtistsPage.class);
        intent.putExtra("json_url", artist.getJsonUrl());
        intent.putExtra("name", artist.getName());
        startActivity(intent);
        if(getActivity()!=null)
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Callback the host sets through setListener; it runs just before the artist page opens.
     */
    public interface ArtistClickListener {

        void onArtistClicked();
    }
}
