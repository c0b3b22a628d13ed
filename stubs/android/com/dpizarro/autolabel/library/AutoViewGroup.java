// Stand-in for AutoLabelUI's (com.dpizarro.autolabel:library, not served by Maven Central) AutoViewGroup: lays its
// labels out left to right, wrapping into a new row when one is full, as the flow layout stand-in f.r0.a.a.a_2 does.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;

import f.r0.a.a.a_2;

public class AutoViewGroup extends a_2 {
    public AutoViewGroup(Context context) {
        super(context);
    }

    public AutoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
