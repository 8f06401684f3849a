/*
 * Exposes the activity_web_sub layout as two typed references: an included close-header binding
 * and the web view. A concrete subclass supplies them through the constructor, and the static
 * inflate methods build one through the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public abstract class ActivityWebSubBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final HeaderCloseBinding titleClose;
    @NonNull
    public final com.ixvatix.membership.common.BaseWebView webView;
    protected ActivityWebSubBinding(Object _bindingComponent, View _root, int _localFieldCount
        , HeaderCloseBinding titleClose
        , com.ixvatix.membership.common.BaseWebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleClose = titleClose;
        this.webView = webView;
    }

    @NonNull
    public static ActivityWebSubBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component registered with the runtime.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityWebSubBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent and without attaching, then casts the binding that the runtime
        // returns for activity_web_sub.
        return (ActivityWebSubBinding) inflateInternal(inflater, R.layout.activity_web_sub, null, false, component);
    }
}
