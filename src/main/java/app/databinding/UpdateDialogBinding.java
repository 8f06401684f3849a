/*
 * Holds typed references to the update dialog's barcode group and its two buttons. The inflate
 * overloads inflate the layout and hand the root to bind. bind resolves each child by ID in order
 * and builds the holder only when all five are present. The first missing child ends the lookup
 * with a NullPointerException naming its resource, so renaming an ID in the layout fails at bind
 * time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ixvatix.membership.R;

/**
 * View holder for update_dialog: the card barcode group and the update / later buttons.
 */
public final class UpdateDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout qrContainer;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView qrText;

  @NonNull
  public final TextView updateButton;

  @NonNull
  public final TextView laterButton;

  private UpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout qrContainer,
      @NonNull ImageView qrImage, @NonNull TextView qrText, @NonNull TextView updateButton,
      @NonNull TextView laterButton) {
    this.rootView = rootView;
    this.qrContainer = qrContainer;
    this.qrImage = qrImage;
    this.qrText = qrText;
    this.updateButton = updateButton;
    this.laterButton = laterButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes on the XML root are not applied until the view is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached in every case and attached afterwards by addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the missing view.
    missingId: {
      id = R.id.qr_container;
      LinearLayout qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.qr_text;
      TextView qrText = ViewBindings.findChildViewById(rootView, id);
      if (qrText == null) {
        break missingId;
      }

      id = R.id.update_button;
      TextView updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.later_button;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      // The root element must be a LinearLayout for this cast to succeed.
      return new UpdateDialogBinding((LinearLayout) rootView, qrContainer, qrImage, qrText,
          updateButton, laterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
