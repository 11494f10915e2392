package androidx.constraintlayout.motion.widget;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.l_2;

public class h_2 extends androidx.constraintlayout.widget.d_2 implements j_2.d_2 {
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

    public boolean t() {
        return false;
    }

    @Override
    public void b(j_2 layout, int from, int to) {
    }

    @Override
    public void c(j_2 layout, int state) {
    }

    public boolean u() {
        return this.k;
    }

    public boolean v() {
        return this.j;
    }

    @Override
    public void a(j_2 layout, int from, int to, float fraction) {
    }

    public void w(Canvas canvas) {
    }

    @Override
    protected void m(AttributeSet attributeSet) {
        super.m(attributeSet);
        if (attributeSet != null) {
            // Each boolean keeps its current value when the attribute is absent. The TypedArray is
            // recycled after reading.
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, l_2.a7);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                if (index == l_2.c7) {
                    this.j = obtainStyledAttributes.getBoolean(index, this.j);
                } else if (index == l_2.b7) {
                    this.k = obtainStyledAttributes.getBoolean(index, this.k);
                }
            }
            obtainStyledAttributes.recycle();
        }
    }

    public void setProgress(float progress) {
        this.l = progress;
        if (this.b > 0) {
            // This branch requires a ConstraintLayout parent. m is refilled on every call before
            // its first b entries receive the progress.
            this.m = l((ConstraintLayout) getParent());
            for (int i = 0; i < this.b; i++) {
                x(this.m[i], progress);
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
                x(childAt, progress);
            }
        }
    }

    /**
     * Does nothing here, so setProgress only stores the value unless this is overridden.
     */
    public void x(View view, float progress) {
    }

    protected h_2() {
        super(null);
    }
}
