/*
 * Hosts a crop overlay over a bitmap set by the caller, with a row of eleven mode buttons plus OK,
 * apply and cancel buttons. The caller sets the bitmap and a CropListener before the fragment
 * starts. onStart builds the CropOverlay to fit the screen, wires every button to one shared click
 * listener and selects mode 0. Mode buttons change the overlay's mode and recolour the row. Apply
 * reports the overlay's four edge positions through the listener and cancel reports a cancel, both
 * only after onStart has set ready.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import lib.cropper.core.ui.view.overlay.CropOverlay;

import luxury.art.sticker.maker.whatsApp.R;

public class CropFragment extends Fragment {

  /**
   * Passed straight to the CropOverlay built in onStart, so it must be set before the fragment
   * starts.
   */
  public Bitmap sourceBitmap;

  /**
   * Set to null in onStart just before it is passed to the overlay, so the overlay is built with a
   * null path.
   */
  public String sourcePath;

  /**
   * Receives apply and cancel results; it must be set before any apply, cancel or notifyCancelled
   * call reaches it.
   */
  public CropListener listener;

  /**
   * Both this and activity are filled from getActivity() in onAttach; context is what the overlay
   * is built with.
   */
  public Context context;

  public Activity activity;

  public void setSourceBitmap(Bitmap sourceBitmap) {

    this.sourceBitmap = sourceBitmap;
  }

  /**
   * The mode buttons in order, so index i is both overlay mode i and the button highlighted for
   * it; filled in onStart.
   */
  public Button[] buttons;

  public CropOverlay cropView;

  /* public API */
  public void notifyCancelled() {

    // Unlike cancelCrop, this does not check ready, so it reaches the listener even before
    // onStart.
    listener.onCancel();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Keeps this instance, with its bitmap and listener fields, across activity recreation.
    setRetainInstance(true);

    View view = inflater.inflate(R.layout.fragment_crop, container, false);

    final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
    final LinearLayout footer = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);

    // Two delayed scrolls: after 500 ms the row moves right by the measured width of the footer's
    // first child, and after 1500 ms it returns to the left edge. The delay lets layout run first,
    // since the measured width is 0 until measurement.
    scrollView.postDelayed(new Runnable() {
      public void run() {
        scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
      }
    }, 500);

    scrollView.postDelayed(new Runnable() {
      public void run() {
        scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
      }
    }, 1500);

    return view;
  }

  public CropFragment() {
    /* no-args constructor */
  }

  public void setListener(CropListener listener) {
    this.listener = listener;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.context = getActivity();
    this.activity = getActivity();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * The CropListener interface is an interface to communicate status of the crop overlay
   * to the main app.
   */
  public interface CropListener {
    public void onApply(int leftX, int topY, int rightX, int bottomY);
    public void onCancel();
  }

  public View.OnClickListener clickListener = new ButtonClickListener();

  /**
   * Set in onStart. Until then, apply and cancel clicks are ignored.
   */
  public boolean ready = false;

  public class ButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
      myClickHandler(view);
    }
  }

  /**
   * Maps button1 through button11 to overlay modes 0 through 10. Any other id is treated as an
   * action button and returns early, so the mode and highlight stay unchanged; an id that matches
   * nothing does nothing.
   */
  public void myClickHandler(View view) {
    /* handle the incoming view */
    int id = view.getId();
    int mode;

    if (id == R.id.button1) {
      mode = 0;
    } else if (id == R.id.button2) {
      mode = 1;
    } else if (id == R.id.button3) {
      mode = 2;
    } else if (id == R.id.button4) {
      mode = 3;
    } else if (id == R.id.button5) {
      mode = 4;
    } else if (id == R.id.button6) {
      mode = 5;
    } else if (id == R.id.button7) {
      mode = 6;
    } else if (id == R.id.button8) {
      mode = 7;
    } else if (id == R.id.button9) {
      mode = 8;
    } else if (id == R.id.button10) {
      mode = 9;
    } else if (id == R.id.button11) {
      mode = 10;
    } else {
      if (id == R.id.button_ok || id == R.id.button_apply_action) {
        applyCrop();
      } else if (id == R.id.button_cancel_action) {
        cancelCrop();
      }
      return;
    }

    cropView.setMode(mode);
    highlightButton(mode);
  }

  /**
   * Takes a mode index, not a view id. It resets every button to the title colour and then colours
   * buttons[id] red, so exactly one is highlighted; valid only for 0 to 10, after onStart has
   * filled buttons.
   */
  public void highlightButton(int id) {

    for (int i = 0; i < buttons.length; i++) {
      int color = ContextCompat.getColor(getActivity(), R.color.main_title_text);
      buttons[i].setTextColor(color);
    }

    int color = ContextCompat.getColor(getActivity(), R.color.red_main);
    buttons[id].setTextColor(color);
  }

  public final void applyCrop() {
    if (ready) {

      // Passes the left, top, right and bottom positions in the order CropListener.onApply
      // declares them.
      listener.onApply(cropView.getLeftPos(),
          cropView.getTopPos(),cropView.getRightPos(),cropView.getBottomPos());
    }
  }

  public final void cancelCrop() {
    if (ready) {
      listener.onCancel();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    sourcePath = null;
    ready = true;

    // The overlay gets the full screen width and the screen height less 156 pixels; a
    // 1920-pixel-high display gives 1764.
    int cropViewHeight = getResources().getDisplayMetrics().heightPixels - 156;

    // The overlay is created before any listener is set, because every mode click calls
    // cropView.setMode.
    cropView = new CropOverlay(context, sourcePath, getResources().getDisplayMetrics().widthPixels,
        cropViewHeight, sourceBitmap, 1);

    RelativeLayout layout = getView().findViewById(R.id.crop_view_container);

    // Centred in its container both ways at its own wrapped size.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    layout.addView(cropView, lp);

    // The order must match the mode numbers in myClickHandler, because highlightButton indexes
    // this array by mode.
    buttons = new Button[] {
        (Button) getView().findViewById(R.id.button1),
        (Button) getView().findViewById(R.id.button2),
        (Button) getView().findViewById(R.id.button3),
        (Button) getView().findViewById(R.id.button4),
        (Button) getView().findViewById(R.id.button5),
        (Button) getView().findViewById(R.id.button6),
        (Button) getView().findViewById(R.id.button7),
        (Button) getView().findViewById(R.id.button8),
        (Button) getView().findViewById(R.id.button9),
        (Button) getView().findViewById(R.id.button10),
        (Button) getView().findViewById(R.id.button11)
    };

    for (Button b : buttons) {
      b.setOnClickListener(clickListener);
    }

    ((Button) getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);

    // The OK, apply and cancel buttons share the one listener, and myClickHandler routes them by
    // id.
    getView().findViewById(R.id.button_apply_action)
        .setOnClickListener(clickListener);
    getView().findViewById(R.id.button_cancel_action)
        .setOnClickListener(clickListener);

    // Starts in mode 0 with its button highlighted, so the overlay and the row agree.
    highlightButton(0);
    cropView.setMode(0);
  }
}
