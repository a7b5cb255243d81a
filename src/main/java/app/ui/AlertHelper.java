/*
 * Wraps a Context and offers two kinds of output. One-argument methods raise a long Toast, and the
 * dialog methods all funnel into showDialog. Overloads with the same name differ in kind by
 * argument count: showSuccess(msg) shows a Toast, while showSuccess(title, msg) opens a dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows the app's messages: the short ones as a Toast, the titled ones and the alerts as an AlertDialog with an OK button.
 */
public class AlertHelper {

    /**
     * The dialogs need an Activity context to be shown; a Toast works with any context.
     */
    private final Context context;

    public AlertHelper(Context context) {
        this.context = context;
    }

    // Short messages: a Toast.

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String message) {
        show(message);
    }

    public void showSuccess(String message) {
        show(message);
    }

    // Alerts: a dialog, with or without a title.

    public void showAlert(String message) {
        showDialog(null, message);
    }

    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title leaves the dialog untitled.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Back also closes the dialog.
        builder.setCancelable(true);
        // With a null listener, OK only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        // Creates and shows the dialog in one step; nothing keeps a reference to it.
        builder.show();
    }

    public void show(String title, String message) {
        showDialog(title, message);
    }

    public void showMessage(String title, String message) {
        showDialog(title, message);
    }

    public void showAlert(String title, String message) {
        showDialog(title, message);
    }

    public void alert(String title, String message) {
        showDialog(title, message);
    }

    public void showTitled(String title, String message) {
        showDialog(title, message);
    }

    public void showTitledAlert(String title, String message) {
        showDialog(title, message);
    }

    public void showWithTitle(String title, String message) {
        showDialog(title, message);
    }

    public void showSuccess(String title, String message) {
        showDialog(title, message);
    }

    public void showInfo(String title, String message) {
        showDialog(title, message);
    }

    public void showWarning(String title, String message) {
        showDialog(title, message);
    }
}
