// Stand-in for NiceSpinner's (org.angmarch.views, not served by Maven Central) item selection listener.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
