/*
 * Builds a binding over a layout whose root is a LinearLayout, mapping the view tree into two
 * slots. It passes NetworkFailBinding's constructor a ToolbarBinding made from slot 1, or null.
 * There are no includes, observed fields or expressions, so the only state is a dirty flag.
 * invalidateAll sets the flag, hasPendingBindings reports it, and executeBindings clears it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public class NetworkLayoutBindingImpl extends NetworkFailBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No includes are declared, so slot 1 comes only from the id table.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The view with id network_layout is placed in slot 1 of 2.
        sViewsWithIds.put(R.id.network_layout, 1);
    }
    @NonNull
    private final android.widget.LinearLayout mRootLayout;

    // -1 before the first bind, 0 once bound
    private long mDirtyFlags = -1;

    public NetworkLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private NetworkLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed fields. Slot 1 is wrapped with ToolbarBinding.bind only when
        // mapping found that view, and null is passed through otherwise.
        super(bindingComponent, root, 0
            , bindings[1] != null ? ToolbarBinding.bind((View) bindings[1]) : null
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag after mapping.
        this.mRootLayout.setTag(null);

        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit covers the whole binding, since nothing is observed.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until a bind pass clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Claims success for any variable and ignores the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag completes the pass, because no view values are set.
            mDirtyFlags = 0;
        }
    }
}
