/*
 * Holds typed references to the dialog_empty_title layout: title and message texts, cancel and OK
 * texts, and the LinearLayout that holds the buttons. A subclass fills them through the
 * constructor, and inflate gets one from the data binding runtime. The field set is the same as in
 * the common dialog binding, but this class is separate and bound to its own layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public abstract class EmptyTitleDialogBinding extends androidx.databinding.ViewDataBinding {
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
     * The arguments run cancel, message, OK, title, layout. Subclasses must keep this order,
     * because each argument is assigned by position.
     */
    protected EmptyTitleDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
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
    public static EmptyTitleDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static EmptyTitleDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates dialog_empty_title without a parent and casts the runtime's binding for that
        // layout.
        return (EmptyTitleDialogBinding) inflateInternal(inflater, R.layout.dialog_empty_title, null, false, component);
    }
}
