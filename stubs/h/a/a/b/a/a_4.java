// Stand-in for the licence-server client (the client library and its server cannot be had here;
// kept under the name the app calls). The server always refuses: no licence is ever handed to the
// callback.
package h.a.a.b.a;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import license.server.client.model.SelfServerLicense;

public final class a_4 {
    private a_4() {
    }

    /** Asks the licence server for the licence of the user of the app with this package name. */
    public static void b(boolean async, String user, String packageName,
                         Function1<? super SelfServerLicense, Unit> onLicense) {
        Log.i("LicenseServer", "The licence server refused " + packageName);
    }
}
