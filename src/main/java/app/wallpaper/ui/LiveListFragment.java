/*
 * Fetches live wallpapers as JSON with Volley into a two-column grid, and lets the user pick a
 * file of their own through EasyImage. onCreateView sets up the grid, the picker and the select
 * and shuffle buttons, then checks connectivity and calls loadWallpapers. Its callback creates a
 * WallpaperAdapter on the first success and refills it on later loads. parseWallpapers turns the
 * "bgs" array into WallpaperItems, shuffled if asked; parse and network failures both end in the
 * server-failure dialog. The select button runs a storage-permission check on API 23 and above
 * before opening the picker, and onActivityResult sends a picked file whose path ends in "gif" to
 * UserGif.
 */
package app.wallpaper.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.adapter.PlaceholderAdapter;
import app.wallpaper.adapter.WallpaperAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import maa.pixelwavewallpapers.Utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpapers.Activities.UserGif;
import maa.pixelwavewallpapers.DisplayActivities.pop_for_live;
import maa.pixelwavewallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import ru.katso.livebutton.LiveButton;

import app.wallpaper.RemoteUrls;
import app.wallpaper.WallpaperItem;
import app.wallpaper.WallpaperLoadCallback;

/**
 * Shows live wallpapers from RemoteUrls.liveUrl in a two-column grid. The select button lets the
 * user pick a file of their own, and a GIF is opened in UserGif.
 */
public class LiveListFragment extends Fragment {

    /**
     * Fixed once, when the class is initialised.
     */
    private static final String liveUrl = RemoteUrls.liveUrl;
    /**
     * Null until the first successful load in this view; loadWallpapers tests it to choose between
     * building a new adapter and refilling this one.
     */
    private WallpaperAdapter adapter;
    private List<WallpaperItem> wallpapers;
    private RecyclerView recyclerView;
    /**
     * Found in the host activity's layout, not in this fragment's view. onCreateView hides it and
     * each successful load shows it.
     */
    private ImageButton shuffleButton;
    /**
     * Built in onCreateView. onSelectClicked, onActivityResult and onRequestPermissionsResult all
     * use it, so they need the view to have been created first.
     */
    private EasyImage picker;
    ProgressBar loadingBar;
    private TextView loadingText;
    @SuppressLint("StaticFieldLeak")
    RecyclerView.LayoutManager layoutManager;
    LiveButton selectButton;

