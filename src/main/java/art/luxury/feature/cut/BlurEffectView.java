package art.luxury.feature.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import app.util.BitmapUtils;

/**
 * Blurs a photo in one of three ways and shows it through a matrix. Mode 0, focal: all but a sharp
 * circle is blurred; its size, the hardness of its edge and the blur set the look, and a touch
 * moves the circle. Mode 1, motion: the photo is smeared at an angle. Mode 2, radial: it is zoomed
 * out from its centre. The fade is how strongly the blur covers the photo. getBitmap gives the
 * result at the photo's size.
 */
public class BlurEffectView extends View {
    private final Bitmap source;
    private Matrix matrix = new Matrix();
    private int mode;
    private float blurFocal, fade = 255, sizeFocal = 100, hardness = 50;
    private float motionStrength, angleMotion, radialValue;
    private float focusX, focusY;
    private Bitmap effect, result;

    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = source;
        focusX = width / 2f;
        focusY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed(true);
    }

    /** The focal blur's strength, 0 to 0.002. */
    public void setBlurFocal(float blur) {
        blurFocal = blur;
        changed(mode == 0);
    }

    /** How strongly the blur covers the photo, 0 to 255. */
    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed(false);
    }

    /** The sharp circle's size, 1 to 300. */
    public void setSizeFocal(float size) {
        sizeFocal = size;
        changed(false);
    }

    /** How hard the sharp circle's edge is, 0 to 100. */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed(false);
    }

    /** The motion blur's strength, 0 to 1, and its slider's value. */
    public void setMotionBlur(float strength, int progress) {
        motionStrength = strength;
        changed(mode == 1);
    }

    /** How far the photo is smeared, in its pixels. */
    public float getDistanceMotion() {
        return motionStrength * source.getWidth() / 10f;
    }

    /** The smear's direction, from 0 to half the distance, which is a half turn. */
    public void setAngleMotion(float angle) {
        angleMotion = angle;
        changed(mode == 1);
    }

    /** The radial blur's zoom, 0 to 0.1. */
    public void setValueBlurRadius(float value) {
        radialValue = value;
        changed(mode == 2);
    }

    private void changed(boolean effectChanged) {
        if (effectChanged) {
            effect = null;
        }
        result = null;
        invalidate();
    }

    private Bitmap effect() {
        if (effect == null) {
            if (mode == 0) {
                int radius = Math.round(blurFocal * 10 * Math.min(source.getWidth(), source.getHeight()));
                effect = radius > 0 ? BitmapUtils.blur(source, radius) : source;
            } else if (mode == 1) {
                float distance = getDistanceMotion();
                double radians = distance > 0 ? Math.toRadians(angleMotion * 360 / distance) : 0;
                effect = BitmapUtils.motionBlur(source, (float) (Math.cos(radians) * distance), (float) (Math.sin(radians) * distance));
            } else {
                effect = BitmapUtils.zoomBlur(source, radialValue, radialValue);
            }
        }
        return effect;
    }

    /** The blurred photo at its own size. */
    public Bitmap getBitmap() {
        if (result == null) {
            Bitmap layer = effect().copy(Bitmap.Config.ARGB_8888, true);
            if (mode == 0) {
                // The sharp circle is cut out of the blurred layer, softly as the hardness allows.
                float radius = sizeFocal / 300f * Math.min(source.getWidth(), source.getHeight()) / 2 + 1;
                float solid = Math.max(0f, Math.min(0.99f, hardness / 100f));
                Paint cut = new Paint(Paint.ANTI_ALIAS_FLAG);
                cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                cut.setShader(new RadialGradient(focusX, focusY, radius, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                        new float[]{0, solid, 1}, Shader.TileMode.CLAMP));
                new Canvas(layer).drawCircle(focusX, focusY, radius, cut);
            }
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(Math.round(Math.max(0, Math.min(255, fade))));
            new Canvas(result).drawBitmap(layer, 0, 0, paint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(getBitmap(), 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        focusX = point[0];
        focusY = point[1];
        changed(false);
        return true;
    }
}
