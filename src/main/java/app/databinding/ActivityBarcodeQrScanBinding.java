/*
 * Holds typed references to the views of the barcode/QR scan layout, so callers avoid repeated
 * lookups. The inflate overloads inflate the layout and pass the root to bind. bind looks up each
 * required child by ID in a fixed order and builds the holder only when all five are found. A
 * missing child aborts with a NullPointerException naming that view's resource, so a layout edit
 * that drops or renames an ID fails at bind time rather than later.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import com.ixvatix.membership.R;

/**
 * View holder for activity_barcode_qr_scan: the camera preview, the close button and the layer
 * shown when the camera permission is denied.
 */
public final class ActivityBarcodeQrScanBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnSettings;

  @NonNull
  public final LinearLayout permissionDeniedLayout;

  @NonNull
  public final View permissionDeniedOverlay;

  private ActivityBarcodeQrScanBinding(@NonNull RelativeLayout rootView,
      @NonNull PreviewView previewView, @NonNull ImageView btnClose,
      @NonNull TextView btnSettings, @NonNull LinearLayout permissionDeniedLayout,
      @NonNull View permissionDeniedOverlay) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.btnClose = btnClose;
    this.btnSettings = btnSettings;
    this.permissionDeniedLayout = permissionDeniedLayout;
    this.permissionDeniedOverlay = permissionDeniedOverlay;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeQrScanBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes on the XML root are not applied until the view is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeQrScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, and parent only supplies layout params; attaching
    // is done by addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_barcode_qr_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeQrScanBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the ID that was not found.
    missingId: {
      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.permission_denied_layout;
      LinearLayout permissionDeniedLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionDeniedLayout == null) {
        break missingId;
      }

      id = R.id.permission_denied_overlay;
      View permissionDeniedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (permissionDeniedOverlay == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root throws
      // ClassCastException.
      return new ActivityBarcodeQrScanBinding((RelativeLayout) rootView, previewView, btnClose,
          btnSettings, permissionDeniedLayout, permissionDeniedOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
