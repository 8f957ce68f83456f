/*
 * Shows a one-button alert that the chased bus has ended its run, and forwards OK to whichever
 * listener was found on attach. The listener is looked up in onAttach, the parent fragment first
 * and then the activity, and stays null when neither implements the interface. Before calling a
 * fragment listener the click handler asks LifecycleUtil whether that fragment is still usable.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.LifecycleUtil;

/**
 * Tells that the chased bus has finished its run; OK lets the listener end the chase.
 */
public class ChaseEndedDialogFragment extends DialogFragment {

    /**
     * Null when neither the parent fragment nor the activity implements the interface; OK then
     * only closes the dialog.
     */
    ChaseEndedDialogFragmentListener listener;

    /**
     * ダイアログを表示する
     * @param fm フラグメントマネージャ
     */
    public static void show(FragmentManager fm) {
        // A null manager shows nothing and returns without error.
        if (fm == null) {
            return;
        }

        ChaseEndedDialogFragment dialog = new ChaseEndedDialogFragment();
        // Tagged by simple class name, so the dialog can be found in the manager under
        // "ChaseEndedDialogFragment".
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment that showed it on its child manager wins over the hosting activity.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof ChaseEndedDialogFragmentListener) {
            listener = (ChaseEndedDialogFragmentListener) fragment;
        } else if (context instanceof ChaseEndedDialogFragmentListener) {
            listener = (ChaseEndedDialogFragmentListener) context;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            // Without a context no AlertDialog can be built, so the default dialog stands in.
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Key_Alert_Title_TrackingExpired)
                .setMessage(R.string.Key_Alert_Message_TrackingExpired)
                .setPositiveButton(R.string.Key_Alert_Btn_OK, (dialog, which) -> {
                    // A fragment listener that LifecycleUtil reports invalid is skipped, leaving
                    // the click to only close the dialog.
                    if (listener instanceof Fragment && LifecycleUtil.isInvalid((Fragment) listener)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onChaseEndedDialogFragmentPositiveButton();
                    }
                })
                .create();
    }

    /**
     * Implemented by the parent fragment or activity that wants to act on OK.
     */
    public interface ChaseEndedDialogFragmentListener {
        void onChaseEndedDialogFragmentPositiveButton();
    }
}
