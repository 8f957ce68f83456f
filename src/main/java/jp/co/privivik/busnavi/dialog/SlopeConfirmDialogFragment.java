/*
 * Asks for confirmation before the slope-bus condition is turned on and reports the answer to a
 * listener found on attach, the parent fragment first and then the activity. Yes calls the
 * positive method; Cancel and cancelling the dialog both call the negative one. Each call goes
 * through isListenerValid, which skips a missing listener or a fragment that LifecycleUtil reports
 * invalid.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.LifecycleUtil;

/**
 * Explains the slope-bus condition before it is turned on. Yes keeps it on; Cancel, or closing
 * the dialog, lets the listener turn it off again.
 */
public class SlopeConfirmDialogFragment extends DialogFragment {

    /**
     * Null when neither the parent fragment nor the activity implements the interface; every
     * answer then only closes the dialog.
     */
    SlopeConfirmDialogFragmentListener listener;

    /**
     * ダイアログを表示する
     * @param fm フラグメントマネージャ
     */
    public static void show(FragmentManager fm) {
        // A null manager shows nothing.
        if (fm == null) {
            return;
        }

        SlopeConfirmDialogFragment dialog = new SlopeConfirmDialogFragment();
        // Tagged by simple class name, "SlopeConfirmDialogFragment".
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment that showed it on its child manager wins over the hosting activity.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof SlopeConfirmDialogFragmentListener) {
            listener = (SlopeConfirmDialogFragmentListener) fragment;
        } else if (context instanceof SlopeConfirmDialogFragmentListener) {
            listener = (SlopeConfirmDialogFragmentListener) context;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            // Without a context the default dialog stands in for the AlertDialog.
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Key_Alert_Title_Slope_on)
                .setMessage(R.string.Key_Alert_Message_Slope_on)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes, (dialog, which) -> {
                    // Yes leaves the condition on; the listener is only told of it.
                    if (isListenerValid()) {
                        listener.onSlopeConfirmDialogFragmentPositiveButton();
                    }
                })
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, (dialog, which) -> {
                    if (isListenerValid()) {
                        listener.onSlopeConfirmDialogFragmentNegativeButton();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs on back or a touch outside, not after a button press: buttons dismiss the dialog
        // rather than cancel it, so Cancel does not call the negative method twice.
        super.onCancel(dialog);
        // Closing without a choice leaves the condition off, as Cancel does.
        if (isListenerValid()) {
            listener.onSlopeConfirmDialogFragmentNegativeButton();
        }
    }

    private boolean isListenerValid() {
        // instanceof is false for null, so a missing listener passes this check and is caught by
        // the null test below.
        if (listener instanceof Fragment && LifecycleUtil.isInvalid((Fragment) listener)) {
            return false;
        }
        return listener != null;
    }

    /**
     * Implemented by the parent fragment or activity that turns the slope condition on or off.
     */
    public interface SlopeConfirmDialogFragmentListener {
        void onSlopeConfirmDialogFragmentPositiveButton();

        void onSlopeConfirmDialogFragmentNegativeButton();
    }
}
