/*
 * Abstract binding for the offerwall screen that exposes its LinearLayout container as the final
 * contents field; the implementing subclass looks the view up and passes it in through the
 * constructor.
 */
package com.tnkfactory.offerrer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for activity_tnk_embed: the container the offerwall list is added to.
 */
public abstract class ActivityTnkEmbedBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contents;

  protected ActivityTnkEmbedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contents) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contents = contents;
  }
}
