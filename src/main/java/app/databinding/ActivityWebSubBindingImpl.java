/*
 * Creates the activity_web_sub binding by mapping the view tree into three slots: the root in slot
 * 0, the included close header in slot 1 and the web view in slot 2. The header is the single
 * observed local field. Its changes set dirty bit 0x1, and every invalidate, pending check,
 * lifecycle change and bind pass is forwarded to it. executeBindings has no expressions of its own
 * to apply, so each pass clears the flags and then runs the header's pending bindings.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvatix.membership.R;

public class ActivityWebSubBindingImpl extends ActivityWebSubBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root, slot 0, holds the layout_title_close include, whose binding lands in slot 1
        // out of 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_close"},
            new int[] {1},
            new int[] {R.layout.layout_title_close});
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the web view is found by id. It goes into slot 2, which becomes the webView field.
        sViewsWithIds.put(R.id.web_view, 2);
    }
    @NonNull
    private final android.widget.LinearLayout mRootLayout;

    // -1 before the first bind, 0 once bound
    private long mDirtyFlags = -1;

    public ActivityWebSubBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityWebSubBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields. Slot 1 becomes titleClose and slot 2 becomes
        // webView.
        super(bindingComponent, root, 1
            , (HeaderCloseBinding) bindings[1]
            , (com.ixvatix.membership.common.BaseWebView) bindings[2]
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Links the header so its changes are reported back through onFieldChange.
        setContainedBinding(this.titleClose);

        setRootTag(root);
        // Sets the full-rebind bit and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit. The header's own invalidation follows so that both
                // sides rebind.
                mDirtyFlags = 0x2L;
        }
        titleClose.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header keeps this binding pending until executeBindings runs it.
        if (titleClose.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without keeping the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the header, so both observe under one lifecycle.
        titleClose.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the close-header binding; every other id returns false.
                return onTitleCloseChanged((HeaderCloseBinding) object, fieldId);
        }
        return false;
    }
    private boolean onTitleCloseChanged(HeaderCloseBinding TitleClose, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Records the header change; returning true asks the runtime for a rebind.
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
            // Cleared before the header runs, so changes made during the pass are recorded again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(titleClose);
    }
}
