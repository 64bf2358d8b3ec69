package app.effects.model.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.text.data.StickerData;
import helper.core.app.graphics.text.style.FontLoader;

/**
 * A text sticker: its text, paint (colour, opacity, size, alignment, font), background colour and
 * opacity, and where it stands. It is kept in saved state and fragment arguments, so the paint is
 * written as its values.
 */
public class TextItemModel extends StickerData {
    public static final String PLACEHOLDER = "Preview Text";
    public static int defaultBackgroundColor = Color.TRANSPARENT;
    static final float DEFAULT_SIZE = 60;

    public transient Paint textPaint;
    public float x, y;
    public String text = PLACEHOLDER;
    private String fontPath;
    private int backgroundColor = defaultBackgroundColor;
    private int backgroundAlpha = 255;

    public TextItemModel() {
        this(DEFAULT_SIZE);
    }

    public TextItemModel(float fontSize) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize);
    }

    public void copyFrom(TextItemModel other) {
        textPaint.set(other.textPaint);
        x = other.x;
        y = other.y;
        text = other.text;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        matrix.set(other.matrix);
        originMatrix = other.originMatrix;
        baseMatrix = other.baseMatrix;
    }

    /** True while the item holds no text of its own. */
    public boolean isEmpty() {
        return text == null || text.isEmpty() || PLACEHOLDER.equals(text);
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Sets the font from an asset path such as "font_text/x.ttf". */
    public void setFont(String assetPath, Activity activity) {
        Typeface font = FontLoader.load(activity, assetPath);
        if (font != null) {
            fontPath = assetPath;
            textPaint.setTypeface(font);
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** The background colour with its opacity applied. */
    public int getBackgroundColor() {
        return Color.argb(Color.alpha(backgroundColor) * backgroundAlpha / 255, Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor));
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Takes the colour's RGB and keeps the text's opacity; returns the colour the text now has. */
    public int updateTextColor(int color) {
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        return textPaint.getColor();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(textPaint.getColor());
        out.writeFloat(textPaint.getTextSize());
        out.writeInt(textPaint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(in.readInt());
        textPaint.setTextSize(in.readFloat());
        textPaint.setTextAlign(Paint.Align.values()[in.readInt()]);
        if (fontPath != null) {
            textPaint.setTypeface(FontLoader.load(null, fontPath));
        }
    }
}
