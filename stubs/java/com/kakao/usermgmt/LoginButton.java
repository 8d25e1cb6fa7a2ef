package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import d.b.a.p;

/**
 * Stand-in for the Kakao sign-in SDK's button (a sign-in service, not rebuilt here): a click opens
 * the current session.
 */
public class LoginButton extends FrameLayout {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                p.w().open();
            }
        });
    }
}
