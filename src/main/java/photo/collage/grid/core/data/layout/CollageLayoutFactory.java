package photo.collage.grid.core.data.layout;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collage's layout templates for a number of photos: a grid, columns, rows, and one large
 * photo beside or above the others. Each cell is an upright rectangle given by its four corners
 * in pixels of the layout area; neighbouring cells share the coordinates of their common border.
 */
public class CollageLayoutFactory {
    public static final int MAX_PHOTOS = 9;
    /**
     * The layouts that the layout menu offers for each photo count (at count - 1), each as its id:
     * count × 100 + template index.
     */
    public static final int[][] layoutModes = new int[MAX_PHOTOS][];

    static {
        for (int count = 1; count <= MAX_PHOTOS; count++) {
            int templates = templates(count).size();
            layoutModes[count - 1] = new int[templates];
            for (int i = 0; i < templates; i++) {
                layoutModes[count - 1][i] = count * 100 + i;
            }
        }
    }

    /** One template: the corners of each cell, in the order the photos fill them. */
    public static class Template {
        public final List<PointF[]> points = new ArrayList<>();
        public final List<CellSpec> specs = new ArrayList<>();
        /** 0: a grid whose inner borders can be dragged; 1: free photos. */
        public int type;

        /** Whether every cell is an upright rectangle. */
        public boolean isSquare() {
            return true;
        }

        /** The cell that shows a mirrored copy, or -1: these templates have none. */
        public int getHighlightIndex() {
            return -1;
        }

        /** The photos that a cell takes beyond its own, or null: one photo per cell here. */
        public int[] getSizes(int cell) {
            return null;
        }
    }

    public final List<Template> pages = new ArrayList<>();

    /**
     * The templates for count photos in a width × height area. In scrapbook mode there is one, the
     * grid with each photo set smaller in its place, free to move.
     */
    public static CollageLayoutFactory create(Context context, int count, int width, int height, boolean scrapbook) {
        CollageLayoutFactory factory = new CollageLayoutFactory();
        List<float[][]> templates = templates(count);
        for (float[][] cells : scrapbook ? templates.subList(0, 1) : templates) {
            Template template = new Template();
            template.type = scrapbook ? 1 : 0;
            for (float[] cell : cells) {
                float inset = scrapbook ? 0.1f : 0f;
                float l = cell[0] + (cell[2] - cell[0]) * inset, r = cell[2] - (cell[2] - cell[0]) * inset;
                float t = cell[1] + (cell[3] - cell[1]) * inset, b = cell[3] - (cell[3] - cell[1]) * inset;
                template.points.add(new PointF[]{new PointF(l * width, t * height), new PointF(r * width, t * height),
                        new PointF(r * width, b * height), new PointF(l * width, b * height)});
            }
            factory.pages.add(template);
        }
        return factory;
    }

    /** The template of a layout id, in a width × height area. */
    public static Template templateOf(int layoutId, int width, int height) {
        return create(null, layoutId / 100, width, height, false).pages.get(layoutId % 100);
    }

    /** The templates for count photos, each cell as {left, top, right, bottom} in 0..1. */
    static List<float[][]> templates(int count) {
        List<float[][]> all = new ArrayList<>();
        int columns = (int) Math.ceil(Math.sqrt(count));
        add(all, grid(count, columns));
        add(all, grid(count, count));
        add(all, grid(count, 1));
        if (count > 2) {
            add(all, oneLarge(count, true));
            add(all, oneLarge(count, false));
        }
        return all;
    }

    private static void add(List<float[][]> all, float[][] template) {
        for (float[][] known : all) {
            if (Arrays.deepEquals(known, template)) {
                return;
            }
        }
        all.add(template);
    }

    /** Rows of the given number of columns; a shorter last row spreads over the whole width. */
    private static float[][] grid(int count, int columns) {
        int rows = (count + columns - 1) / columns;
        float[][] cells = new float[count][];
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int column = i % columns;
            cells[i] = new float[]{(float) column / inRow, (float) row / rows, (float) (column + 1) / inRow, (float) (row + 1) / rows};
        }
        return cells;
    }

    /** The first photo takes half the area, on the left or at the top; the others share the rest. */
    private static float[][] oneLarge(int count, boolean left) {
        float[][] cells = new float[count][];
        cells[0] = left ? new float[]{0, 0, 0.5f, 1} : new float[]{0, 0, 1, 0.5f};
        int others = count - 1;
        for (int i = 0; i < others; i++) {
            float from = (float) i / others, to = (float) (i + 1) / others;
            cells[i + 1] = left ? new float[]{0.5f, from, 1, to} : new float[]{from, 0.5f, to, 1};
        }
        return cells;
    }
}
