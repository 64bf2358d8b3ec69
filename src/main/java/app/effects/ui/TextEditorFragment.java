/*
 * Edits one text sticker: it builds a working TextItemModel, either from a "text_data" argument or
 * from a default-sized model placed on screen. Each edit (typed text, font, text color, background
 * color, both opacities, alignment) goes both onto the TextStickerEditText preview and onto that
 * model. Toolbar clicks call showPanel, which shows one of four panels (keyboard, font grid, text
 * color grid, background color grid), hides the rest and refreshes the icons through
 * updateToolbarIcons. A layout listener sizes the panel container to the keyboard height. OK hands
 * the model to the TextSaveListener from setListener, but only for real, non-placeholder text.
 */
package app.effects.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import art.luxury.widgets.collage.TextStickerEditText;

import app.adapter.ColorListAdapter;
import app.adapter.FontListAdapter;
import app.effects.model.text.TextItemModel;
import app.util.DensityUtils;
import helper.core.app.graphics.text.style.FontLoader;
import helper.core.app.graphics.text.style.TextAlignHelper;

import java.io.IOException;

import luxury.art.sticker.maker.whatsApp.R;

public class TextEditorFragment extends Fragment
{
    public Activity activity;
    public TextItemModel textItem;
    public TextStickerEditText textEditor;
    public ImageView keyboardButton;
    public ImageView colorButton;
    public ImageView fontButton;
    public ImageView alignButton;
    public ImageView okButton;
    public ImageView bgColorButton;
    /**
     * Alignment index as read by setTextAlign: 0 left, 1 center, 2 right; the align button cycles
     * it.
     */
    public int alignment = 0;
    /**
     * Unselected icon for the current alignment, kept so updateToolbarIcons can restore the align
     * button after another button is highlighted.
     */
    public int alignIconRes = R.drawable.ic_paragraph;
    public FontListAdapter fontAdapter;
    public GridView fontGrid;
    public GridView colorGrid;
    public GridView bgColorGrid;
    public View colorContainer;
    public View bgColorContainer;
    /**
     * Asset file names under "font_text"; grid positions index straight into this array.
     */
    public String[] fontNames;
    public View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    public SeekBar.OnSeekBarChangeListener opacityListener = new OpacitySeekListener();
    public TextSaveListener listener;
    /**
     * Filled in onCreateView in panel order: keyboard, font, color, background color.
     */
    public View[] toolbarButtons = new View[4];

