// Stand-in for the cloud sign-in service's SDK (not served anywhere reachable): accounts are kept on
// this machine, in the app's own preferences file, and no network is used.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

public class Bmob {
    private static SharedPreferences store;

    /**
     * Takes no application key, unlike the SDK's initialize, which is given one.
     */
    public static void initialize(Context context) {
        store = context.getSharedPreferences("bmob_users", Context.MODE_PRIVATE);
    }

    static SharedPreferences store() {
        return store;
    }
}
