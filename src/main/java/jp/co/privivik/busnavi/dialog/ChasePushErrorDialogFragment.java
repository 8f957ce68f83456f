/*
 * Shows an OK-only error alert for push alarm requests. A single boolean argument chooses between
 * the "remove failed" message and the "set failed" message. The flag travels in the arguments
 * Bundle, so it is still there when the system recreates the fragment.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

/**
 * プッシュの設定・解除エラー表示ダイアログ
 */
public class ChasePushErrorDialogFragment extends DialogFragment {
  private static final String ARGS_IS_REMOVE = "isRemove";

  public static void show(FragmentManager fm, boolean isRemove) {
    if (fm == null) {
      return;
    }

    ChasePushErrorDialogFragment fragment = new ChasePushErrorDialogFragment();
    Bundle args = new Bundle();
    // The flag is kept in the arguments rather than in a field because only the arguments survive
    // recreation.
    args.putBoolean(ARGS_IS_REMOVE, isRemove);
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
    // If the key is missing, getBoolean returns false, and the "set failed" message is shown.
    boolean isRemove = args.getBoolean(ARGS_IS_REMOVE);
    return new AlertDialog.Builder(context)
        .setTitle(R.string.Chase_Alarm_Error_Title)
        .setMessage(isRemove ? R.string.Chase_Alarm_Remove_Error_Message : R.string.Chase_Alarm_Set_Error_Message)
        .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
        .setCancelable(true)
        .create();
  }
}
