/*
 * Callback contract reporting whether a payment succeeded or failed.
 */
package com.torrito.zyybd.pay;

public interface OnPayCallBack {

    void success();

    void fail();
}
