/*
 * A data-binding base class for the main content layout. It exposes the root layout, blowView, the
 * main and side-menu web views and the side-menu layout as non-null final fields, set once by the
 * constructor.
 */
package app.stamp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import co.kr.tordeno.cafedroptop.WaldWebView;

public abstract class ContentMainBinding extends ViewDataBinding {

    @NonNull
    public final View blowView;
    @NonNull
    public final RelativeLayout mainRootLayout;
    @NonNull
    public final WaldWebView mainWebView;
    @NonNull
    public final RelativeLayout sideMenuLayout;
    @NonNull
    public final WaldWebView sideMenuWebView;

    public ContentMainBinding(Object _bindingComponent, android.view.View _root,
            int _localFieldCount, @NonNull RelativeLayout mainRootLayout, @NonNull View blowView,
            @NonNull WaldWebView mainWebView, @NonNull ImageView notOnlineImageView, @NonNull RelativeLayout notOnlineLayout,
            @NonNull ProgressBar progressBar, @NonNull RelativeLayout sideMenuLayout, @NonNull WaldWebView sideMenuWebView) {
        // The ImageView, not-online layout and ProgressBar arguments are not kept as fields, so
        // only the five views above are reachable from this class.
        super(_bindingComponent, _root, _localFieldCount);
        this.mainRootLayout = mainRootLayout;
        this.blowView = blowView;
        this.mainWebView = mainWebView;
        this.sideMenuLayout = sideMenuLayout;
        this.sideMenuWebView = sideMenuWebView;
    }
}
