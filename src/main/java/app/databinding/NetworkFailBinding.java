/*
 * Exposes the network failure layout, whose only typed member is the binding of its toolbar, along
 * with entry points that inflate the layout through the data binding library and return the
 * concrete binding as this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvatix.membership.R;

public abstract class NetworkFailBinding extends ViewDataBinding {
  /**
   * Reaching toolbar views goes through this nested ToolbarBinding rather than through fields on
   * this class.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  protected NetworkFailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static NetworkFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static NetworkFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must place the root view into a window
    // or container itself.
    return ViewDataBinding.<NetworkFailBinding>inflateInternal(inflater, R.layout.activity_network_fail, null, false, component);
  }
}
