/*
 * Sets up a grid whose span lookup gives every item one column, so each row holds spanCount
 * ringtones side by side.
 */
package com.galralor.rana_bismak.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.galralor.rana_bismak.model.Ringtone;

import java.util.List;

public class RingtoneGridLayoutManager extends GridLayoutManager {

    private int spanCount;
    private List<Ringtone> ringtones;

    public GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // One span per position: with spanCount 3, items 0 to 2 fill the first row and item 3
            // starts the second.
            return 1;
        }
    };

    public RingtoneGridLayoutManager(Context context, int spanCount, List<Ringtone> ringtones) {
        super(context, spanCount);
        this.spanCount = spanCount;
        this.ringtones = ringtones;
        setSpanSizeLookup(this.spanSizeLookup);
    }
}
