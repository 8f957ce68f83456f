/*
 * Confirmation dialog for a differential data update, with two sets of texts. When
 * isConformUpdateDialog is true it uses the update title, message and buttons; otherwise it uses
 * the error-detail strings. show stores the flag in both the field and the fragment arguments, and
 * onCreateDialog reads it back from the arguments before choosing the texts. The positive button
 * calls Listener.onPositive; the negative button and cancelling call onNegative.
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
 * 乗った停の更新確認ダイアログ
 */
public class BusstopDbUpdaterDialogFragment extends DialogFragment {

    /**
     * Held only in memory; a fragment rebuilt by the framework through the no-argument constructor
     * has none, and its buttons then only close the dialog.
     */
    Listener listener;
    /**
     * Set by show before the dialog is added and kept in the fragment arguments, so a
     * recreated fragment restores it.
     */
    private boolean isConformUpdateDialog;

    /**
     * Resource ids filled in by onCreateDialog from the flag; they are zero until then.
     */
    int title;
    int message;
    int positiveButtonText;
    int negativeButtonText;

    public static void show(@NonNull FragmentManager fragmentManager, boolean isConformUpdateDialog, Listener listener) {
        // Unlike the force dialog, a null listener is accepted here; the dialog still shows, and
        // its buttons just close it.
        if (fragmentManager == null) {
            return;
        }
        BusstopDbUpdaterDialogFragment fragment = new BusstopDbUpdaterDialogFragment(listener);
        fragment.isConformUpdateDialog = isConformUpdateDialog;
        Bundle args = new Bundle();
        // The key must match the one read in onCreateDialog.
        args.putBoolean("isConformUpdateDialog", isConformUpdateDialog);
        fragment.setArguments(args);
        fragment.show(fragmentManager,
            fragment.getClass().getSimpleName()
        );
    }

    /**
     * Fragmentのインスタンスを取得する
     */
    public BusstopDbUpdaterDialogFragment(Listener listener) {
        this.listener = listener;
    }

    public BusstopDbUpdaterDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Bundle args = getArguments();
        if (args != null) {
            // The argument takes precedence over the field, so a recreated fragment, whose field
            // starts false, gets the value chosen in show; getBoolean yields false when the key is
            // missing.
            isConformUpdateDialog = args.getBoolean("isConformUpdateDialog");
        }

        if (isConformUpdateDialog) {
            title = R.string.Key_Alert_Title_Update;
            message = R.string.Key_Alert_Msg_Update;
            positiveButtonText = R.string.Key_Alert_Btn_Yes;
            negativeButtonText = R.string.failed_gps_cancel;
        } else {
            title = R.string.Result_Deitail_Error_Title;
            message = R.string.Result_Deitail_Error_Info_1;
            positiveButtonText = R.string.Result_Deitail_Error_Btn_OK;
            negativeButtonText = R.string.Result_Deitail_Error_Btn_Cancel;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeButtonText,(dialog, which) -> {
                if (listener != null) {
                    listener.onNegative();
                }
            })
            .setPositiveButton(positiveButtonText, (dialog, which) -> {
                if (listener != null) {
                    listener.onPositive();
                }
            })
            .create();
        return alertDialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The back key and a touch outside the dialog count as the negative choice.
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
