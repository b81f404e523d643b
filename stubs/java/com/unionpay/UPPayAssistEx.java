// Stand-in for UnionPay's UPPayAssistEx (the 云闪付 wallet's payment entry), which no registry
// here serves: billing, so the wallet is not installed. Only a test's own call to
// setWalletInstalled(true) changes that; nothing in the app calls it. Even then startPay starts
// nothing real: the wallet's "pay_result" comes back from the test.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    // 只给测试用: 是否当作已安装云闪付
    private static boolean walletInstalled = false;

    public static void setWalletInstalled(boolean installed) {
        walletInstalled = installed;
    }

    public static boolean checkWalletInstalled(Context context) {
        return walletInstalled;
    }

    /**
     * 把订单交给钱包: 0 表示钱包已接单, -1 表示没装钱包
     */
    public static int startPay(Context context, String spId, String sysProvider, String payData, String mode) {
        return walletInstalled ? 0 : -1;
    }
}
