/*
 * Abstract data-binding holder for the loading frame layout that keeps its loading image; a
 * concrete subclass passes the root and binding details to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for loading_frame, which exposes only the loading image.
 */
public abstract class LoadingFrameBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivFrameLoading;

  protected LoadingFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivFrameLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFrameLoading = ivFrameLoading;
  }
}
