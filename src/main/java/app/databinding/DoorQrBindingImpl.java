/*
 * Concrete binding for the door QR layout: it resolves the layout's views into numbered slots,
 * hands them to the superclass fields, and runs a minimal dirty-flag cycle. mapBindings walks the
 * root tree once and fills an array where slot 0 is the root and slots 1 to 13 follow the table in
 * the static block. The layout declares no variables or observed fields, so invalidateAll marks
 * the binding dirty and asks for a rebind, and executeBindings only clears the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public class DoorQrBindingImpl extends DoorQrBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its array slot; slot 0 is kept for the root, which is why the
        // numbering starts at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.preview_view, 1);
        sViewsWithIds.put(R.id.btn_close, 2);
        sViewsWithIds.put(R.id.ll_info_text_top, 3);
        sViewsWithIds.put(R.id.info_txt_top, 4);
        sViewsWithIds.put(R.id.ll_info_text_sub, 5);
        sViewsWithIds.put(R.id.info_txt_sub, 6);
        sViewsWithIds.put(R.id.ll_info_text_bottom, 7);
        sViewsWithIds.put(R.id.info_txt_bottom, 8);
        sViewsWithIds.put(R.id.ll_restart_btn, 9);
        sViewsWithIds.put(R.id.ll_scan_view_root, 10);
        sViewsWithIds.put(R.id.area_qr_frame, 11);
        sViewsWithIds.put(R.id.view_horizontal_adjust, 12);
        sViewsWithIds.put(R.id.view_vertical_adjust, 13);
    }
    /**
     * The root view cast to RelativeLayout; it is used here only to clear its tag.
     */
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public DoorQrBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the slot count: the root plus the thirteen ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private DoorQrBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot given in the table; for example, area_qr_frame is slot 11, so
        // bindings[11] becomes areaQrFrame, and a slot change in the table needs the matching
        // index change here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.camera.view.PreviewView) bindings[1]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view, so the
        // binding can later be retrieved from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Reads and writes of the flags hold this instance's lock, so a rebind request and a
        // running bind pass see consistent values.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so the id and value are ignored while true is still
        // returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views; clearing the flag makes hasPendingBindings
            // false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
