// Stand-in for FreeReflection (not served): lifting the hidden-API restriction has nothing to do
// under Robolectric, so unseal reports success.
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
