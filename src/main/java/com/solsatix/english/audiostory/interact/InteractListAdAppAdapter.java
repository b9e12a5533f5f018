package com.solsatix.english.audiostory.interact;

import com.solsatix.english.model.AddAppModel;

public interface InteractListAdAppAdapter {
    /**
     * Gets a position together with the AddAppModel it refers to.
     */
    public void updateUser(int position, AddAppModel addAppModel);
}
