/*
 * Callback with one method that takes any number of untyped arguments.
 */
package com.torrito.zyybd.ui.web;

public interface IWebCallback {
    void callback(Object... objects);
}
