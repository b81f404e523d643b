/*
 * Two setup hooks for a screen: one for views, one for event listeners.
 */
package com.torrito.zyybd.ui.base;

public interface IUi {
    void initViews();

    void initEvents();
}
