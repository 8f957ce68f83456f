/*
 * Shows an OK alert whose title and message are each optional string resource ids. The value 0
 * means "leave it out". show returns without doing anything when the FragmentManager is null, has
 * already saved its state, or is destroyed. Both ids travel in the arguments Bundle, so they
 * survive recreation.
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

public class CommonErrorDialogFragment extends DialogFragment {

  private static final String ARGS_TITLE = "title";
  private static final String ARGS_MESSAGE = "message";

  public static void show(FragmentManager fm, @StringRes int title, @StringRes int message) {
    // Calling show after the state has been saved would commit a fragment transaction that throws
    // IllegalStateException. That is why isStateSaved is checked here.
    if (fm == null || fm.isStateSaved() || fm.isDestroyed()) {
      // 破棄されつつあるインスタンスにDialogをぶら下げないようにする
      return;
    }
    CommonErrorDialogFragment f = new CommonErrorDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARGS_TITLE, title);
    args.putInt(ARGS_MESSAGE, message);
    f.setArguments(args);
    f.show(fm, f.getClass().getSimpleName());
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    Bundle args = getArguments();
    if (context == null || args == null) {
      return super.onCreateDialog(savedInstanceState);
    }
    int title = args.getInt(ARGS_TITLE);
    int message = args.getInt(ARGS_MESSAGE);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // A caller who passes title 0 and a real message gets an alert with a message only. With both
    // set to 0, the alert shows just the OK button.
    if (title != 0) {
      builder.setTitle(title);
    }
    if (message != 0) {
      builder.setMessage(message);
    }

    // The OK button has no listener, so tapping it only closes the alert.
    return builder.setPositiveButton(R.string.Key_Alert_Btn_OK, null)
        .setCancelable(true)
        .create();
  }
}
