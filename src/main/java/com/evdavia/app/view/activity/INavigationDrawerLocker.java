/*
 * Single-method contract for hosts that let callers switch drawer availability.
 */
package com.evdavia.app.view.activity;

public interface INavigationDrawerLocker {

    /**
     * Enables or disables the navigation drawer.
     * @param enabled: whether the drawer is enabled.
     */
    public void setDrawerEnabled(boolean enabled);
}
