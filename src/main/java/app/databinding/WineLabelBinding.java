/*
 * Gives typed access to the activity_wine_label views without the data binding runtime. bind looks
 * up eleven child views by id, stops at the first one missing, and builds an immutable holder
 * whose root is the RelativeLayout passed in. inflate creates the view tree and then calls bind.
 * getRoot returns the same root view on every call.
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

public final class WineLabelBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView captureButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView settingButton;

  @NonNull
  public final LinearLayout appSettingButtonLayout;

  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final LinearLayout infoCaptureButtonLayout;

  @NonNull
  public final RelativeLayout noPermissionLayout;

  @NonNull
  public final LinearLayout scanViewRoot;

  @NonNull
  public final ImageView previewCapture;

  @NonNull
  public final TextView noPermissionLabel;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private, so instances come only from bind, which has already checked every view.
   */
  private WineLabelBinding(@NonNull RelativeLayout rootView, @NonNull TextView captureButton,
      @NonNull ImageView closeButton, @NonNull TextView settingButton,
      @NonNull LinearLayout appSettingButtonLayout, @NonNull RelativeLayout backgroundLayout,
      @NonNull LinearLayout infoCaptureButtonLayout, @NonNull RelativeLayout noPermissionLayout,
      @NonNull LinearLayout scanViewRoot, @NonNull ImageView previewCapture,
      @NonNull TextView noPermissionLabel, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.closeButton = closeButton;
    this.settingButton = settingButton;
    this.appSettingButtonLayout = appSettingButtonLayout;
    this.backgroundLayout = backgroundLayout;
    this.infoCaptureButtonLayout = infoCaptureButtonLayout;
    this.noPermissionLayout = noPermissionLayout;
    this.scanViewRoot = scanViewRoot;
    this.previewCapture = previewCapture;
    this.noPermissionLabel = noPermissionLabel;
    this.viewFinder = viewFinder;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WineLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching. The root's layout params then come only from
    // the layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WineLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attaching: parent is used only to build layout params, and the
    // attach is done separately below.
    View root = inflater.inflate(R.layout.activity_wine_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every required view is looked up again on the new tree, so a missing id fails right here.
    return bind(root);
  }

  @NonNull
  public static WineLabelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump past the constructor call while id still
    // holds the id that failed.
    missingId: {
      // id is updated before each lookup so that, after a break, it names the view that was not
      // found.
      id = R.id.btn_capture;
      TextView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      TextView settingButton = ViewBindings.findChildViewById(rootView, id);
      if (settingButton == null) {
        break missingId;
      }

      id = R.id.ll_app_setting_btn;
      LinearLayout appSettingButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (appSettingButtonLayout == null) {
        break missingId;
      }

      id = R.id.ll_bg_area;
      RelativeLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      id = R.id.ll_info_capture_btn;
      LinearLayout infoCaptureButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoCaptureButtonLayout == null) {
        break missingId;
      }

      id = R.id.ll_no_permission_area;
      RelativeLayout noPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionLayout == null) {
        break missingId;
      }

      id = R.id.ll_scan_view_root;
      LinearLayout scanViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (scanViewRoot == null) {
        break missingId;
      }

      id = R.id.preview_capture;
      ImageView previewCapture = ViewBindings.findChildViewById(rootView, id);
      if (previewCapture == null) {
        break missingId;
      }

      id = R.id.txt_camera_no_permission_label;
      TextView noPermissionLabel = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionLabel == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast requires the passed root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new WineLabelBinding((RelativeLayout) rootView, captureButton, closeButton,
          settingButton, appSettingButtonLayout, backgroundLayout, infoCaptureButtonLayout,
          noPermissionLayout, scanViewRoot, previewCapture, noPermissionLabel, viewFinder);
    }
    // Turns the failing id into its resource name, for example the entry name of view_finder if
    // that was the last lookup and it failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException that names the id, not as a null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
