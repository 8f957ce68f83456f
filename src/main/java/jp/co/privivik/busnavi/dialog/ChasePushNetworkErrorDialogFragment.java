/*
 * Shows an OK-only alert with a fixed connection-error title and a message chosen by the caller.
 * The message string resource id is passed through the arguments Bundle, so it survives recreation
 * of the fragment. show does nothing when the FragmentManager is null.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

/**
 * プッシュの設定・解除時の通信エラー表示ダイアログ
 */
public class ChasePushNetworkErrorDialogFragment extends DialogFragment {
  private static final String ARGS_MESSAGE = "message";

  public static void show(FragmentManager fm, @StringRes int message) {
    if (fm == null) {
      return;
    }

    ChasePushNetworkErrorDialogFragment fragment = new ChasePushNetworkErrorDialogFragment();
    Bundle args = new Bundle();
    // Only the resource id is stored, and it is resolved to text when the dialog is built.
    args.putInt(ARGS_MESSAGE, message);
    fragment.setArguments(args);
    fragment.show(fm, fragment.getClass().getSimpleName());
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    Bundle args = getArguments();
    // With no Context or no arguments, the base dialog is returned in place of the alert.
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
