package com.quavizo.sdk.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by type and name, so the SDK needs no R class of the host.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        // Returns 0 when no resource has that name. The search is in the app's package, where the
        // SDK's resources end up.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
