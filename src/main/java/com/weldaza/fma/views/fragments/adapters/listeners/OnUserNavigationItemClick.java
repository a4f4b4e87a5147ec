package com.weldaza.fma.views.fragments.adapters.listeners;

/**
 * Interface to listen if an item is selected from the User Navigation Drawer
 */


public interface OnUserNavigationItemClick {
    /**
     * Called with the id of the item picked in the user navigation drawer.
     */
    void itemSelected(Integer itemID);
}
