package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import b.j.e;

/**
 * Stand-in for the data binding runtime's base binding: finds the bound views of an inflated
 * layout and runs the pending bindings after a rebind is requested.
 */
public abstract class ViewDataBinding {
    public final View mRoot;

    public static class IncludedLayouts {
    }

    public ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** Runs the bindings (executeBindings). */
    public abstract void g();

    /** Whether bindings are pending. */
    public abstract boolean m();

    /** Asks for the pending bindings to run on the root's next pass. */
    public void s() {
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                if (m()) {
                    g();
                }
            }
        });
    }

    /** Marks the root view as bound by this binding. */
    public void t(View root) {
        root.setTag(this);
    }

    /**
     * Index 0 holds the tagged root; each view whose id is in viewsWithIds goes to its index.
     */
    public static Object[] mapBindings(e bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        if (index > 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
