/*
 * Holds typed references to the views of the activity_web_main layout: a LinearLayout, a splash
 * image, the included back-header binding and the web view. The constructor sets each reference
 * once, and a concrete subclass supplies the view objects. Callers get an instance through
 * inflate, which hands the layout id to the data binding runtime and returns the result cast to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public abstract class ActivityWebMainBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.ImageView splashImage;
    @NonNull
    public final HeaderBackBinding titleLayout;
    @NonNull
    public final com.ixvatix.membership.common.BaseWebView webView;
    /**
     * The three leading arguments go straight to ViewDataBinding, and the four views are stored as
     * given, so the caller decides which view fills which field.
     */
    protected ActivityWebMainBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout rootLayout
        , android.widget.ImageView splashImage
        , HeaderBackBinding titleLayout
        , com.ixvatix.membership.common.BaseWebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.splashImage = splashImage;
        this.titleLayout = titleLayout;
        this.webView = webView;
    }

    @NonNull
    public static ActivityWebMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes the process-wide default binding component, so callers need not supply one.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityWebMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching. The runtime returns the binding class
        // registered for this layout, and the cast depends on that class extending this one.
        return (ActivityWebMainBinding) inflateInternal(inflater, R.layout.activity_web_main, null, false, component);
    }
}
