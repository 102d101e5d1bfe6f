/*
 * Shared Crouton message styles for alert, confirmation and info notices, which differ only in the
 * background colour resource they set.
 */
package com.obvetra;

import com.obvetra.citizen.reporting.R;

import de.keyboardsurfer.android.widget.crouton.Style;

public class CitrepStyle {
    public static final Style ALERT = (new Style.Builder()).setBackgroundColor(R.color.A3).build();
    public static final Style CONFIRM = (new Style.Builder()).setBackgroundColor(R.color.A2).build();
    public static final Style INFO = (new Style.Builder()).setBackgroundColor(R.color.A1).build();
}
