package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView's scale pivot (the library is not served here): the point of
 * an item that stays in place while it is scaled.
 */
public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        Pivot create() {
            return new Pivot(true, ordinal() / 2f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        Pivot create() {
            return new Pivot(false, ordinal() / 2f);
        }
    }

    private final boolean horizontal;
    private final float fraction;

    private Pivot(boolean horizontal, float fraction) {
        this.horizontal = horizontal;
        this.fraction = fraction;
    }

    void setOn(View view) {
        if (horizontal) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }
}
