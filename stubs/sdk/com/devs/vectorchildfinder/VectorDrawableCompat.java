// Stand-in for VectorChildFinder's com.devs.vectorchildfinder.VectorDrawableCompat (library not
// served): only the path handle the app recolours.
package com.devs.vectorchildfinder;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Any path name gives a handle that tints the whole drawable; with no drawable, setFillColor does
 * nothing.
 */
public class VectorDrawableCompat {

    public static class VFullPath {
        private final Drawable drawable;
        private final ImageView imageView;

        VFullPath(Drawable drawable, ImageView imageView) {
            this.drawable = drawable;
            this.imageView = imageView;
        }

        public void setFillColor(int fillColor) {
            if (drawable == null) return;
            DrawableCompat.setTint(drawable, fillColor);
            imageView.invalidate();
        }
    }
}
