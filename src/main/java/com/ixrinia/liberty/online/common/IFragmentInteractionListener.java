package com.ixrinia.liberty.online.common;

import android.net.Uri;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface IFragmentInteractionListener
{
    /**
     * Receives a Uri describing the interaction that took place in the fragment.
     */
    void onFragmentInteraction (Uri uri);
}
