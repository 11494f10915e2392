package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.R;

public class h_2 extends ConstraintHelper implements MotionLayout.TransitionListener {
    private boolean j;
    private float l;
    protected View[] m;
    private boolean k;

    /**
     * Returns the last value passed to setProgress, and 0 before any call.
     */
    public float getProgress() {
        return this.l;
    }

    public boolean isDecorator() {
        return false;
    }

    @Override
    public void onTransitionStarted(MotionLayout layout, int from, int to) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout layout, int state) {
    }

    public boolean isUseOnHide() {
        return this.k;
    }

    public boolean isUsedOnShow() {
        return this.j;
    }

    @Override
    public void onTransitionChange(MotionLayout layout, int from, int to, float fraction) {
    }

    @Override
    public void onTransitionTrigger(MotionLayout layout, int triggerId, boolean positive, float progress) {
    }

    public void onPreDraw(Canvas canvas) {
    }

    @Override
    protected void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        if (attributeSet != null) {
            // Each boolean keeps its current value when the attribute is absent. The TypedArray is
            // recycled after reading.
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.MotionHelper);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                if (index == R.styleable.MotionHelper_onShow) {
                    this.j = obtainStyledAttributes.getBoolean(index, this.j);
                } else if (index == R.styleable.MotionHelper_onHide) {
                    this.k = obtainStyledAttributes.getBoolean(index, this.k);
                }
            }
            obtainStyledAttributes.recycle();
        }
    }

    public void setProgress(float progress) {
        this.l = progress;
        if (this.mCount > 0) {
            // This branch requires a ConstraintLayout parent. m is refilled on every call before
            // its first b entries receive the progress.
            this.m = getViews((ConstraintLayout) getParent());
            for (int i = 0; i < this.mCount; i++) {
                setProgress(this.m[i], progress);
            }
            return;
        }
        // Without referenced views, every sibling except other helpers of this kind receives the progress.
        ViewGroup parent = (ViewGroup) getParent();
        // The parent must be a ViewGroup. Skipping h_2 instances means these helpers never set
        // each other's progress.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (!(childAt instanceof h_2)) {
                setProgress(childAt, progress);
            }
        }
    }

    /**
     * Does nothing here, so setProgress only stores the value unless this is overridden.
     */
    public void setProgress(View view, float progress) {
    }

    protected h_2() {
        super(null);
    }

    public h_2(Context context) {
        super(context);
    }

    public h_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
