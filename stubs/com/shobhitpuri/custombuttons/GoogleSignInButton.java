// Stand-in for the custombuttons Google sign-in control (not served): a plain Button, text from the layout.
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GoogleSignInButton extends Button {
    public GoogleSignInButton(Context context) {
        super(context);
    }

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleSignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
