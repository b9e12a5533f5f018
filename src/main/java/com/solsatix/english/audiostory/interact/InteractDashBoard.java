/*
 * Declares one callback, onResume, for implementers to receive.
 */
package com.solsatix.english.audiostory.interact;

public interface InteractDashBoard {
    public void onResume();
}
