/*
 * Shows an error dialog for a failed push notification registration, with a fixed title, a message
 * chosen by the caller's string resource ID and a single OK button that closes it. show stores the
 * ID in the arguments and onCreateDialog reads it back.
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

public class FavoritePushErrorDialogFragment extends DialogFragment {

    private static final String ARGS_MESSAGE = "message";

    /**
     * プッシュ通知登録エラーダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param resId メッセージ用文字列リソースID
     */
    public static void show(FragmentManager fm, int resId) {
        if (fm == null) {
            return;
        }

        FavoritePushErrorDialogFragment dialog = new FavoritePushErrorDialogFragment();
        Bundle args = new Bundle();
        // The resource ID is kept in the arguments, so the same message is shown again when the
        // dialog is re-created.
        args.putInt(ARGS_MESSAGE, resId);
        dialog.setArguments(args);

        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle args = getArguments();
        // Missing context or arguments fall back to the base dialog, because the message ID cannot
        // be read without the arguments.
        if (context == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Set_Favorite_Alarm_Error_Title)
                .setMessage(args.getInt(ARGS_MESSAGE))
                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                .setCancelable(true)
                .create();
    }
}
