/*
 * Holds typed references to a header with a close button, a title text and two ConstraintLayouts,
 * each set once by the constructor. The class is abstract and its constructor protected, so
 * instances come only from a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class HeaderCloseBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ConstraintLayout gnbHeader;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView txtTitle;

  /**
   * The subclass supplies every view, including rootLayout, and the base class receives the root
   * and the count of tracked fields.
   */
  protected HeaderCloseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnClose, ConstraintLayout gnbHeader, ConstraintLayout rootLayout,
      TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.gnbHeader = gnbHeader;
    this.rootLayout = rootLayout;
    this.txtTitle = txtTitle;
  }
}
