/*
 * Hosts a prepared Dialog inside a DialogFragment so the fragment manager shows it. newInstance
 * drops the dialog's own cancel and dismiss listeners and routes cancellation through onCancel to
 * the optional listener. If the fragment holds no dialog when onCreateDialog runs, as after
 * recreation through the no-argument constructor, showsDialog is switched off and null is
 * returned, so nothing is displayed.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class DialogHostFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static DialogHostFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener){
        DialogHostFragment frag = new DialogHostFragment();
        Dialog dia = Preconditions.checkNotNull(dialog,"Cannot display null dialog");
        // Listeners already on the dialog are dropped, so cancellation reaches the caller only
        // through onCancel.
        dia.setOnCancelListener(null);
        dia.setOnDismissListener(null);
        frag.dialog = dia;
        if (listener != null){
            frag.cancelListener = listener;
        }

        return frag;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        if (dialog == null){
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fm, String tag){
        super.show(fm,tag);
    }


}
