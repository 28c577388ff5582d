// Stand-in for the Fabric analytics SDK (io.fabric.sdk.android), which no registry here serves.
// It takes the kits and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
