/*
 * Shows an alert for disabled notification settings, with a title and message given as string
 * resource IDs and an OK button that only closes it. show puts both IDs in the arguments so
 * onCreateDialog can rebuild the same alert after re-creation.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

/**
 * 通知設定が無効になっている場合に表示するアラート
 */
public class InvalidNotificationSettingAlertDialogFragment extends DialogFragment {

    private static final String ARGS_TITLE = "title";
    private static final String ARGS_MESSAGE = "message";

    /**
     * A null manager shows nothing. The IDs are not checked here and must be valid string
     * resources when the dialog is built.
     */
    public static void show(FragmentManager fm, int titleId, int messageId) {
        if (fm == null) {
            return;
        }
        InvalidNotificationSettingAlertDialogFragment dialog = new InvalidNotificationSettingAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleId);
        args.putInt(ARGS_MESSAGE, messageId);
        dialog.setArguments(args);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle args = getArguments();
        if (context == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // The default of 0 only applies if a key is missing; show always writes both keys.
        return new AlertDialog.Builder(context)
                .setTitle(args.getInt(ARGS_TITLE, 0))
                .setMessage(args.getInt(ARGS_MESSAGE, 0))
                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                .create();
    }
}
