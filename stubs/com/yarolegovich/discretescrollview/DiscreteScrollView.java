package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

/**
 * Stand-in for the DiscreteScrollView library (not served here): a horizontal carousel that snaps
 * the nearest item to the centre when a swipe ends and hands every visible item to the transformer with its
 * distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private DiscreteScrollItemTransformer transformer;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A horizontal LinearLayoutManager stands in for the library's own layout manager, and the
        // stub lacks the library's orientation setting, current-item query and item-change
        // listeners.
        super.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) snapToCentre();
            }
        });
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> transformItems());
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (getLayoutManager() != null) {
            throw new IllegalArgumentException("DiscreteScrollView keeps its own layout manager");
        }
        super.setLayoutManager(layout);
    }

    private int transitionTimeMillis = 150;

    /** How long a snap to the nearest item takes. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    private void snapToCentre() {
        View nearest = null;
        int distance = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int d = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
            if (nearest == null || Math.abs(d) < Math.abs(distance)) {
                nearest = child;
                distance = d;
            }
        }
        if (distance != 0) smoothScrollBy(distance, 0, null, transitionTimeMillis);
    }

    private void transformItems() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float width = Math.max(1, child.getWidth());
            transformer.transformItem(child, (childCentre - centre) / width);
        }
    }
}