    public TextEditorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before the argument branch below, because setTextAlign and the
        // seekbar calls there need them.
        View root = inflater.inflate(R.layout.fragment_canvas_texview, container, false);
        this.activity = getActivity();
        SeekBar seekbar = (SeekBar)root.findViewById(R.id.seekbar_text_color_opacity);
        seekbar.setOnSeekBarChangeListener(this.opacityListener);
        SeekBar bgseekOpacity = (SeekBar)root.findViewById(R.id.seekbar_text_background_color_opacity);
        bgseekOpacity.setOnSeekBarChangeListener(this.opacityListener);
        this.keyboardButton = (ImageView)root.findViewById(R.id.text_lib_keyboard);
        this.fontButton = (ImageView)root.findViewById(R.id.text_lib_font);
        this.colorButton = (ImageView)root.findViewById(R.id.text_lib_color);
        this.bgColorButton = (ImageView)root.findViewById(R.id.text_lib_bg_color);
        this.alignButton = (ImageView)root.findViewById(R.id.text_lib_align);
        this.okButton = (ImageView)root.findViewById(R.id.text_lib_ok);
        this.toolbarButtons[0] = this.keyboardButton;
        this.toolbarButtons[1] = this.fontButton;
        this.toolbarButtons[2] = this.colorButton;
        this.toolbarButtons[3] = this.bgColorButton;
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.bgColorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.okButton.setOnClickListener(this.toolbarClickListener);
        this.textEditor = (TextStickerEditText)root.findViewById(R.id.text_lib_edittext);
        // ORs the no-suggestions flag and the visible-password variation onto the existing input
        // type, so the keyboard offers no word suggestions for sticker text.
        int inputType = this.textEditor.getInputType();
        this.textEditor.setInputType(inputType
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
       // With no arguments neither branch runs; only "text_data" decides between a new sticker and
       // editing an existing one.
       Bundle bundle= getArguments();
         if(bundle!=null)
        {
            //Check neu text kng co tinh sua
            TextItemModel textItemreceived = (TextItemModel) bundle.getSerializable("text_data");
            // New sticker: a model sized by the myFontSize dimension is placed so the placeholder
            // is centered horizontally and sits a third of the way down. E.g. width 1080,
            // placeholder bounds 300 wide, height 1920 gives x = 540 - 150 = 390 and y = 640.
            if(textItemreceived==null) {
                this.textItem = new TextItemModel();
                TextItemModel model = new TextItemModel(getActivity().getResources().
                        getDimension(R.dimen.myFontSize));
                 float xText,  yText;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                Rect bounds = new Rect();
                String startText="Preview Text";
                model.textPaint.getTextBounds(startText, 0, startText.length(), bounds);
                // bounds.width() / 2 is integer division, so an odd width such as 301 contributes
                // 150.
                xText = (screenWidth / 2.0F) - (bounds.width() / 2);
                yText = screenHeight / 3.0F;
                model.x = xText;
                model.y = yText;
                this.textEditor.setText("");
                // Values are copied into the fresh textItem, so the sized model is only a
                // template.
                this.textItem.copyFrom(model);
            } else {
                // Editing: the fragment works on a new model filled by copyFrom rather than on the
                // received object.
                this.textItem = new TextItemModel();
                this.textItem.copyFrom(textItemreceived);
                // The placeholder is kept out of the box so it shows empty; the text watcher turns
                // an empty box back into the placeholder.
                if (!this.textItem.text.equals("Preview Text"))
                {
                    this.textEditor.setText(this.textItem.text, TextView.BufferType.EDITABLE);
                }
                // Reads the alignment from the paint and reapplies it, which also sets the editor
                // gravity and the align icon.
                this.setTextAlign( TextAlignHelper.getAlignment(textItem.textPaint));
                this.textEditor.setTextColor(textItem.textPaint.getColor());
                // The stored font path is both reapplied to the model and loaded for the preview;
                // if FontLoader returns null the editor keeps its current typeface.
                if (this.textItem.getFontPath() != null) {
                    this.textItem.setFont(this.textItem.getFontPath(), this.activity);
                    Typeface font = FontLoader.load(this.activity, this.textItem.getFontPath());
                    if (font != null) {
                        this.textEditor.setTypeface(font);
                    }
                }
                // setProgress can fire OpacitySeekListener, which only writes the same alpha
                // values back to the model and preview.
                bgseekOpacity.setProgress(this.textItem.getBackgroundAlpha());
                seekbar.setProgress(this.textItem.textPaint.getAlpha());
                this.textEditor.setBackgroundColor(this.textItem.getBackgroundColor());
            }
        }
        this.colorContainer = root.findViewById(R.id.gridViewColorContainer);
        this.bgColorContainer = root.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = (GridView)root.findViewById(R.id.gridview_font);
        // On IOException a message is shown and fontNames is left as it was.
        try {
            this.fontNames = this.getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            DensityUtils.showMessage(this.getContext(), "Không load được fonts");
        }

        this.fontAdapter = new FontListAdapter(this.activity, R.layout.item_row_text_sticker, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        // The path is built as "font_text/" plus the asset name, the same form later read back
        // from getFontPath when the sticker is edited again.
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Typeface font = FontLoader.load(activity,"font_text/" + fontNames[position]);
                if (font != null) {
                    textEditor.setTypeface(font);
                }

                textItem.setFont("font_text/" + fontNames[position], activity);
            }
        });
        final RelativeLayout panelContainer = root.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = (RelativeLayout)root.findViewById(R.id.text_lib_main_layout);
        // Resize the panel container to the height covered by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int heightDiff = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = heightDiff - (rect.bottom - rect.top);
                if (keyboardHeight > 150 && panelContainer.getLayoutParams().height != keyboardHeight) {
                    panelContainer.getLayoutParams().height = keyboardHeight;
                    panelContainer.requestLayout();
                }

            }
        });
        // Focus is taken before showSoftInput below so the keyboard attaches to this editor.
        this.textEditor.requestFocus();
        this.textEditor.addTextChangedListener(new TextEditorFragment.TextChangeWatcher());
        this.textEditor.setFocusableInTouchMode(true);
        this.textEditor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is ACTION_UP: tapping the text returns to keyboard mode and hides every
                // panel; returning false lets the EditText still handle the touch, e.g. placing
                // the cursor.
                if (1 == event.getAction()) {
                    showPanel(0);
                }

                return false;
            }
        });
        InputMethodManager inputMgr = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(this.textEditor, 0);
        this.bgColorGrid = (GridView)root.findViewById(R.id.gridViewBackgroundColor);
        // Items are Integer colors; the palette comes from TextItemModel.defaultBackgroundColor.
        this.bgColorGrid.setAdapter(new ColorListAdapter(this.activity, TextItemModel.defaultBackgroundColor));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The color is stored on the model first and read back from it, so the preview
                // shows whatever getBackgroundColor derives rather than the raw grid value.
                textItem.setBackgroundColor(((Integer)bgColorGrid.getItemAtPosition(position)).intValue());
                textEditor.setBackgroundColor(textItem.getBackgroundColor());
            }
        });
        this.colorGrid = (GridView)root.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorListAdapter(this.activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // updateTextColor returns the color to show, so the preview follows the model's
                // own result.
                textEditor.setTextColor(textItem.updateTextColor(((Integer)colorGrid.getItemAtPosition(position)).intValue()));
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setListener(TextSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager input;
        // Only when visible: toggleSoftInput(2, 1) passes SHOW_FORCED and HIDE_IMPLICIT_ONLY, then
        // showSoftInput asks implicitly for the keyboard on the editor.
        if (this.isVisible()) {
            input = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.toggleSoftInput(2, 1);
            input = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.showSoftInput(this.textEditor, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    @Override
    public void onDestroyView() {
        // Nulls every cached Typeface and then drops the list, so the adapter no longer references
        // them once the view is gone.
        if (this.fontAdapter != null) {
            if (this.fontAdapter.typefaces != null) {
                int length = this.fontAdapter.typefaces.size();

                for (int i = 0; i < length; ++i) {
                    this.fontAdapter.typefaces.set(i, (Typeface) null);
                }
            }

            this.fontAdapter.typefaces = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any value other than 1 or 2 falls through to left. Gravity 3, 17 and 5 are Gravity.LEFT,
     * CENTER and RIGHT, paired with the matching Paint.Align used when the sticker is drawn. The
     * align button shows its selected icon and the other four are reset to unselected.
     */
    public void setTextAlign(int alignment) {
        this.alignment = alignment;
        int iconRes = R.drawable.ic_paragraph_left_sel;
        Paint.Align textAlign = Paint.Align.LEFT;
        int gravity = 3;
        this.alignIconRes = R.drawable.ic_paragraph_left;
        if (alignment == 1) {
            textAlign = Paint.Align.CENTER;
            gravity = 17;
            iconRes = R.drawable.ic_paragraph_center_sel;
            this.alignIconRes = R.drawable.ic_paragraph_center;
        }

        if (alignment == 2) {
            textAlign = Paint.Align.RIGHT;
            gravity = 5;
            iconRes = R.drawable.ic_paragraph_right_sel;
            this.alignIconRes = R.drawable.ic_paragraph_right;
        }

        this.textEditor.setGravity(gravity);
        this.textItem.textPaint.setTextAlign(textAlign);
        this.alignButton.setImageResource(iconRes);
        this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
        this.fontButton.setImageResource(R.drawable.ic_font);
        this.colorButton.setImageResource(R.drawable.ic_color);
        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Modes 0 to 2 highlight keyboard, font or color; mode 3 highlights none of these three; any
     * other value returns without touching icons. The background button is always shown unselected
     * and the align button falls back to alignIconRes.
     */
    public final void updateToolbarIcons(int mode) {
        int colorIconRes = R.drawable.ic_color;
        int fontIconRes = R.drawable.ic_font;
        switch(mode) {
            case 0:
                this.keyboardButton.setImageResource(R.drawable.ic_keybroad_sel);
                this.fontButton.setImageResource(fontIconRes);
                this.colorButton.setImageResource(colorIconRes);
                break;
            case 1:
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_font_sel);
                this.colorButton.setImageResource(colorIconRes);
                break;
            case 2:
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(fontIconRes);
                this.colorButton.setImageResource(R.drawable.ic_color_sel);
                break;
            case 3:
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(fontIconRes);
                this.colorButton.setImageResource(colorIconRes);
                break;
            default:
                return;
        }

        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
        this.alignButton.setImageResource(this.alignIconRes);
    }

    public void selectToolbarMode(int mode) {
        this.updateToolbarIcons(mode);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.textEditor.requestFocus();
    }

    /**
     * Mode 0 hides every panel so the keyboard area is free, modes 1 to 3 show the font grid, text
     * color panel or background color panel alone; other values change nothing.
     */
    public void showPanel(int mode) {
        int emodTOOLBAR = 0;
        switch (mode) {
            case 0: {
                this.fontGrid.setVisibility(View.GONE);
                this.colorContainer.setVisibility(View.GONE);
                this.bgColorContainer.setVisibility(View.GONE);
                this.selectToolbarMode(emodTOOLBAR);
                break;
            }
            case 1: {
                emodTOOLBAR = 1;
                this.fontGrid.setVisibility(View.VISIBLE);
                this.colorContainer.setVisibility(View.GONE);
                this.bgColorContainer.setVisibility(View.GONE);
                this.selectToolbarMode(emodTOOLBAR);
                break;
            }
            case 2: {
                emodTOOLBAR = 2;
                this.fontGrid.setVisibility(View.GONE);
                this.colorContainer.setVisibility(View.VISIBLE);
                this.bgColorContainer.setVisibility(View.GONE);
                this.selectToolbarMode(emodTOOLBAR);
                break;
            }
            case 3: {
                emodTOOLBAR = 3;
                this.fontGrid.setVisibility(View.GONE);
                this.colorContainer.setVisibility(View.GONE);
                this.bgColorContainer.setVisibility(View.VISIBLE);
                this.selectToolbarMode(emodTOOLBAR);
            }
        }

    }

    /**
     * Receives the edited model when OK is pressed with acceptable text.
     */
    public interface TextSaveListener {
        void onTextSaved(TextItemModel textItem);
    }

    /**
     * One listener serves both seekbars, told apart by view id; progress is used directly as an
     * alpha of 0 to 255 and values outside that range are ignored.
     */
    public class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        public OpacitySeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            int opacity;
            if (id == R.id.seekbar_text_color_opacity) {
                opacity = progress;
                if (progress >= 0 && progress <= 255) {
                    // Alpha goes onto the paint, and the paint's full color, alpha included, is
                    // pushed to the preview.
                    textItem.textPaint.setAlpha(opacity);
                    textEditor.setTextColor(textItem.textPaint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity) {
                opacity = progress;
                if (progress >= 0 && progress <= 255) {
                    // Background alpha is stored on the model and the preview gets the combined
                    // color back from getBackgroundColor.
                    textItem.setBackgroundAlpha(opacity);
                    textEditor.setBackgroundColor(textItem.getBackgroundColor());
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Keeps textItem.text in step with every keystroke.
     */
    public class TextChangeWatcher implements TextWatcher {
        public TextChangeWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString();
            // compareToIgnoreCase("") is nonzero only for non-empty text, so an emptied box stores
            // "Preview Text" instead of an empty string.
            if (newText.compareToIgnoreCase("") != 0) {
                newText = s.toString();
            } else {
                newText = "Preview Text";
            }

            textItem.text = newText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class ToolbarClickListener implements View.OnClickListener {
        public ToolbarClickListener() {
        }
        @Override
        public void onClick(View v) {
            int clickedId = v.getId();
            if (clickedId == R.id.text_lib_font) {
                // The keyboard is hidden first so the font grid appears in the container already
                // sized to the keyboard height.
                DensityUtils.hideKeyboard(getActivity());
                TextEditorFragment.this.showPanel(1);
            } else if (clickedId == R.id.text_lib_keyboard) {
                TextEditorFragment.this.showPanel(0);
                InputMethodManager imm = (InputMethodManager)TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags 2 and 1 are SHOW_FORCED and HIDE_IMPLICIT_ONLY, so the button toggles the
                // keyboard rather than only showing it.
                imm.toggleSoftInput(2, 1);
            } else if (clickedId == R.id.text_lib_color) {
                InputMethodManager imm = (InputMethodManager)TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the color panel is shown so the two do not
                // overlap.
                imm.hideSoftInputFromWindow(TextEditorFragment.this.textEditor.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(2);
            } else if (clickedId == R.id.text_lib_bg_color) {
                InputMethodManager imm = (InputMethodManager)TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TextEditorFragment.this.textEditor.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(3);
            } else if (clickedId == R.id.text_lib_align) {
                  // Pre-increment then modulo cycles 0, 1, 2, 0; setTextAlign then stores the
                  // reduced value. E.g. alignment 2 becomes 3, 3 % 3 = 0, so text goes back to
                  // left.
                  TextEditorFragment.this.setTextAlign(++TextEditorFragment.this.alignment % 3);
            } else if (clickedId == R.id.text_lib_ok) {
                String txt = textItem.text;
                // Saving needs non-empty text other than the placeholder, compared ignoring case,
                // so "preview text" is rejected too.
                if (txt.compareToIgnoreCase("Preview Text") != 0 && txt.length() != 0) {
                    if (txt.length() == 0) {
                        textItem.text = "Preview Text";
                    } else {
                        textItem.text = txt;
                    }

                    // Without a listener nothing is delivered, but the keyboard is still hidden.
                    if (listener != null) {
                        listener.onTextSaved(textItem);
                    }

                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
                } else {
                    // The activity is fetched again if the field is null, since the toast needs a
                    // context.
                    if (activity == null) {
                        activity = getActivity();
                    }

                    Toast t = Toast.makeText(TextEditorFragment.this.activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    // Centers the toast and halves its default offsets.
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
            }

        }
    }
}
