/*
 * Lists the GIFs saved under the "favgif" key of StringListStore, in reverse of their stored
 * order, in a one-column grid, and opens PopforGif for a tapped item. onCreateView shows a
 * placeholder adapter and loads once. onResume loads again so the list matches the store each time
 * the fragment resumes. loadFavorites rebuilds the list, and updateAdapter creates the GifAdapter
 * on its first call and replaces that adapter's contents on later calls.
 */
package app.wallpaper.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.ItemClickListener;
import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;
import app.wallpaper.adapter.GifAdapter;
import app.wallpaper.adapter.PlaceholderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpapers.DisplayActivities.PopforGif;
import maa.pixelwavewallpapers.R;

public class FavGifsFragment extends Fragment {

    RecyclerView.LayoutManager layoutManager;
    List<WallpaperItem> items;
    ArrayList<WallpaperItem> favorites;
    TextView emptyText;
    private RecyclerView recyclerView;
    private List<WallpaperItem> cache;
    private GifAdapter adapter;

    /**
     * Copies each stored item into a new WallpaperItem that keeps only the large URL and the name,
     * then reverses the list so the last stored entry comes first. emptyText must already be
     * found, since this hides it when the list is not empty.
     */
    private void loadFavorites() {
        StringListStore store = new StringListStore(getActivity());
        items = new ArrayList<>();
        favorites = store.loadList("favgif", WallpaperItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            WallpaperItem w = new WallpaperItem(favorites.get(i).getLargeUrl(), favorites.get(i).getName());
            items.add(w);
        }
        if (items.size() != 0) {
            emptyText.setVisibility(View.GONE);
        }
        Collections.reverse(items);
        updateAdapter(items);

    }

    public void updateAdapter(List<WallpaperItem> response) {
        if (adapter == null) {
            // Called the first time this view loads; it replaces the placeholder adapter with the
            // real one.
            adapter = new GifAdapter(response, getActivity(), new ItemClickListener() {
                @Override
                public void onItemClick(View view, WallpaperItem item) {
                    Intent intent = new Intent(getActivity(), PopforGif.class);
                    intent.putExtra("img", item.getLargeUrl());
                    // An empty name is passed as an empty string.
                    if (!item.getName().isEmpty())
                        intent.putExtra("name", item.getName());
                    else intent.putExtra("name", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {

            adapter.getItems().clear();
            adapter.getItems().addAll(response);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_gif, container, false);
        // A new view gets a new adapter on its first load; the old one is attached to the old view.
        adapter = null;
        cache = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rc);

        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Holds the list until loadFavorites attaches the real adapter.
        recyclerView.setAdapter(new PlaceholderAdapter());

        emptyText = view.findViewById(R.id.favtext);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        emptyText.setTypeface(tf);


        loadFavorites();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
        // loadFavorites only hides the empty text, so it is shown again here once the last
        // favourite is gone.
        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

}
