/*
 * Shows a cancelable alert saying that this app version is old. The positive button calls
 * VersionUtil.startVersionupIntent and the negative button just closes the alert. show does
 * nothing when the FragmentManager is null. It tags the fragment with the simple class name.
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
import jp.co.privivik.busnavi.util.VersionUtil;

public class AppStoreDialogFragment extends DialogFragment {
  public static void show(FragmentManager fm) {
    if (fm == null) {
      return;
    }

    AppStoreDialogFragment fragment = new AppStoreDialogFragment();
    fragment.show(fm, fragment.getClass().getSimpleName());
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    if (context == null) {
      // When the fragment is not attached there is no Context to build an AlertDialog with, so the
      // base dialog is returned instead.
      return super.onCreateDialog(savedInstanceState);
    }
    // The button lambda captures the Context read above rather than calling getContext again when
    // the button is tapped.
    return new AlertDialog.Builder(context)
        .setMessage(R.string.Key_Alert_Message_Old_Version)
        .setPositiveButton(R.string.Key_Alert_Btn_AppStore, (dialog, which) -> VersionUtil.startVersionupIntent(context))
        .setNegativeButton(R.string.Key_ButtonTitle_Cancel, null)
        .setCancelable(true)
        .create();
  }
}
