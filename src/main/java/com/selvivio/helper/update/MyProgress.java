/*
 * A ProgressBar that draws its percentage as white text centred over the normal bar.
 */
package com.selvivio.helper.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 显示百分比的下载进度条
 */
public class MyProgress extends ProgressBar {

    public Paint mPaint;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The percentage uses integer division: progress 37 of max 200 gives 3700/200 = 18, shown
        // as "18%". A max of 0 or less shows "0%" without dividing.
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, (getWidth() - rect.width()) / 2, (getHeight() + rect.height()) / 2, mPaint);
    }
}
