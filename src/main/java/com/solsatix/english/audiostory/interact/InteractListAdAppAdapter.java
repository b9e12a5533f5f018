package com.solsatix.english.audiostory.interact;

import com.solsatix.english.model.AddAppModel;

public interface InteractListAdAppAdapter {
    /**
     * Gets the user's new coin balance together with the AddAppModel that earned it.
     */
    public void updateUser(int coin, AddAppModel addAppModel);
}
