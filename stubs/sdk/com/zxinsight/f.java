/*
 * Stand-in for the MagicWindow SDK's com.zxinsight.f (activity resume/pause hooks): no-ops.
 */
package com.zxinsight;

import android.app.Activity;

public class f {

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
