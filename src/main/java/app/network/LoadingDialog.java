/*
 * Shows a modal spinner over the current screen. The constructor builds one dialog from a layout
 * that holds an indeterminate progress bar. Every show or dismiss call, under any of its names,
 * acts on that same dialog.
 */
package app.network;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import cylenor.com.pulsajepara.R;

public class LoadingDialog {
    private Context context;
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setupDialog();
    }

    private void setupDialog(){
        builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.ApkProtector_dup_0x7f0c009e, null);

        builder.setView(view);
        // Not cancelable, so back presses and outside taps leave it up; only dismiss closes it.
        builder.setCancelable(false);
        ((ProgressBar) view.findViewById(R.id.ApkProtector_dup_0x7f09017c)).setIndeterminate(true);

        dialog = builder.create();

        // Both window changes are made before the first show; the transparent background leaves
        // only the inflated layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

    // The same two calls under the names some screens use.

    public void showLoading(){
        show();
    }

    public void hideLoading(){
        dismiss();
    }

    public void dismissLoading(){
        dismiss();
    }
}
