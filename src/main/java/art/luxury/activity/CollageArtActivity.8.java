package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import editor.app.adapter.BottomMenuAdapter;
import editor.core.widget.text.TextStickerController;
import editor.app.edit.model.EditModel;
import app.sticker.model.MaterialSelectListener;
import photo.collage.grid.core.data.item.CellItem;
import photo.collage.grid.core.data.layout.CellSpec;
import photo.collage.grid.core.data.layout.CollageLayoutFactory;
import photo.collage.grid.core.data.piece.CollageCell;
import photo.collage.grid.core.data.piece.CollagePage;
import photo.collage.grid.core.data.settings.CollageSettings;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {
    public static boolean fastMode = false;
    public CollageCellView canvasView;
    public Animation slideOutAnimation;
    public Bitmap[] bitmaps;
    public TextStickerController backPressHandler;
    public float dpSizeLarge;
    public float dpSizeSmall;
    public BottomMenuAdapter bottomMenu;
    public int canvasWidth;
    public ViewGroup container;
    public int screenHeight;
    public Button applyButton;
    public EditModel editModel;
    public Button alignButton;
    public RelativeLayout bottomBar;
    public Button rotateButton;
    public NinePatchDrawable frameDrawable;
    public CellItem[] cellItems;
    public Button colorButton;
    public SeekBar angleSeekBar;
    public View dividerView;
    public View bottomBar2;
    public SeekBar borderSeek;
    public Animation fadeInAnimation;
    public TextView titleText;
    public Animation fadeOutAnimation;
    public ImageView previewImage;
    public Animation slideInAnimation;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public Paint paint = new Paint();
    public Bitmap previewBitmap = null;
    public Bitmap tempBitmap = null;
    public Context context = this;
    public boolean isBusy = false;
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    public float ratioWidth = 1.0f;
    public float ratioHeight = 1.0f;
    public float borderScale = 1.0f;
    public boolean isLocked = false;
    public int activeButtonIndex = -1;

    public class CollageView extends View {
        public int activeIndex;
        public float lastTouchX;
        public float lastTouchY;
        public Bitmap[] cellBitmaps;
        public int borderX;
        public int borderY;
        public boolean animating;
        public Bitmap sourceBitmap;
        public int dragCount;
        public Matrix baseMatrix;
        public int layoutMode = 5;
        public float minScale = 0.1f;
        public RectF bounds = new RectF();
        public int dragStartCell;
        public int animationProgress;
        public Runnable pendingAction;
        public RectF clipRect;
        public float baseScale;
        public RectF[] cellRects;
        public float rotation;
        public int selectedPage;
        public Matrix transform;
        public boolean isDragging;
        public RectF borderRect;
        public float lastX2;
        public float[] matrixValues2;
        public int mode;
        public boolean isDragging2;
        public float defaultRotation;
        public Paint fillPaint;
        public Paint backgroundPaint2;
        public EditModel.Callback editCallback;
        public int activeIndex2;
        public List<CollagePage> cellList;
        public Matrix animMatrix;
        public float baseScale2;
        public ArrayList<Float> areas;
        public int cellCount;
        public float widthRatio;
        public float heightRatio;
        public int densityScale;
        public float progress;
        public int borderWidth;
        public Paint borderPaint;
        public RectF bottomRect2;

        public CollageView(Context context) {
            super(context);
        }

        /**
         * Removes the piece at pieceIndex and rebuilds every layout page for one piece fewer. An
         * index outside the current pieces returns with nothing changed.
         */
        public final void removePiece(int pieceIndex, int canvasSize, int canvasHeight) {
            CollageCell[] oldCells = cellList.get(0).cells;
            if (pieceIndex < 0 || pieceIndex >= cellList.get(0).cells.length) {
                return;
            }
            int newPieceCount = cellList.get(0).cells.length - 1;
            Bitmap[] newBitmaps = new Bitmap[newPieceCount];
            Bitmap[] savedOldBitmaps = new Bitmap[newPieceCount];
            int j = 0;
            // Copies every piece except the removed one, closing the gap. Removing index 1 of 4
            // maps old 0, 2, 3 to new 0, 1, 2.
            for (int i = 0; i < newPieceCount + 1; i++) {
                if (i != pieceIndex) {
                    newBitmaps[j] = cellList.get(0).cells[i].getBitmap();
                    savedOldBitmaps[j] = bitmaps[i];
                    j++;
                }
            }
            // Recycling comes after the copy loop, so only the removed piece's bitmaps are
            // released and the kept references stay valid.
            bitmaps[pieceIndex].recycle();
            cellList.get(0).cells[pieceIndex].getBitmap().recycle();
            cellList.clear();
            areas.clear();
            // The layouts are requested for the new piece count on a square canvasSize by
            // canvasSize area.
            CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, newPieceCount, canvasSize, canvasSize, CollageArtActivity.this.isBusy);
            int cellCount = factory.layouts.get(0).points.size();
            // The spec branch below reads bitmaps[k], so the array must already be the shortened
            // one here.
            bitmaps = savedOldBitmaps;
            for (int l = 0; l < factory.layouts.size(); l++) {
                CollageCell[] cells = new CollageCell[cellCount];
                int cellStyle = -1;
                for (int k = 0; k < newPieceCount; k++) {
                    boolean hasSpec = false;
                    // If several specs name the same cell, the last match sets cellStyle.
                    if (factory.layouts.get(l).cellSpecs != null && !factory.layouts.get(l).cellSpecs.isEmpty()) {
                        for (CellSpec spec : factory.layouts.get(l).cellSpecs) {
                            if (k == spec.cellIndex) {
                                hasSpec = true;
                                cellStyle = spec.value;
                            }
                        }
                    }
                    if (hasSpec) {
                        cells[k] = new CollageCell(
                                factory.layouts.get(l).points.get(k),
                                bitmaps[k],
                                null,
                                borderX,
                                borderY,
                                CollageArtActivity.this.isBusy,
                                k,
                                false,
                                CollageArtActivity.this.previewBitmap,
                                CollageArtActivity.this.tempBitmap,
                                borderWidth,
                                factory.layouts.get(l).isTiled(),
                                cellStyle,
                                canvasSize, canvasSize, CollageArtActivity.fastMode);
                        if (CollageArtActivity.this.isBusy) {
                            cells[k].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    } else {
                        // Cells without a spec use style 1, and the layout's main index uses style
                        // 4.
                        int populateStyle = 1;
                        if (k == factory.layouts.get(l).getMainIndex()) {
                            populateStyle = 4;
                        }
                        cells[k] = new CollageCell(
                                factory.layouts.get(l).points.get(k),
                                newBitmaps[k],
                                factory.layouts.get(l).getIndices(k),
                                borderX,
                                borderY,
                                CollageArtActivity.this.isBusy,
                                k,
                                true,
                                CollageArtActivity.this.previewBitmap,
                                CollageArtActivity.this.tempBitmap,
                                borderWidth,
                                populateStyle,
                                factory.layouts.get(l).isTiled(),
                                canvasSize, canvasSize, CollageArtActivity.fastMode);
                        if (CollageArtActivity.this.isBusy) {
                            cells[k].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    }
                }
                // Keeps the user's transforms of the remaining pieces in free mode
                if (CollageArtActivity.this.isBusy) {
                    // The removed index is skipped and later pieces shift down one slot, matching
                    // the order of the bitmap copy above.
                    for (int m = 0; m < oldCells.length; m++) {
                        if (m < pieceIndex) {
                            cells[m].matrix.set(oldCells[m].matrix);
                        }
                        if (m > pieceIndex) {
                            cells[m - 1].matrix.set(oldCells[m].matrix);
                        }
                    }
                }
                CollagePage page = new CollagePage(cells);
                page.borderRatio = factory.layouts.get(l).borderRatio;
                page.setMainIndex(factory.layouts.get(l).getMainIndex());
                cellList.add(page);
                // areas gets one entry per page in the same order as cellList, so both lists share
                // one index.
                areas.add(findMinMeasure(cells));
            }
            // The selection returns to the first layout, and the bottom menu is reset to match it.
            // layoutModes is indexed by piece count minus one.
            selectedPage = 0;
            CollageArtActivity.this.bottomMenu.position = 0;
            CollageArtActivity.this.bottomMenu.setData(CollageLayoutFactory.layoutModes[newPieceCount - 1]);
            CollageArtActivity.this.bottomMenu.refresh();
            if (!CollageArtActivity.this.isBusy) {
                rebuildPieces(canvasSize, canvasHeight);
            }

            hideSelection();
            invalidate();
            if (newPieceCount == 1) {
                CollageArtActivity.refreshSticker(CollageArtActivity.this);
            }
            if (newPieceCount == 1) {
                applyScale(0, 0.0f, false);
                // The default zoom is applied only when baseScale2 is still 1.0 and isBusy is not
                // set.
                if (baseScale2 == 1.0f && !CollageArtActivity.this.isBusy) {
                    applyZoom(0, animMatrix, getResources()
                            .getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value), true);
                }
            }
            if (!CollageArtActivity.this.isBusy) {
                buildCellLayouts((int) (canvasSize * widthRatio), (int) (canvasSize * heightRatio));
            }
        }

        // Limits the height ratio to 1.25 outside free mode, shrinking the width to keep the aspect
        public PointF computeScale() {
            widthRatio = 1.0f;
            heightRatio = 1.0f;
            // For example, ratioHeight 2 and ratioWidth 1 give 0.625 by 1.25. A ratio of 0.5 stays
            // at 1 by 0.5. When isBusy is set, the height ratio is not limited.
            float ratio = CollageArtActivity.this.ratioHeight / CollageArtActivity.this.ratioWidth;
            heightRatio = ratio;
            if (!CollageArtActivity.this.isBusy && ratio > 1.25f) {
                widthRatio = 1.25f / ratio;
                heightRatio = 1.25f;
            }
            return new PointF(widthRatio, heightRatio);
        }

        // Selects the topmost piece under the point and moves it to the top of the drawing order
        public final void checkTouch(float x, float y, boolean skipScaling) {
            int pieceCount = cellList.get(selectedPage).cells.length;
            boolean found = false;
            // Searches from the last piece down because later pieces are drawn over earlier ones.
            for (int i = pieceCount - 1; i >= 0; i--) {
                if (cellList.get(selectedPage).cells[i].containsPoint(x, y)) {
                    activeIndex2 = i;
                    found = true;
                    break;
                }
            }
            // Reordering happens only on a hit. A hit on the piece at dragCount with skipScaling
            // set clears the selection instead.
            if ((dragCount != activeIndex2 || !skipScaling) && found) {
                int selected = activeIndex2;
                if (selected >= 0 && selected < pieceCount) {
                    CollageCell selectedPiece = cellList.get(selectedPage).cells[selected];
                    Bitmap selectedBitmap = bitmaps[selected];
                    CellItem selectedItem = cellItems[selected];
                    // Rotates the entries from the hit index to the end left by one, putting the
                    // hit piece last. Cells, bitmaps and cellItems move together to stay parallel.
                    // With 4 pieces, a hit on 1 gives the order 0, 2, 3, 1.
                    for (int i = 0; i < pieceCount; i++) {
                        if (i >= activeIndex2) {
                            if (i < pieceCount - 1) {
                                cellList.get(selectedPage).cells[i] = cellList.get(selectedPage).cells[i + 1];
                                bitmaps[i] = bitmaps[i + 1];
                                cellItems[i] = cellItems[i + 1];
                            } else {
                                cellList.get(selectedPage).cells[i] = selectedPiece;
                                bitmaps[i] = selectedBitmap;
                                cellItems[i] = selectedItem;
                            }
                        }
                    }
                    // Keeps dragCount on the same piece after the shift. With dragCount 3 and a
                    // hit on 1, it becomes 2.
                    if (dragCount == activeIndex2) {
                        dragCount = pieceCount - 1;
                    } else if (dragCount > activeIndex2) {
                        dragCount--;
                    }
                    activeIndex2 = pieceCount - 1;
                    if (activeIndex2 >= 0 && cellList.get(0).cells.length > 0) {
                        CollageArtActivity.this.container.setVisibility(0);
                        CollageArtActivity.this.selectMode(10, -1);
                    }
                }
            } else {
                hideSelection();
            }
            if (activeIndex2 >= 0) {
                // Stores the selected piece's matrix values, and keeps its x scale in lastX2.
                cellList.get(selectedPage).cells[activeIndex2].applyMatrixValues(matrixValues2);
                lastX2 = matrixValues2[Matrix.MSCALE_X];
            }
            postInvalidate();
        }

        public void setCurrentIndex(int index) {
            selectedPage = index;
            // Out-of-range values wrap to the opposite end rather than taking a modulo. With 5
            // pages, 5 and 7 both become 0, and -1 becomes 4.
            if (selectedPage >= cellList.size()) {
                selectedPage = 0;
            }
            if (selectedPage < 0) {
                selectedPage = cellList.size() - 1;
            }
            applyCornerRadius(rotation);
            applyScale(selectedPage, defaultRotation, false);
            // The last argument is true only when activeIndex equals the default size resource
            // value.
            applyZoom(selectedPage, animMatrix, activeIndex,
                    activeIndex == getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value));
            applyMatrixToStickers(getTouchMatrix());
        }

        public final void swapPieces(int source, int target) {
            // Both bitmaps are read before any page is changed, so the first setBitmap cannot
            // overwrite the value still needed for the second.
            Bitmap sourceBitmap = cellList.get(0).cells[source].getBitmap();
            Bitmap targetBitmap = cellList.get(0).cells[target].getBitmap();
            for (int i = 0; i < cellList.size(); i++) {
                cellList.get(i).cells[source].setBitmap(targetBitmap, false, CollageArtActivity.fastMode);
                cellList.get(i).cells[source].applyStyle(1, CollageArtActivity.fastMode);
                cellList.get(i).cells[target].setBitmap(sourceBitmap, false, CollageArtActivity.fastMode);
                cellList.get(i).cells[target].applyStyle(1, CollageArtActivity.fastMode);
            }
            // The activity arrays are swapped as well, keeping them parallel with the cells.
            Bitmap tempSwap = bitmaps[source];
            bitmaps[source] = bitmaps[target];
            bitmaps[target] = tempSwap;
            CellItem tempItem = cellItems[source];
            cellItems[source] = cellItems[target];
            cellItems[target] = tempItem;
            CollageArtActivity.this.bottomBar2.setVisibility(View.INVISIBLE);
            hideSelection();
        }

        public final void resetCurrentPiece() {
            // Applies style 0 to cell 0 of the selected page, then redraws and updates the sticker
            // matrix.
            cellList.get(selectedPage).cells[0].applyStyle(0, CollageArtActivity.fastMode);
            invalidate();
            applyMatrixToStickers(getTouchMatrix());
        }

        public void setBackgroundPaintColor(int color) {
            if (backgroundPaint2 == null) {
                backgroundPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // Clearing the shader lets the solid colour show instead of any shader set earlier.
            backgroundPaint2.setShader(null);
            backgroundPaint2.setColor(color);
            postInvalidate();
        }

        public final void rebuildPieces(int canvasSize, int canvasHeight) {
            int pieceCount = cellList.get(0).cells.length;
            PointF scaleFactors = computeScale();
            centerCollage();
            // The layouts are sized by the ratios from computeScale, so a tall aspect gives a
            // narrower canvas, not a taller one beyond 1.25.
            CollageLayoutFactory layoutFactory = CollageLayoutFactory.create(CollageArtActivity.this, pieceCount, (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.this.isBusy);
            // areas is refilled below with one entry per page, in page order.
            areas.clear();
            for (int page = 0; page < cellList.size(); page++) {
                // A single piece only needs point 0 of each page's layout.
                if (pieceCount == 1) {
                    cellList.get(page).cells[0].setLayout(
                            layoutFactory.layouts.get(page).points.get(0),
                            null,
                            borderX,
                            borderY,
                            CollageArtActivity.this.isBusy, 0,
                            (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.fastMode);
                } else {
                    for (int cell = 0; cell < pieceCount; cell++) {
                        cellList.get(page).cells[cell].setLayout(
                                layoutFactory.layouts.get(page).points.get(cell),
                                null,
                                borderX,
                                borderY,
                                CollageArtActivity.this.isBusy, cell,
                                (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.fastMode);
                    }
                }
                areas.add(findMinMeasure(cellList.get(page).cells));
                applyScale(page, defaultRotation, false);
                if (!CollageArtActivity.this.isBusy) {
                    for (CollageCell piece : cellList.get(page).cells) {
                        piece.applyStyle(1, CollageArtActivity.fastMode);
                    }
                }
            }
            applyCornerRadius(rotation);
            if (sourceBitmap != null) {
                fitContentRect((float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
            }
            if (!CollageArtActivity.this.isBusy) {
                buildCellLayouts((int) (canvasSize * scaleFactors.x), (int) (canvasSize * scaleFactors.y));
            }
            // resetCurrentPiece also redraws and updates the sticker matrix, so both branches
            // finish the same two steps.
            if (cellCount == 2) {
                resetCurrentPiece();
            } else {
                postInvalidate();
                applyMatrixToStickers(getTouchMatrix());
            }
        }

        public final int rotatePiece(int angle) {
            // -1 means no piece is selected, and nothing changes.
            if (activeIndex2 < 0) {
                return -1;
            }
            int didRotate = cellList.get(selectedPage).cells[activeIndex2].applyStyle(angle, CollageArtActivity.fastMode);
            invalidate();
            applyMatrixToStickers(getTouchMatrix());
            return didRotate;
        }

        public final void updatePieces() {
            for (int page = 0; page < cellList.size(); page++) {
                for (CollageCell piece : cellList.get(page).cells) {
                    piece.resetState(CollageArtActivity.fastMode);
                }
            }
        }

        public void applyMode() {
            // Cases 0 and 1 mirror each other. Case 1 saves the page index in densityScale and the
            // seek bar value in mode. Case 0 restores both and puts progress back into
            // CollageSettings.savedScale.
            if (cellCount == 0) {
                CollageSettings.savedScale = progress;
                CollageArtActivity.this.ratioWidth = 1.0f;
                CollageArtActivity.this.ratioHeight = 1.0f;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                setCurrentIndex(densityScale);
                // The saved zoom is reapplied only when the seek bar is still at 0.
                if (CollageArtActivity.this.angleSeekBar.getProgress() == 0) {
                    applyZoom(0, animMatrix, mode, true);
                    CollageArtActivity.this.angleSeekBar.setProgress(mode);
                }
            } else if (cellCount == 1) {
                // The aspect comes from the first bitmap. A 1200 by 800 bitmap gives ratioWidth
                // 1.5.
                CollageArtActivity.this.ratioWidth = (float) bitmaps[0].getWidth() / bitmaps[0].getHeight();
                CollageArtActivity.this.ratioHeight = 1.0f;
                progress = CollageSettings.savedScale;
                densityScale = selectedPage;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                mode = CollageArtActivity.this.angleSeekBar.getProgress();
                applyZoom(0, animMatrix, getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value),
                        true);
                CollageArtActivity.this.angleSeekBar.setProgress(0);
            } else if (cellCount == 2) {
                // Clears the saved scale, then goes back to a square ratio, the default zoom and
                // page 0. Any other cellCount only triggers the redraw.
                CollageSettings.savedScale = 0.0f;
                reloadBitmap(CollageArtActivity.getCollageSize(CollageArtActivity.this), false);
                CollageArtActivity.this.ratioWidth = 1.0f;
                CollageArtActivity.this.ratioHeight = 1.0f;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                applyZoom(0, animMatrix, getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value),
                        true);
                CollageArtActivity.this.angleSeekBar.setProgress(0);
                setCurrentIndex(0);
            }
            invalidate();
        }

        public void startDelayedUpdate() {
            SeekBar seekBar = CollageArtActivity.this.angleSeekBar;
            // Without a seek bar, the start value is 0.
            dragStartCell = seekBar != null ? seekBar.getProgress() : 0;
            // A copy, so later changes to animMatrix leave this starting matrix unchanged.
            baseMatrix = new Matrix(animMatrix);
            animationProgress = 0;
            // Removing the pending run first means repeated calls restart the 150 ms delay instead
            // of queuing several runs.
            removeCallbacks(pendingAction);
            postDelayed(pendingAction, 150L);
        }

        public void hideSelection() {
            CollageArtActivity.this.container.setVisibility(View.INVISIBLE);
            // -1 is the no-selection value that rotatePiece and checkTouch test for.
            activeIndex2 = -1;
            postInvalidate();
        }

        public class CollageTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                CollageView collageView = CollageView.this;
                if (!collageView.isDragging) {
                    // A single tap passes true, so tapping the piece at dragCount clears the
                    // selection. A double tap passes false and always selects the hit piece.
                    CollageView.moveSelectedAt(collageView.getActivity().collageView, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CollageView collageView = CollageView.this;
                if (!collageView.isDragging) {
                    CollageView.moveSelectedAt(collageView.getActivity().collageView, e.getX(), e.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                // A negative selectedPage makes the double tap go unhandled.
                if (current.selectedPage < 0) {
                    return false;
                }
                CollageView.getCellPosition(current, 1);
                return true;
            }
        }
    }
}
