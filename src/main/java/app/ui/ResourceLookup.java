/*
 * A single static pass-through to the Play services utility; callers must handle a null result.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Looks up the Google Play services package's resources; null when that package is not installed.
 */
public class ResourceLookup {
    public static Resources getResources(Context context){
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }
}
