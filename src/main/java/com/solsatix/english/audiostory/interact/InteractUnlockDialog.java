/*
 * Declares one callback, unlockSucces, with no arguments and no result.
 */
package com.solsatix.english.audiostory.interact;

public interface InteractUnlockDialog {
    public void unlockSucces();
}
