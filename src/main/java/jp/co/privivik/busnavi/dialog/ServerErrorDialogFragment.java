/*
 * Shows an error dialog with an OK button, filled either from literal title and message strings or
 * from string resource IDs. Each show overload writes only its own pair of argument keys.
 * onCreateDialog checks for the resource-ID keys first and otherwise uses the strings, so the two
 * forms never mix in one dialog.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * サーバーエラーを表示するダイアログ
 */
public class ServerErrorDialogFragment extends DialogFragment {

    private static final String ARGS_TITLE = "title";
    private static final String ARGS_MESSAGE = "message";

    // リソースIDで指定する汎用ダイアログ
    private static final String ARGS_TITLE_ID = "titleId";
    /**
     * Different key names from the string form, so onCreateDialog can tell which overload created
     * the dialog from which keys are present.
     */
    private static final String ARGS_MESSAGE_ID = "messageId";

    /**
     * サーバーエラーダイアログを表示する
     * @param fm フラグメントマネージャ
     */
    public static void showErrorDialog(FragmentManager fm, String title, String message) {
        if (fm == null) {
            return;
        }
        ServerErrorDialogFragment dialog = new ServerErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        dialog.setArguments(args);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    /**
     * 汎用ダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param titleId タイトルのリソースID
     * @param messageId メッセージのリソースID
     */
    public static void showErrorDialog(FragmentManager fm, int titleId, int messageId) {
        if (fm == null) {
            return;
        }
        ServerErrorDialogFragment dialog = new ServerErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE_ID, titleId);
        args.putInt(ARGS_MESSAGE_ID, messageId);
        dialog.setArguments(args);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder takes its context from requireActivity before the null check below runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        Context context = getContext();
        Bundle args = getArguments();
        if (context == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // The resource-ID form is checked first, so if both forms of keys were present the IDs
        // would win. With neither, the dialog gets no title or message.
        if (args.containsKey(ARGS_TITLE_ID)) {
            int titleId = args.getInt(ARGS_TITLE_ID);
            int messageId = args.getInt(ARGS_MESSAGE_ID);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
        } else if (args.containsKey(ARGS_TITLE)) {
            String title = args.getString(ARGS_TITLE);
            String message = args.getString(ARGS_MESSAGE);
            builder.setTitle(title);
            builder.setMessage(message);
        }

        // The OK label is a literal string rather than a resource, so it is not localized with the
        // rest of the text.
        return builder.setPositiveButton("OK", null).create();
    }
}
