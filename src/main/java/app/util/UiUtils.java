package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Window;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import s1.g_2;

public class UiUtils {
    public static void loadUrl(Context context, ImageView imageView, String url) {
        try {
            g_2.t(context).s(url).C().o(imageView);
        } catch (Exception ignored) {
        }
    }

    public static void loadResource(Context context, ImageView imageView, int imgResId) {
        try {
            g_2.t(context).r(imgResId).C().k(y1.b_2.NONE).o(imageView);
        } catch (Exception ignored) {
        }
    }

    // loads the image as a circular drawable
    public static void loadRoundedUrl(Context context, ImageView imageView, String url) {
        try {
            g_2.t(context).s(url).M().z().p(new s2.b_2(imageView) {
                @Override
                protected void l(Bitmap bitmap) {
                    t.c_2 drawable = t.d_2.a(context.getResources(), bitmap);
                    drawable.e(true);
                    imageView.setImageDrawable(drawable);
                }
            });
        } catch (Exception ignored) {
        }
    }

    // loads the image as a circular drawable
    public static void loadRoundedResource(final Context context, final ImageView imageView, int imgResId) {
        try {
            g_2.t(context).r(imgResId).M().z().p(new s2.b_2(imageView) {
                @Override
                protected void l(Bitmap bitmap) {
                    t.c_2 drawable = t.d_2.a(context.getResources(), bitmap);
                    drawable.e(true);
                    imageView.setImageDrawable(drawable);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static String formatDate(Long timeMillis) {
        return new SimpleDateFormat("MMMM dd, yyyy").format(new Date(timeMillis.longValue()));
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    public static void clearStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
        }
    }
}
