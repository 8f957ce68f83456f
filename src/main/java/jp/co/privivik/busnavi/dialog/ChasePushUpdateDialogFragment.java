/*
 * Asks whether to update the push alarm for a chase. Cancel and update buttons are always shown.
 * An unset button is shown only when the alarm-set argument is true. Button taps are passed to a
 * listener that show stores in a plain field. The arguments survive recreation, but the listener
 * does not, so after the system rebuilds the fragment the buttons only close the dialog.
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
 * プッシュ設定・更新ダイアログ
 */
public class ChasePushUpdateDialogFragment extends DialogFragment {
  private static final String ARGS_ALARM_SET = "alarmSet";
  private static final String ARGS_MESSAGE = "message";

  public static void show(FragmentManager fm, boolean isAlarmSet, @StringRes int message, ChasePushUpdateDialogFragmentListener listener) {
    if (fm == null) {
      return;
    }

    ChasePushUpdateDialogFragment fragment = new ChasePushUpdateDialogFragment();
    // The listener is not saved in the Bundle. Only this instance, built by show, holds it.
    fragment.setListener(listener);
    Bundle args = new Bundle();
    args.putBoolean(ARGS_ALARM_SET, isAlarmSet);
    // The message resource id is passed in by the caller, so the same dialog can serve both the
    // first setup and later updates.
    args.putInt(ARGS_MESSAGE, message);
    fragment.setArguments(args);
    fragment.show(fm, fragment.getClass().getSimpleName());
  }

  public interface ChasePushUpdateDialogFragmentListener {

    void onNeutralButton();

    void onPositiveButton();

  }

  /**
   * Package-private, so it can be reached directly or through the accessors below.
   */
  ChasePushUpdateDialogFragmentListener listener;

  public ChasePushUpdateDialogFragmentListener getListener() {
    return listener;
  }

  public void setListener(ChasePushUpdateDialogFragmentListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    Bundle args = getArguments();
    if (context == null || args == null) {
      return super.onCreateDialog(savedInstanceState);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(R.string.Set_Chase_Alarm_Title);
    builder.setMessage(args.getInt(ARGS_MESSAGE));
    // The negative button has no listener, so it only closes the dialog.
    builder.setNegativeButton(R.string.Key_ButtonTitle_Cancel, null);
    if (args.getBoolean(ARGS_ALARM_SET)) {
      // 設定済みの場合のみ設定解除ボタン表示
      builder.setNeutralButton(R.string.Set_Chase_Alarm_Unset, (dialog, which) -> {
        // A recreated fragment has no listener, so the null check turns the tap into a plain
        // close.
        if (listener != null) {
          listener.onNeutralButton();
        }
      });
    }
    // This button is added whether or not an alarm is already set.
    builder.setPositiveButton(R.string.Set_Chase_Alarm_Update, (dialog, which) -> {
      if (listener != null) {
        listener.onPositiveButton();
      }
    });
    return builder.create();
  }
}
