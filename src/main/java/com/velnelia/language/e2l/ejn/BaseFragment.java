/*
 * Base fragment that keeps a weak reference to its host activity, captured on attach, so holders
 * of the reference do not keep the activity alive; refreshFragment is an empty hook for
 * subclasses.
 */
package com.velnelia.language.e2l.ejn;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();
    protected WeakReference<Activity> mActivityWeakReference;

    /**
     * @return the mActivityWeakReference
     */
    public WeakReference<Activity> getActivityWeakReference() {
        return mActivityWeakReference;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the activity just attached.
        mActivityWeakReference = new WeakReference<Activity>(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void refreshFragment() {
    }
}
