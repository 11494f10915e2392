/*
 * An abstract crop shape that keeps a center, radius, bounds, stroke settings, four paints and an
 * offscreen ARGB bitmap the size of the bounds. Subclasses supply drawing, touch handling,
 * geometry updates and the edge getters. CropBoxBuilder gathers the settings and picks a subclass
 * by shape type. It then calls configure before initPaints, and that order is required because
 * initPaints reads the bounds and stroke values that configure stores.
 */
package maa.pixelwavewallpapers.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;

import maa.pixelwavewallpapers.R;

public abstract class CropBox
{

	public enum DragMode
	{
		resize, move, none
	}

	protected    Rect             bounds;
	protected    float            radius, centerX, centerY, posX, posY;
	protected    int              strokeColor, strokeWidth, minSize, halfMinSize, handleIndex, halfDefaultSize;
	protected    DragMode         touchMode;
	protected    Paint            borderPaint, shadowPaint, bitmapPaint, clearPaint;
	protected    Canvas        canvas;
	protected    Bitmap        bitmap;
	protected    Context context;

	protected CropBox(Context context)
	{
		this.context = context;
		// The integer division truncates, so an odd pixel size loses its half pixel.
		halfDefaultSize = this.context
				.getResources()
				.getDimensionPixelSize(R.dimen.default_box_size) / 2;
		minSize = this.context
				.getResources()
				.getDimensionPixelSize(R.dimen.min_box_Size);
		// Truncates as well: a minSize of 45 gives 22.
		halfMinSize = minSize / 2;
	}

	/**
	 * configure must have run first, because the bitmap is sized from bounds. Bounds with zero
	 * width or height make createBitmap throw.
	 */
	protected void initPaints()
	{
		borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		// These settings replace the white color and apply the configured stroke values.
		borderPaint.setColor(strokeColor);
		borderPaint.setStrokeWidth(strokeWidth);

		shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setAntiAlias(true);

		clearPaint = new Paint();
		clearPaint.setColor(Color.WHITE);
		// With XOR, pixels where both the source and the destination are opaque come out cleared.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		// About half opacity (128 of 255).
		bitmapPaint.setAlpha(128);

		bitmap = Bitmap.createBitmap(
				bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

	}

	/**
	 * The offsets are subtracted, so positive values move the center left and up. Geometry is not
	 * recomputed here, and the result is always true.
	 */
	public boolean offsetCenter(float offx, float offy)
	{
		centerX -= offx;
		centerY -= offy;

		return true;
	}

	public abstract void draw(Canvas c);

	public abstract boolean onTouch(MotionEvent event);

	/**
	 * @param index Index of the active handle
	 */
	public void setHandleIndex(int index)
	{
		handleIndex = index;
		// Lets the subclass recompute its shape for the newly active handle.
		updateGeometry();
	}

	protected abstract void updateGeometry();

	public float getRadius()
	{
		return radius;
	}

	protected void configure(
			float cx, float cy, Rect bounds, float r,
			int strokeColor, int strokeWidth, int startHandleIndex)
	{
		this.bounds = bounds;

		// The center is the given coordinate plus half the bounds size. For example, cx 10 with a
		// width of 101 gives 10 + 50 = 60.
		centerX = cx + bounds.width() / 2;
		centerY = cy + bounds.height() / 2;
		radius = r;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		handleIndex = startHandleIndex;
	}

	public void setStrokeColor(int strokeColor)
	{
		this.strokeColor = strokeColor;
		// Needs initPaints to have run, as it has on any box returned by build.
		borderPaint.setColor(this.strokeColor);
	}

	public void setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
		borderPaint.setStrokeWidth(this.strokeWidth);
	}


	abstract public int getLeft();

	abstract public int getTop();

	abstract public int getRight();

	abstract public int getBottom();

	abstract public void setBounds(Rect bounds);

	public static class CropBoxBuilder
	{
		private int strokeWidth, strokeColor, shapeType, handleIndex;

		public CropBox build(Context context)
		{
			CropBox b;
			// Shape type 1 selects AlternateCropBox, and every other value falls back to
			// DefaultCropBox.
			switch(shapeType){
				case 0: b = new DefaultCropBox(context); break;
				case 1: b = new AlternateCropBox(context); break;
				default: b = new DefaultCropBox(context); break;
			}

			// Builder fields left unset stay zero. Unset bounds are null, which makes configure
			// throw.
			b.configure(centerX, centerY, bounds, radius, strokeColor, strokeWidth, handleIndex);
			b.initPaints();

			return b;
		}

		public CropBoxBuilder setHandleIndex(int handleIndex)
		{
			this.handleIndex = handleIndex;
			return this;
		}

		public CropBoxBuilder setBounds(Rect bounds)
		{
			this.bounds = bounds;
			return this;
		}

		private Rect bounds;

		public CropBoxBuilder setStrokeColor(int strokeColor)
		{
			this.strokeColor = strokeColor;
			return this;
		}

		public CropBoxBuilder setShapeType(int shapeType)
		{
			this.shapeType = shapeType;
			return this;
		}

		private float centerX, centerY, radius;

		public CropBoxBuilder setCenterX(float centerX)
		{
			this.centerX = centerX;
			return this;
		}

		public CropBoxBuilder setStrokeWidth(int strokeWidth)
		{
			this.strokeWidth = strokeWidth;
			return this;
		}

		public CropBoxBuilder setRadius(float radius)
		{
			this.radius = radius;
			return this;
		}

		public CropBoxBuilder setCenterY(float centerY)
		{
			this.centerY = centerY;
			return this;
		}
	}
}
