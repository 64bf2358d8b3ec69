/*
 * Holds one sticker's file name, emoji list, byte size and location Uri, and lets it pass between
 * Android components as a Parcelable. The Parcel form carries the name, the emojis and the size.
 */
package app.stickers;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

public class Sticker implements Parcelable {

    public String fileName;

    public List<String> emojis;
    public long size;
    public Uri uri;



    /**
     * Reads the fields in the same order that writeToParcel writes them: name, emoji list, then
     * size. Changing the order on one side without the other misaligns every read.
     */
    public Sticker(Parcel in) {
        this.fileName = in.readString();
        this.emojis = in.createStringArrayList();
        this.size = in.readLong();
    }

    public Sticker(String fileName, Uri uri, List<String> emojis) {
        this.fileName = fileName;
        this.emojis = emojis;
        this.uri = uri;
    }


    public Sticker(String fileName, File fileUri, List<String> emojis){
        this.fileName = fileName;
        this.emojis = emojis;
        this.uri = Uri.fromFile(fileUri);
    }

    public String getFileName() {
        return fileName;
    }



    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeStringList(this.emojis);
        dest.writeLong(this.size);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
