package d.b.e.f;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): its utilities; f() gives the app's PackageInfo, or null. */
public class d_2 {
    public static PackageInfo f(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
