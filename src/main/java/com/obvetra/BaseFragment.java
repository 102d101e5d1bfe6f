package com.obvetra;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Is Fragment currently active and useable
     */
    protected boolean isActive() {
        // True only while attached to an activity and not being detached or removed.
        return !this.isDetached() && this.isAdded() && !this.isRemoving();
    }
}