    /**
     * Returns true when a load was started. Offline, it shows the no-internet dialog unless the
     * activity is finishing and hides the loading views. Online, it starts an unshuffled load and
     * shows them.
     */
    private boolean checkConnectionAndLoad() {
        if (!isOnline()){
            if (!getActivity().isFinishing()){
                showNoInternetDialog();}
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            return false;
        }
        // The views are shown after the request is queued; onLoaded hides them when the
        // asynchronous response arrives.
        loadWallpapers(false);
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Successful responses go to parseWallpapers, and network or HTTP errors go to
     * callback.onError. The request is queued only while the fragment is attached; otherwise
     * nothing is sent and no callback fires.
     */
    private void fetchWallpapers(final WallpaperLoadCallback callback, final Boolean shuffle) {
        StringRequest request = new StringRequest(Request.Method.GET, liveUrl,
                response -> parseWallpapers(shuffle, callback, response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        if (getActivity() != null && isAdded()) {
            MyApplication.getRequestQueue(getActivity()).add(request);
        }
    }

    /**
     * Expects a JSON object with a "bgs" array whose entries carry "img" and "name". Each entry
     * becomes one WallpaperItem in response order, with optString giving "" for a missing field.
     * Invalid JSON or a missing "bgs" key shows the server-failure dialog directly and never
     * reaches callback.onError.
     */
    private void parseWallpapers(Boolean shuffle, WallpaperLoadCallback callback, String response) {
        List<WallpaperItem> items=new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(response);

            JSONArray bgs = jsonObj.getJSONArray("bgs");

            for (int i = 0; i < bgs.length(); i++) {
                JSONObject c = bgs.getJSONObject(i);
                WallpaperItem item=new WallpaperItem(c.optString("img"), c.optString("name"));
                items.add(item);
            }
            // Both branches deliver the same items, and only the shuffled order differs. An empty
            // array still reaches onLoaded and leaves the grid empty.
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

    /**
     * From API 23 on, storage permission is checked at run time before the picker is used. Older
     * releases grant it at install, so both paths branch on picker.canDeviceHandleGallery() in the same way.
     */
    private void onSelectClicked(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without permission nothing opens now. showStoragePermissionRationale either shows a
            // toast or requests the permission, and a later grant opens the chooser from
            // onRequestPermissionsResult.
            if (hasStoragePermission()) {
                // When a gallery is available, the chooser offers camera and gallery; otherwise
                // the camera opens directly.
                if (picker.canDeviceHandleGallery())
                    picker.openChooser(this);
                else
                    picker.openCameraForImage(this);
            } else {
                showStoragePermissionRationale();
            }
        } else {
            if (picker.canDeviceHandleGallery())
                picker.openChooser(this);
            else
                picker.openCameraForImage(this);
        }
    }

    /**
     * If the system says a rationale should be shown, only a toast explains the need and no
     * request is made. Otherwise the permission is requested with code 2, which
     * onRequestPermissionsResult matches.
     */
    private void showStoragePermissionRationale() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.
                permission.
                WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(getActivity()
                    , "Write External Storage permission allows us to do store images." +
                                    " Please allow this permission in App Settings."
                    , Toast.LENGTH_LONG).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Every activity result goes to the picker together with the host activity. When the fragment
     * has no activity, the result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            picker.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource lastTakenPhoto) {
                    // Only the first file is checked, since the picker allows a single selection.
                    // The test is case-sensitive on the path's ending, so "x.gif" passes while
                    // "x.GIF" or "x.png" shows the toast.
                    if (files[0].getFile().getAbsolutePath().endsWith("gif")) {
                        Intent intent = new Intent(getActivity(), UserGif.class);
                        intent.putExtra("imggif", files[0].getFile().getAbsolutePath());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Sorry, you need GIF file", Toast.LENGTH_SHORT).show();
                    }
                }

                // Cancelling and picker errors do nothing, so the grid stays as it was.
                @Override
                public void onCanceled(MediaSource lastTakenPhoto) {

                }

                @Override
                public void onImagePickerError(Throwable error, MediaSource lastTakenPhoto) {

                }
            });
        }
    }

    /**
     * Builds a non-cancelable dialog from alert_dialog in the arcade font and shows it unless the
     * activity is finishing. When the fragment is detached, it does nothing.
     */
    private void showNoInternetDialog() {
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
            // Every single space becomes two, matching the doubled spacing in the title.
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
     * Uses the same layout and retry as the no-internet dialog, with the server image and text. It
     * is reached from a parse failure or a Volley error.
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
            errorImage.setImageResource(R.mipmap.sr);
            dialogIcon.setImageResource(R.mipmap.sr);
            TextView dialogTitle=dialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(face);
            messageText.setText(getResources().getString(R.string.server).replace(" ", "  "));
            dialogTitle.setText("Server  Failure");
            Button retryButton=dialog.findViewById(R.id.tryagainbtn);
            retryButton.setTypeface(face);
            if (!getActivity().isFinishing())
                dialog.show();
            retryButton.setOnClickListener(v -> {
                // Connectivity is checked first, so a server failure seen while offline becomes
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
     * Returns true only when the application context's ConnectivityManager reports an active,
     * connected network. getActivity() is dereferenced, so the fragment must be attached.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr==null){
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ? true : false;

    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation clears the adapter and shows a PlaceholderAdapter until data arrives.
        View view = inflater.inflate(R.layout.fragment_live__wallpapers, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        wallpapers = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rc);
        // Items are laid out two per row.
        layoutManager=new GridLayoutManager(getActivity(),2);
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
        selectButton=view.findViewById(R.id.select);
        selectButton.setTypeface(face);
        // The picker offers camera and gallery, one file at a time, and does not copy images into
        // the public gallery. Its folder name is the app name in upper case.
        picker = new EasyImage.Builder(getActivity())
                .setChooserTitle("Select Picture")

                .setCopyImagesToPublicGalleryFolder(false)

                .setChooserType(ChooserType.CAMERA_AND_GALLERY)

                .setFolderName(getActivity().getResources().getString(R.string.app_name).toUpperCase())

                .allowMultiple(false)

                .build();
        selectButton.setOnClickListener(v -> onSelectClicked(v));
        // Found in the host activity's layout and hidden until a successful load shows it.
        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Asks for a shuffled reload, then scrolls toward the top right away, before the
                // new order arrives.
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
        loadingBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        // The load starts last, after shuffleButton and the picker are set. onLoaded runs only
        // once the asynchronous response comes back.
        checkConnectionAndLoad();
        return view;
    }

    /**
     * Handles only request code 2, sent from showStoragePermissionRationale. On a grant it opens
     * the chooser directly, without the gallery check made in onSelectClicked. A denial or an
     * empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            picker.openChooser(this);
        }
}
    /**
     * Checks only WRITE_EXTERNAL_STORAGE; onSelectClicked calls it on API 23 and above.
     */
    private boolean hasStoragePermission() {
        return (ContextCompat.
                checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Builds the callback that links a fetched list to the grid, then hands it to fetchWallpapers.
     * onLoaded hides the loading views and shows the shuffle button.
     */
    private void loadWallpapers(final Boolean shuffle) {
        fetchWallpapers(new WallpaperLoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> wallpapers) {
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                shuffleButton.setVisibility(View.VISIBLE);
                // The first success replaces the placeholder with a WallpaperAdapter. Later loads
                // clear and refill that adapter's item list in place, then notify it.
                if (adapter == null) {
                    adapter = new WallpaperAdapter(wallpapers,
                            getActivity(),
                            this::openWallpaper);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(wallpapers);
                    adapter.notifyDataSetChanged();
                }
            }

            // Network and HTTP errors reach here and show the server-failure dialog.
            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }

            // Opens pop_for_live with the item's large URL under "img" and its name under "name",
            // using a fade transition. No listener is notified here.
            private void openWallpaper(View view, WallpaperItem pair) {
                Intent intent = new Intent(getActivity(), pop_for_live.class);
                intent.putExtra("img", pair.getLargeUrl());
                intent.putExtra("name", pair.getName());
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }

        }, shuffle);

    }




}
