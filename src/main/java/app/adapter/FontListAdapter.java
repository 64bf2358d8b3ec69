/*
 * Lists font file names and draws each row's sample TextView in that name's font. A font is loaded
 * from the font_text/ assets the first time its row is bound and is cached by position in
 * typefaces. The cache starts with one null per name, so get(position) is valid for every row
 * before anything loads.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.core.app.graphics.text.style.FontLoader;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * A grid of the fonts in font_text/, each shown as a sample in its own font.
 */
public class FontListAdapter extends BaseAdapter {
    static final String FOLDER = "font_text/";

    private final Activity activity;
    private final int rowLayout;
    private final String[] fontNames;
    /** The loaded fonts by position; the editor clears it when its view goes. */
    public List<Typeface> typefaces;

    public FontListAdapter(Activity activity, int rowLayout, String[] fontNames) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        // A null array becomes an empty one, which gives a grid with no rows instead of a failure
        // in getCount.
        this.fontNames = fontNames == null ? new String[0] : fontNames;
        typefaces = new ArrayList<>(Collections.nCopies(this.fontNames.length, (Typeface) null));
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public String getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        TextView sample = row.findViewById(R.id.text_font);
        // When typefaces has been set to null, rows get no font and nothing is loaded. A slot that
        // FontLoader.load filled with null is loaded again on the next bind.
        if (typefaces != null && typefaces.get(position) == null) {
            typefaces.set(position, FontLoader.load(activity, FOLDER + fontNames[position]));
        }
        sample.setTypeface(typefaces == null ? null : typefaces.get(position));
        return row;
    }
}
