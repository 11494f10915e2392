/*
 * Shows a bottom-sheet dialog with a three-column grid of remote sticker images and hands the
 * chosen image back as a Bitmap. setupDialog inflates the sheet layout and hooks a state callback
 * onto the sheet's BottomSheetBehavior, so dragging the sheet fully away dismisses the fragment.
 * It then attaches a StickerAdapter. Each cell loads its image through Glide and shows a spinner
 * until the load ends. Tapping a cell starts a second Glide load of the same URL as a Bitmap and
 * passes the result to the StickerListener when it is ready, while the sheet closes at once.
 */
package app.wallpaper.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.wallpaper.SizedTarget;

import maa.pixelwavewallpapers.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StickerSheetFragment extends BottomSheetDialogFragment {
    /**
     * Read at tap time, so when it is null a tap only closes the sheet. It is a plain field, so a
     * re-created fragment starts without a listener.
     */
    private StickerListener listener;
    /**
     * Written by every cell whose bind-time load succeeds, so it holds whichever cell image
     * finished last, not the tapped one.
     */
    private Bitmap selectedBitmap;

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);

        // Inflated with a null root, so the view gets its layout params when setContentView
        // attaches it to the dialog.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // After setContentView, the content view's parent is the sheet container inside the
        // dialog's CoordinatorLayout, and its params carry the behavior that drives dragging. The
        // cast only holds once the view has been attached on the line above.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // Only a BottomSheetBehavior can take the callback; any other behavior leaves the sheet
        // without hide-to-dismiss.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        RecyclerView recyclerView = contentView.findViewById(R.id.rvEmoji);
        // Three columns, one sticker per cell, in the adapter's array order.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new StickerAdapter());
    }

    /**
     * Dismisses the fragment when the sheet is dragged to STATE_HIDDEN, so the fragment does not
     * outlive its invisible sheet. Collapsed, expanded and other states are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        // Slide progress is not used; the abstract callback requires this method.
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Replaces any earlier listener. Call it before the user taps, or the tap delivers nothing.
     */
    public void setStickerListener(StickerSheetFragment.StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Feeds the grid from a fixed list. A cell's position is both its index in the grid and the
     * key used to reload its image on tap.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        /**
         * The item count is this array's length, so adding or removing entries changes the grid
         * with no other edit.
         */
        String[] stickerUrls = {
                "https://i.imgur.com/f1ZmF1x.png",
                "https://i.imgur.com/yQxIAWD.png",
                "https://i.imgur.com/8izzTUl.png",
                "https://i.imgur.com/0xEW9qB.png",
                "https://i.imgur.com/bpQu88Q.png",
                "https://i.imgur.com/Rxu3aOC.png",
                "https://i.imgur.com/3YBaBS6.png",
                "https://i.imgur.com/5VVTLo0.png",
                "https://i.imgur.com/yU2yqCl.gif",
                "https://i.imgur.com/RXkTH9O.png",
                "https://i.imgur.com/mnZypLf.png",
                "https://i.imgur.com/uhVP5iz.png",
                "https://i.imgur.com/QZHE22V.png",
                "https://i.imgur.com/hFLwsdK.png",
                "https://i.imgur.com/Lw96ONt.png",
                "https://i.imgur.com/aEb9Mas.png",
                "https://i.imgur.com/xZeatS4.png",
                "https://i.imgur.com/g5FNkPx.png",
                "https://i.imgur.com/Uy82oae.png",
                "https://i.imgur.com/77rRi3f.png",
                "https://i.imgur.com/BJkWnDy.png",
                "https://i.imgur.com/yS9f1kR.png",
                "https://i.imgur.com/Pai3btg.png",
                "https://i.imgur.com/URdUlka.png",
                "https://i.imgur.com/vpS2OPL.png",
                "https://i.imgur.com/ra9DCDs.png",
                "https://i.imgur.com/OiF8vjK.png",
                "https://i.imgur.com/MPEZZRV.png",
                "https://i.imgur.com/fy8uhDL.png",
                "https://i.imgur.com/VnsF431.png",
                "https://i.imgur.com/p3c7Iy2.png",
                "https://i.imgur.com/nEjAMb8.png",
                "https://i.imgur.com/1ld3PBM.png",
                "https://i.imgur.com/lhBaMvd.png",
                "https://i.imgur.com/y7h67cY.png",
                "https://i.imgur.com/hNgHfkh.png",
                "https://i.imgur.com/KL0sdsm.png",
                "https://i.imgur.com/bXmdsW3.png",
                "https://i.imgur.com/KFX2vIy.png",
                "https://i.imgur.com/Cn7E1bd.png",
                "https://i.imgur.com/BPcoFqX.png",
                "https://i.imgur.com/TyDPwla.png",
                "https://i.imgur.com/OJBqh5A.png",
                "https://i.imgur.com/iWT5QQJ.png",
                "https://i.imgur.com/uMu1pGK.png",
                "https://i.imgur.com/FhTYESu.png",
                "https://i.imgur.com/D9Vt2jp.png",
                "https://i.imgur.com/Lz8Mpvk.png",
                "https://i.imgur.com/JOaYNty.png",
                "https://i.imgur.com/C2FBpPN.png",
                "https://i.imgur.com/H5ZusNF.png",
                "https://i.imgur.com/UmHXBEp.png"
        };

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return stickerUrls.length;
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // Each bind starts a new Glide request on the cell's ImageView. Glide drops the
            // earlier request on that view, so a recycled row does not show a late image from its
            // old position.
            holder.bind(position);
        }

        /**
         * The click handler is set once, when the holder is created, and reads the position only
         * at tap time, so it stays correct after the holder is recycled.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            StickerViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgSticker);
                progressBar = itemView.findViewById(R.id.progress);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() can be null if the fragment is already detached when the
                        // tap arrives. Without a listener the load is skipped and only dismiss
                        // runs.
                        if (listener != null && getActivity() != null) {
                            Glide.with(getActivity())
                                    .asBitmap()
                                    .load(stickerUrls[getLayoutPosition()])
                                    .into(new SizedTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Usually runs after the sheet is gone, because
                                            // dismiss below does not wait for the load. The
                                            // request is bound to the activity, not this fragment,
                                            // so it can still finish.
                                            listener.onStickerSelected(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        }
                        // Runs on every tap, with or without a listener.
                        dismiss();
                    }
                });
            }

            /**
             * Returning false from both listener methods lets Glide still put the result into
             * imageView. The spinner is hidden once the load succeeds or fails.
             */
            @SuppressLint("CheckResult")
            void bind(int position) {
                RequestOptions requestOptions = new RequestOptions();
                // The returned object is ignored. This relies on RequestOptions changing itself in
                // place, and the CheckResult suppression above silences the lint warning about it.
                // ALL keeps both the source data and the decoded result on disk.
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .asBitmap()
                        .apply(requestOptions)
                        .load(stickerUrls[position])
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                // Overwritten by each cell that finishes, in finishing order.
                                selectedBitmap = resource;
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                        }).into(imageView);
            }
        }
    }

    public interface StickerListener {
        void onStickerSelected(Bitmap bitmap);
    }
}
