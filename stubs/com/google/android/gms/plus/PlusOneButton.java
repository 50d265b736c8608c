// Stand-in for the Google+ +1 button (a sign-in service, not rebuilt here): a plain button that
// logs the URL it is initialised with.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        Log.i("PlusOneStandIn", "+1 button initialised with " + url);
    }
}
