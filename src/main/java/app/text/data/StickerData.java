package app.text.data;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * Where a sticker or text item stands: its matrix on screen, and its place in the photo. When a
 * gesture ends, applyMatrix records the matrix relative to the photo's display matrix (the base
 * matrix) and the matrix it had then (the origin matrix), so that the item can follow the photo when
 * the display matrix changes: its new matrix is the base matrix followed by the new display matrix.
 */
public class StickerData implements Serializable {
    public StickerMatrix matrix = new StickerMatrix();
    public StickerMatrix originMatrix;
    public StickerMatrix baseMatrix;
    /** Where the item's bitmap is drawn in its own coordinates. */
    public float posX, posY;

    public StickerMatrix getMatrix() {
        return matrix;
    }

    /** The matrix the item had when its last gesture ended, or null before any. */
    public StickerMatrix getOriginMatrix() {
        return originMatrix;
    }

    public StickerMatrix getInitialMatrix() {
        return originMatrix;
    }

    /** The item's matrix relative to the photo's display matrix. */
    public StickerMatrix getBaseMatrix() {
        return baseMatrix;
    }

    public void applyMatrix(Matrix displayMatrix) {
        Matrix inverse = new Matrix();
        if (!displayMatrix.invert(inverse)) {
            return;
        }
        originMatrix = new StickerMatrix(matrix);
        baseMatrix = new StickerMatrix(matrix);
        baseMatrix.postConcat(inverse);
    }
}
