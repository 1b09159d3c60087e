/*
 * Builds image-loader display options that cache in memory and on disk and show a default stub
 * while loading. When an image is marked free or downloaded, a post-processor redraws it onto a
 * same-size canvas, shrinking it toward the bottom-right, and paints the matching badges on top.
 * Badge bitmaps are decoded lazily into static fields and reused by every processor.
 */
package com.selvivex.taepaper.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.selvivex.taepaper.R;

public class ImageOptionsHelper {

    /**
     * Decoded once from the Resources passed to whichever call first needs the badge, then shared
     * across all later options.
     */
    private static Bitmap downloadedBmp;
    private static Bitmap gratisBmp;

    public static DisplayImageOptions generateImageOptions(final boolean gratis, final boolean downloaded, final Resources res) {

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(R.drawable.default_image);
        // Images that are neither free nor downloaded skip post-processing and are shown
        // unchanged.
        if (gratis || downloaded) {
            options.postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {

                    //create a new image
                    Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(bmOverlay);

                    
                    Matrix mat = new Matrix();
                    // Scaling by 0.96 and then shifting by 4% places the image flush with the
                    // bottom-right corner; a 100x200 bitmap is drawn as 96x192 at (4, 8), leaving
                    // a strip on the top and left edges.
                    mat.postScale(0.96f,0.96f);
                    mat.postTranslate(bitmap.getWidth()*0.04f,bitmap.getHeight()*0.04f);


                    //paste bitmap on smaller background
                    canvas.drawBitmap(bitmap, mat, null);

                    if (gratis) {
                        if (gratisBmp == null)
                            gratisBmp = BitmapFactory.decodeResource(res, R.drawable.gratis_badge_smaller);
                        // The free badge is drawn unscaled at the top-left origin.
                        canvas.drawBitmap(gratisBmp, new Matrix() , null);
                    }

                    if (downloaded) {
                        if (downloadedBmp == null)
                             downloadedBmp = BitmapFactory.decodeResource(res, R.drawable.badge);
                        // The downloaded badge is right-aligned and dropped by 4% of the height;
                        // with a 100x200 image and a 20 px wide badge it lands at (80, 8).
                        canvas.drawBitmap(downloadedBmp, bitmap.getWidth() - downloadedBmp.getWidth(), bitmap.getHeight()*0.04f, null);
                    }

                    return bmOverlay;
                }
            });
        }
        return options.build();
    }

}
