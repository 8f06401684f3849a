/*
 * Holds typed references to the thirteen views of the activity_wine_barcode_scan layout. These are
 * the camera PreviewView, a close image, top and sub information texts with their layouts, the
 * scan view root, and a no-permission area with its label, settings button layout and button. Two
 * further plain Views complete the set. A concrete subclass supplies every view through the
 * constructor, and inflate obtains one through the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public abstract class WineBarcodeScanBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.ImageView closeButton;
    @NonNull
    public final android.widget.TextView settingButton;
    @NonNull
    public final android.widget.TextView infoTextSub;
    @NonNull
    public final android.widget.TextView infoTextTop;
    @NonNull
    public final android.widget.LinearLayout appSettingButtonLayout;
    @NonNull
    public final android.widget.LinearLayout infoSubLayout;
    @NonNull
    public final android.widget.LinearLayout infoTopLayout;
    @NonNull
    public final android.widget.RelativeLayout noPermissionLayout;
    @NonNull
    public final android.widget.LinearLayout scanViewRoot;
    /**
     * CameraX view that shows the camera feed; in the id table this is slot 1, preview_view.
     */
    @NonNull
    public final androidx.camera.view.PreviewView previewView;
    @NonNull
    public final android.widget.TextView noPermissionLabel;
    /**
     * Both adjust views are typed as plain View, so no widget-specific methods are available on
     * them without a cast.
     */
    @NonNull
    public final android.view.View horizontalAdjustView;
    @NonNull
    public final android.view.View verticalAdjustView;
    /**
     * The arguments start with the close image, settings text and the two info texts, then four
     * layouts, the preview, the label and the two plain views. This order differs from the slot
     * numbering, so callers must match it position by position.
     */
    protected WineBarcodeScanBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView closeButton
        , android.widget.TextView settingButton
        , android.widget.TextView infoTextSub
        , android.widget.TextView infoTextTop
        , android.widget.LinearLayout appSettingButtonLayout
        , android.widget.LinearLayout infoSubLayout
        , android.widget.LinearLayout infoTopLayout
        , android.widget.RelativeLayout noPermissionLayout
        , android.widget.LinearLayout scanViewRoot
        , androidx.camera.view.PreviewView previewView
        , android.widget.TextView noPermissionLabel
        , android.view.View horizontalAdjustView
        , android.view.View verticalAdjustView
    ) {
        // The three leading arguments go to ViewDataBinding, and each view is then stored in its
        // own final field.
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.settingButton = settingButton;
        this.infoTextSub = infoTextSub;
        this.infoTextTop = infoTextTop;
        this.appSettingButtonLayout = appSettingButtonLayout;
        this.infoSubLayout = infoSubLayout;
        this.infoTopLayout = infoTopLayout;
        this.noPermissionLayout = noPermissionLayout;
        this.scanViewRoot = scanViewRoot;
        this.previewView = previewView;
        this.noPermissionLabel = noPermissionLabel;
        this.horizontalAdjustView = horizontalAdjustView;
        this.verticalAdjustView = verticalAdjustView;
    }

    @NonNull
    public static WineBarcodeScanBinding inflate(@NonNull LayoutInflater inflater) {
        // Supplies the default binding component to the two-argument overload.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static WineBarcodeScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates activity_wine_barcode_scan with no parent and no attach, and casts the
        // runtime's binding for it.
        return (WineBarcodeScanBinding) inflateInternal(inflater, R.layout.activity_wine_barcode_scan, null, false, component);
    }
}
