package app.text.data;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that can be kept in a saved state: its nine values are what is written.
 */
public class StickerMatrix extends Matrix implements Serializable {
    public StickerMatrix() {
    }

    public StickerMatrix(Matrix source) {
        super(source);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}
