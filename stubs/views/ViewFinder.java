// Stand-in for the view-binding lookup helper (androidx.viewbinding.ViewBindings, not served) under the name the bindings call.
package views;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {
    private ViewFinder() {
    }

    /** The descendant of rootView with the given id, or null; rootView itself is not matched. */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The same lookup; the caller turns a null into its "Missing required view" error. */
    public static View findRequiredView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
