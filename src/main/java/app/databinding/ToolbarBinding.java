/*
 * Holds typed references to this layout's retry button and card barcode views. bind looks up each
 * child by ID in order and builds the holder only when all four are found. The first missing child
 * stops the lookup, and a NullPointerException names its resource. There is no inflate here, so
 * callers bind a root they already have.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.ixvatix.membership.R;

/**
 * View holder for the toolbar layout included in activity_network_fail: the retry button and the
 * stored card's barcode group.
 */
public final class ToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final LinearLayout infoGroup;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull TextView retryButton,
      @NonNull ImageView qrImage, @NonNull TextView numberText, @NonNull LinearLayout infoGroup) {
    this.rootView = rootView;
    this.retryButton = retryButton;
    this.qrImage = qrImage;
    this.numberText = numberText;
    this.infoGroup = infoGroup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labelled block leaves id at the view that was not found, and the error
    // message resolves it to a resource name.
    missingId: {
      id = R.id.retry_button;
      TextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.number_text;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.info_group;
      LinearLayout infoGroup = ViewBindings.findChildViewById(rootView, id);
      if (infoGroup == null) {
        break missingId;
      }

      // The bound root itself must be a LinearLayout, or this cast throws.
      return new ToolbarBinding((LinearLayout) rootView, retryButton, qrImage, numberText,
          infoGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
