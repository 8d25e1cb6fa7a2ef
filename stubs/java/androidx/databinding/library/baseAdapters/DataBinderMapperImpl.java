package androidx.databinding.library.baseAdapters;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import b.j.d_2;
import b.j.e;

/**
 * Stand-in for the data binding library's own mapper: the library has no layouts, so it binds none.
 */
public class DataBinderMapperImpl extends d_2 {
    @Override
    public ViewDataBinding b(e bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding c(e bindingComponent, View[] views, int layoutId) {
        return null;
    }
}
