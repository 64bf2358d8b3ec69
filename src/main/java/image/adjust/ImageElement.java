package image.adjust;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect settings of a photo, kept across a saved state: the chosen light overlay (primary) and
 * texture (secondary), 0 meaning none.
 */
public class ImageElement implements Parcelable {
    public int primaryParam;
    public int secondaryParam;

    public ImageElement() {
    }

    public ImageElement(ImageElement other) {
        set(other);
    }

    public void reset() {
        primaryParam = 0;
        secondaryParam = 0;
    }

    public void set(ImageElement other) {
        primaryParam = other.primaryParam;
        secondaryParam = other.secondaryParam;
    }

    /** True when the other settings differ from these. */
    public boolean isChanged(ImageElement other) {
        return primaryParam != other.primaryParam || secondaryParam != other.secondaryParam;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(primaryParam);
        out.writeInt(secondaryParam);
    }

    public static final Creator<ImageElement> CREATOR = new Creator<ImageElement>() {
        @Override
        public ImageElement createFromParcel(Parcel in) {
            ImageElement element = new ImageElement();
            element.primaryParam = in.readInt();
            element.secondaryParam = in.readInt();
            return element;
        }

        @Override
        public ImageElement[] newArray(int size) {
            return new ImageElement[size];
        }
    };
}
