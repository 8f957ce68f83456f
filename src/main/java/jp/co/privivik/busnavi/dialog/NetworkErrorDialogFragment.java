/*
 * Shows a connection error dialog with a fixed title and a caller-chosen message resource, closed
 * by OK or by cancelling. show writes the message ID into the arguments and onCreateDialog reads
 * it back.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

public class NetworkErrorDialogFragment extends DialogFragment {

    private static final String ARGS_MESSAGE = "message";

    /**
     * ネットワークエラーダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param resId メッセージ用文字列リソースID
     */
    public static void show(FragmentManager fm, int resId) {
        if (fm == null) {
            return;
        }

        NetworkErrorDialogFragment dialog = new NetworkErrorDialogFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the message survives re-creation of the dialog.
        args.putInt(ARGS_MESSAGE, resId);
        dialog.setArguments(args);

        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle args = getArguments();
        // Without context or arguments there is no message ID to show, so the base dialog is
        // returned.
        if (context == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Key_Error_Msg_Title_ConnectionError)
                .setMessage(args.getInt(ARGS_MESSAGE))
                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                .setCancelable(true)
                .create();
    }
}
