/*
 * Builds the binding for activity_web_main by mapping the inflated view tree into a five-slot
 * array and passing the slots to the base constructor. The included header binding in slot 1 is
 * the only observed child. Its changes arrive through onFieldChange and set a dirty bit.
 * executeBindings clears the flags and then runs the header's pending bindings. invalidateAll,
 * hasPendingBindings and setLifecycleOwner each forward to the header as well, so the header
 * rebinds, reports pending work and follows the lifecycle together with this binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public class ActivityWebMainBindingImpl extends ActivityWebMainBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root, holds one include named layout_title_gnb whose binding goes into slot
        // 1. The size 5 matches the array length passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_gnb"},
            new int[] {1},
            new int[] {R.layout.layout_title_gnb});
        // Views that have ids but no expressions get fixed slots. For example, R.id.layout_splash
        // maps to slot 3, which the constructor passes as the rootLayout field; that view is
        // separate from the real root in slot 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 2);
        sViewsWithIds.put(R.id.layout_splash, 3);
        sViewsWithIds.put(R.id.main_splash, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mRootLayout;

    // -1 before the first bind, 0 once bound
    private long mDirtyFlags = -1;

    public ActivityWebMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityWebMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, and the header binding is field 0. Slots 3,
        // 4, 1 and 2 are passed in the base constructor's parameter order.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (HeaderBackBinding) bindings[1]
            , (com.ixvatix.membership.common.BaseWebView) bindings[2]
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag after mapping has read it.
        this.mRootLayout.setTag(null);
        // Registers the header as contained, so its changes come back through onFieldChange with
        // local field 0.
        setContainedBinding(this.titleLayout);

        setRootTag(root);
        // Marks everything dirty so the first scheduled pass performs a full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 requests a full rebind. Bit 0x1 is set separately by
                // onTitleLayoutChanged.
                mDirtyFlags = 0x2L;
        }
        titleLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header also counts here, because executeBindings is what runs it.
        if (titleLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only observed field; any other id is ignored.
                return onTitleLayoutChanged((HeaderBackBinding) object, fieldId);
        }
        return false;
    }
    private boolean onTitleLayoutChanged(HeaderBackBinding TitleLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Returning true tells the runtime that this binding needs to rebind.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before any work starts, so a change that
            // arrives during the bind sets a new bit and is not lost.
            mDirtyFlags = 0;
        }
        // This layout has no expressions of its own, so the only work is flushing the header
        // binding.
        executeBindingsOn(titleLayout);
    }
}
