/*
 * Holds typed references to the five views of the dialog_common layout: the title and message
 * texts, the cancel and OK texts, and the LinearLayout that holds those two buttons. A subclass
 * passes the views to the constructor, and inflate obtains one through the data binding runtime.
 * No fields are observed and no expressions are declared here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public abstract class CommonDialogBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView okButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final android.widget.LinearLayout confirmLayout;
    /**
     * The parameter order is cancel, message, OK, title, layout, which differs from how the slots
     * are numbered. Callers must follow this order, or each view lands in the wrong field.
     */
    protected CommonDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView cancelButton
        , TextView messageText
        , TextView okButton
        , TextView titleText
        , android.widget.LinearLayout confirmLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.messageText = messageText;
        this.okButton = okButton;
        this.titleText = titleText;
        this.confirmLayout = confirmLayout;
    }

    @NonNull
    public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Falls back to the default binding component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates dialog_common detached from any parent and casts the binding that the runtime
        // creates for it.
        return (CommonDialogBinding) inflateInternal(inflater, R.layout.dialog_common, null, false, component);
    }
}
