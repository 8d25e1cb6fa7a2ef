package d.b.a;

import android.content.Context;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the application settings, a() being its context. */
public interface g {
    Context a();
}
