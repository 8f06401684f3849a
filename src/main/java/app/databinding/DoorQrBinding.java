/*
 * Declares typed fields for the views of the door QR scanning layout, including a camera
 * PreviewView, and the entry points that inflate that layout through the data binding library. The
 * inflate methods pass the layout id to inflateInternal, which builds the concrete binding for
 * that layout and returns it as this type. The fields are set once in the constructor and never
 * reassigned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvatix.membership.R;

/**
 * Abstract because a concrete subclass must supply the dirty-flag and rebind logic that
 * ViewDataBinding requires.
 */
public abstract class DoorQrBinding extends ViewDataBinding {
  @NonNull
  public final ImageView areaQrFrame;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView infoTxtBottom;

  @NonNull
  public final TextView infoTxtSub;

  @NonNull
  public final TextView infoTxtTop;

  @NonNull
  public final LinearLayout llInfoTextBottom;

  @NonNull
  public final LinearLayout llInfoTextSub;

  @NonNull
  public final LinearLayout llInfoTextTop;

  @NonNull
  public final LinearLayout llRestartBtn;

  @NonNull
  public final LinearLayout llScanViewRoot;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View viewHorizontalAdjust;

  @NonNull
  public final View viewVerticalAdjust;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks.
   */
  protected DoorQrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView areaQrFrame, ImageView btnClose, TextView infoTxtBottom, TextView infoTxtSub,
      TextView infoTxtTop, LinearLayout llInfoTextBottom, LinearLayout llInfoTextSub,
      LinearLayout llInfoTextTop, LinearLayout llRestartBtn, LinearLayout llScanViewRoot,
      PreviewView previewView, View viewHorizontalAdjust, View viewVerticalAdjust) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaQrFrame = areaQrFrame;
    this.btnClose = btnClose;
    this.infoTxtBottom = infoTxtBottom;
    this.infoTxtSub = infoTxtSub;
    this.infoTxtTop = infoTxtTop;
    this.llInfoTextBottom = llInfoTextBottom;
    this.llInfoTextSub = llInfoTextSub;
    this.llInfoTextTop = llInfoTextTop;
    this.llRestartBtn = llRestartBtn;
    this.llScanViewRoot = llScanViewRoot;
    this.previewView = previewView;
    this.viewHorizontalAdjust = viewHorizontalAdjust;
    this.viewVerticalAdjust = viewVerticalAdjust;
  }

  /**
   * Uses the app-wide default binding component, which is null unless one has been set.
   */
  @NonNull
  public static DoorQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static DoorQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must place the root view into a window
    // or container itself.
    return ViewDataBinding.<DoorQrBinding>inflateInternal(inflater, R.layout.activity_door_qr, null, false, component);
  }
}
