/*
 * Stores the index of the last ringtone in a private SharedPreferences file and returns 0 when
 * none has been saved.
 */
package com.galralor.rana_bismak.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RingtonePreferences {
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;

    public RingtonePreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.medeev.chilat_gherman", PRIVATE_MODE);
        // One editor is created up front and reused by every save.
        editor = prefs.edit();
    }

    //Specific interface for ringtone
    public int getLastRingtone() {
        return prefs.getInt("last_ringtone", 0);

    }

    public void setLastRingtone(int value) {
        editor.putInt("last_ringtone", value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit();
    }


}
