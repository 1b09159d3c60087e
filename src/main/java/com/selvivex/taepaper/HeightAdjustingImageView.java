/*
 * ImageView that always takes the full offered width and derives its height from the drawable's
 * aspect ratio, ignoring the offered height; without a drawable it takes the offered size as is.
 */
package com.selvivex.taepaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeightAdjustingImageView extends ImageView {

    public HeightAdjustingImageView(Context context) {
        super(context);
    }

    public HeightAdjustingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightAdjustingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read and the spec modes are ignored, so the width is used in full
        // even under AT_MOST.
        int areaWidth = MeasureSpec.getSize(widthMeasureSpec);
        int areaHeight = MeasureSpec.getSize(heightMeasureSpec);

        Drawable dr = getDrawable();

        if (dr != null) {
            // scale the height so the drawable keeps its aspect ratio at the full area width
            int height = (dr.getIntrinsicWidth() > 0) ?
                    areaWidth * dr.getIntrinsicHeight() / dr.getIntrinsicWidth() : 0;

            // For a 600-wide area and a 400x300 drawable the height is 600*300/400 = 450;
            // multiplying before dividing keeps integer precision, and a drawable with no positive
            // intrinsic width gets height 0.
            setMeasuredDimension(areaWidth, height);
        } else {
            // or set simple the area size as dimension
            setMeasuredDimension(areaWidth, areaHeight);
        }
    }
}
