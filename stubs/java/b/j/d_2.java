package b.j;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data binding runtime's binder mapper: maps a layout id to its generated binding.
 * a() lists the mappers of the modules this one depends on.
 */
public abstract class d_2 {
    public List<d_2> a() {
        return Collections.emptyList();
    }

    public abstract ViewDataBinding b(e bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding c(e bindingComponent, View[] views, int layoutId);
}
