package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView's item transformer (the library is not served here). position
 * is the item's distance from the centre in item widths: 0 in the middle, -1 one item to the left.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
