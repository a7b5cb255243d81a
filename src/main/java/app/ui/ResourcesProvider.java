/*
 * Static entry point that returns ResourceLookup.getResources for the given context and adds no
 * logic of its own.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesProvider extends ResourceLookup {
    public static Resources getResources(Context context){
        return ResourceLookup.getResources(context);
    }
}
