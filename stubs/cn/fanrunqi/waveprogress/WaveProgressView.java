/*
 * Stand-in for cn.fanrunqi.waveprogress's WaveProgressView (no registry here serves it): a wave in
 * the wave colour fills current / max of its height and moves by the wave speed each frame, with
 * the text over it in the given colour and size.
 */
package cn.fanrunqi.waveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveProgressView extends View {

    private int current;
    private int maxProgress = 100;
    private int waveSpeed;
    private float waveOffset;
    private String text = "";
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrent(int current, String text) {
        this.current = current;
        this.text = text;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setText(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
    }

    public void setmWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float level = height - height * (float) current / maxProgress;
        float amplitude = height / 30f;
        wave.reset();
        wave.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin((x + waveOffset) * 2 * Math.PI / width));
        }
        wave.lineTo(width, height);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.drawText(text, width / 2f, (height - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
        waveOffset += waveSpeed;
        postInvalidateOnAnimation();
    }
}
