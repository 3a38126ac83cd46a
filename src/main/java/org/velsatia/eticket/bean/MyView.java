/*
 * A RelativeLayout that, after its normal drawing, paints two light-grey filled circles on its
 * left and right edges at mid-height.
 */
package org.velsatia.eticket.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class MyView extends RelativeLayout {

    private Paint paint;

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(Color.parseColor("#F5F5F5"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        // Centres sit 2 px inside each edge with radius 16, so the parts outside the bounds are
        // clipped. For a 300×100 view the centres are (2, 50) and (298, 50); odd heights round
        // down, so 101 gives 50.
        canvas.drawCircle(2, getHeight()/2, 16, paint);
        canvas.drawCircle(getWidth()-2, getHeight()/2, 16, paint);
    }
}
