/*
 * A ConstraintHelper that stores a progress value and passes it, through an overridable per-view
 * hook, to its referenced views or, when it references none, to its non-helper siblings. Two
 * booleans are read from XML attributes when the helper is inflated. It implements MotionLayout's
 * transition listener, but every callback is empty, so progress moves only through explicit
 * setProgress calls.
 */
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

public class MotionProgressHelper extends ConstraintHelper implements MotionLayout.TransitionListener {
    /**
     * Set from the onShow attribute in init, and read back through isUsedOnShow; false when the
     * attribute is absent.
     */
    private boolean useOnShow;
    private float progress;
    /**
     * Holds the referenced views from the last setProgress call that had referenced ids; null
     * until then.
     */
    protected View[] views;
    /**
     * Set from the onHide attribute in init under the same default rule as useOnShow.
     */
    private boolean useOnHide;

    /**
     * Returns the last value passed to setProgress, and 0 before any call.
     */
    public float getProgress() {
        return this.progress;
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
        return this.useOnHide;
    }

    public boolean isUsedOnShow() {
        return this.useOnShow;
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
        // The ConstraintHelper attributes are handled by the superclass first; this method only
        // adds the two booleans.
        super.init(attributeSet);
        if (attributeSet != null) {
            // Each boolean keeps its current value when the attribute is absent. The TypedArray is
            // recycled after reading.
            TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.MotionHelper);
            int indexCount = attributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = attributes.getIndex(i);
                if (index == R.styleable.MotionHelper_onShow) {
                    this.useOnShow = attributes.getBoolean(index, this.useOnShow);
                } else if (index == R.styleable.MotionHelper_onHide) {
                    this.useOnHide = attributes.getBoolean(index, this.useOnHide);
                }
            }
            attributes.recycle();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // mCount is the number of referenced ids, inherited from ConstraintHelper.
        if (this.mCount > 0) {
            // This branch requires a ConstraintLayout parent. views is refilled on every call before
            // its first mCount entries receive the progress.
            this.views = getViews((ConstraintLayout) getParent());
            for (int i = 0; i < this.mCount; i++) {
                setProgress(this.views[i], progress);
            }
            return;
        }
        // Without referenced views, every sibling except other helpers of this kind receives the progress.
        ViewGroup parent = (ViewGroup) getParent();
        // The parent must be a ViewGroup. Skipping MotionProgressHelper instances means these
        // helpers never set each other's progress.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (!(childAt instanceof MotionProgressHelper)) {
                setProgress(childAt, progress);
            }
        }
    }

    /**
     * Does nothing here, so setProgress only stores the value unless this is overridden.
     */
    public void setProgress(View view, float progress) {
    }

    /**
     * Hands a null context to ConstraintHelper, and is protected, so only subclasses can build an
     * instance this way.
     */
    protected MotionProgressHelper() {
        super(null);
    }

    public MotionProgressHelper(Context context) {
        super(context);
    }

    public MotionProgressHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
