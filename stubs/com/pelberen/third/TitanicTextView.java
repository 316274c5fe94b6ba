package com.pelberen.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Stand-in for a small third-party view: text filled by a wave of its own colour that moves
 * across it (maskX) while the water level rises (maskY, 0 empty to 1 full).
 */
public class TitanicTextView extends TextView {
    private static final int WAVE_WIDTH = 100, WAVE_HEIGHT = 40;
    private BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private float maskX, maskY;
    private int shaderColor;

    public TitanicTextView(Context context) {
        super(context);
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    private void createShader() {
        Bitmap wave = Bitmap.createBitmap(WAVE_WIDTH, WAVE_HEIGHT * 2, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        path.moveTo(0, WAVE_HEIGHT);
        path.quadTo(WAVE_WIDTH / 4f, WAVE_HEIGHT / 2f, WAVE_WIDTH / 2f, WAVE_HEIGHT);
        path.quadTo(WAVE_WIDTH * 3 / 4f, WAVE_HEIGHT * 3 / 2f, WAVE_WIDTH, WAVE_HEIGHT);
        path.lineTo(WAVE_WIDTH, WAVE_HEIGHT * 2);
        path.lineTo(0, WAVE_HEIGHT * 2);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shaderColor);
        new Canvas(wave).drawPath(path, paint);
        shader = new BitmapShader(wave, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shader == null || shaderColor != getCurrentTextColor()) {
            shaderColor = getCurrentTextColor();
            createShader();
        }
        float level = getHeight() * (1 - maskY) - WAVE_HEIGHT;
        matrix.setTranslate(maskX, level);
        shader.setLocalMatrix(matrix);
        getPaint().setShader(shader);
        super.onDraw(canvas);
        getPaint().setShader(null);
    }
}
