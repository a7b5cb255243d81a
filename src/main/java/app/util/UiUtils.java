/*
 * Wraps Glide image loading into image views, with plain and circular variants from a URL or a
 * drawable resource. It also adds a date formatter and two status bar colour helpers. Each Glide
 * call sits in a try block that drops any exception thrown while the request is being started,
 * leaving the image view as it was.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {
    public static void loadUrl(Context context, ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).crossFade().into(imageView);
        } catch (Exception ignored) {
        }
    }

    // the same as loadUrl, under the name the PIN screen calls
    public static void loadImage(Context context, ImageView imageView, String url) {
        loadUrl(context, imageView, url);
    }

    public static void loadResource(Context context, ImageView imageView, int imgResId) {
        try {
            // Disk caching is turned off for this resource load, so nothing from it is written to
            // Glide's disk cache.
            Glide.with(context).load(imgResId).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } catch (Exception ignored) {
        }
    }

    // loads the image as a circular drawable
    public static void loadRoundedUrl(Context context, ImageView imageView, String url) {
        try {
            // centerCrop fills the view's box first. setResource then wraps the bitmap in a
            // circular drawable whose radius is half its shorter side, so a non-square image is
            // cut to a circle rather than squashed.
            Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    drawable.setCircular(true);
                    imageView.setImageDrawable(drawable);
                }
            });
        } catch (Exception ignored) {
        }
    }

    // loads the image as a circular drawable
    public static void loadRoundedResource(final Context context, final ImageView imageView, int imgResId) {
        try {
            // Takes the same circular path as loadRoundedUrl, starting from a drawable resource
            // id.
            Glide.with(context).load(imgResId).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    drawable.setCircular(true);
                    imageView.setImageDrawable(drawable);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static String formatDate(Long timeMillis) {
        // Uses the device's default locale and time zone, so 0L gives "January 01, 1970" on a
        // device set to English and UTC. A null argument throws NullPointerException at longValue.
        return new SimpleDateFormat("MMMM dd, yyyy").format(new Date(timeMillis.longValue()));
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {
        // Below Lollipop the method does nothing, because Window.setStatusBarColor is not
        // available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds and must not have translucent
            // status, or the colour set below does not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    public static void clearStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Only the colour changes here; unlike setStatusBarColor, FLAG_TRANSLUCENT_STATUS is
            // left as it is.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
