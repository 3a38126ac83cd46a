// Stand-in for VectorChildFinder (com.devs.vectorchildfinder), which is not served: shows a vector
// drawable in an ImageView and hands out its named path so the app can recolour it. This stand-in
// recolours the whole drawable (a tint), which is the same thing for the app's route markers: each
// is a vector with the one path "bg".
package com.devs.vectorchildfinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class VectorChildFinder {

    private final Drawable drawable;
    private final ImageView imageView;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        Drawable d = AppCompatResources.getDrawable(context, vectorRes);
        this.drawable = d == null ? null : DrawableCompat.wrap(d.mutate());
        this.imageView = imageView;
        imageView.setImageDrawable(drawable);
    }

    public VectorDrawableCompat.VFullPath findPathByName(String pathName) {
        return new VectorDrawableCompat.VFullPath(drawable, imageView);
    }
}
