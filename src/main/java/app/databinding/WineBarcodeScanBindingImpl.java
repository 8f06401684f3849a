/*
 * Builds the activity_wine_barcode_scan binding. mapBindings walks the view tree into fourteen
 * slots: the RelativeLayout root in slot 0 and thirteen id-tagged views in slots 1 to 13. The
 * constructor reorders these slots into the base class's parameter list. There are no includes,
 * observed fields or expressions, so the lone dirty bit only tracks whether the scheduled pass has
 * run. executeBindings simply clears it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public class WineBarcodeScanBindingImpl extends WineBarcodeScanBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout declares no includes.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow this table. For example, btn_setting maps to 11, which becomes
        // settingButton, the second base argument, and preview_view maps to 1, which becomes
        // previewView.
        sViewsWithIds.put(R.id.preview_view, 1);
        sViewsWithIds.put(R.id.btn_close, 2);
        sViewsWithIds.put(R.id.ll_info_text_top, 3);
        sViewsWithIds.put(R.id.info_txt_top, 4);
        sViewsWithIds.put(R.id.ll_info_text_sub, 5);
        sViewsWithIds.put(R.id.info_txt_sub, 6);
        sViewsWithIds.put(R.id.ll_scan_view_root, 7);
        sViewsWithIds.put(R.id.ll_no_permission_area, 8);
        sViewsWithIds.put(R.id.txt_camera_no_permission_label, 9);
        sViewsWithIds.put(R.id.ll_app_setting_btn, 10);
        sViewsWithIds.put(R.id.btn_setting, 11);
        sViewsWithIds.put(R.id.view_horizontal_adjust, 12);
        sViewsWithIds.put(R.id.view_vertical_adjust, 13);
    }
    @NonNull
    private final android.widget.RelativeLayout mRootView;

    // -1 before the first bind, 0 once bound
    private long mDirtyFlags = -1;

    public WineBarcodeScanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the root plus the thirteen id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private WineBarcodeScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields. The cast in each position must agree with the view type that the
        // layout puts at that slot, or construction fails with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.camera.view.PreviewView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            );
        this.mRootView = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag after mapping has read it.
        this.mRootView.setTag(null);

        setRootTag(root);
        // Sets the dirty bit and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only bit, meaning a full bind is due.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the lock shared with invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass only resets the flag, because the layout has no expressions.
            mDirtyFlags = 0;
        }
    }
}
