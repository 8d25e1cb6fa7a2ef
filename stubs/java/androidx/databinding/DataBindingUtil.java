package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import b.j.d_2;

/**
 * Stand-in for the data binding runtime: sets the activity's layout and asks the app's own
 * DataBinderMapperImpl, then the mappers it depends on, for the binding of that layout.
 */
public class DataBindingUtil {
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        try {
            d_2 mapper = (d_2) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
            return (T) bind(mapper, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no DataBinderMapperImpl for " + activity.getPackageName(), e);
        }
    }

    private static ViewDataBinding bind(d_2 mapper, View root, int layoutId) {
        ViewDataBinding binding = mapper.b(null, root, layoutId);
        for (int i = 0; binding == null && i < mapper.a().size(); i++) {
            binding = bind(mapper.a().get(i), root, layoutId);
        }
        return binding;
    }
}
