/*
 * Asks the user to confirm a forced full replacement of the data and reports the choice through
 * Listener. The positive button calls onPositive, while the cancel button, the back key or a touch
 * outside the dialog call onNegative. show refuses a null listener and adds the fragment under its
 * class's simple name.
 */
package jp.co.privivik.busnavi.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

/**
 * 乗った停を強制的に変更する確認ダイアログ
 */
public class BusstopDbForceUpdaterDialogFragment extends DialogFragment {

    /**
     * Held only in memory and passed through the constructor, so a fragment recreated by the
     * system has a null listener and its choice is not reported.
     */
    Listener listener;

    public static void show(@NonNull FragmentManager fragmentManager, Listener listener) {
        if (listener == null) {
            return;
        }
        BusstopDbForceUpdaterDialogFragment fragment = new BusstopDbForceUpdaterDialogFragment(listener);
        fragment.show(fragmentManager,
            fragment.getClass().getSimpleName()
        );
    }

    /**
     * Needed so the framework can recreate the fragment; an instance made this way has no
     * listener, so its buttons report nothing.
     */
    public BusstopDbForceUpdaterDialogFragment() {
    }

    /**
     * Fragmentのインスタンスを取得する
     */
    public BusstopDbForceUpdaterDialogFragment(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        // No AlertDialog can be built without an attached context, so the plain default dialog is
        // returned instead.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(R.string.Key_Alert_Title_Force_Update)
            .setMessage(R.string.Key_Alert_Msg_Force_Update)
            .setNegativeButton(R.string.Key_Alert_Btn_Cancel,(dialog, which) -> {
                if (listener != null) {
                    listener.onNegative();
                }
            })
            .setPositiveButton(R.string.Key_Alert_Btn_Yes, (dialog, which) -> {
                if (listener != null) {
                    listener.onPositive();
                }
            })
            .create();
        return alertDialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling is treated like the cancel button. Button presses dismiss rather than cancel
        // the dialog, so onNegative is not reported twice.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNegative();
        }
    }

    public interface Listener {
        void onPositive();
        void onNegative();
    }
}
