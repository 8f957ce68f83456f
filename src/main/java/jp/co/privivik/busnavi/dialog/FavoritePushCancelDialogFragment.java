/*
 * Asks for confirmation before cancelling a favorite alarm, with Yes and Cancel buttons. onAttach
 * looks for the listener on the parent fragment first and then on the host Context. Because of
 * this, a recreated fragment finds its listener again, unlike a listener set from show. The Yes
 * handler calls the listener only after LifecycleUtil.isInvalid reports that the listener's
 * activity or fragment is still valid.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.LifecycleUtil;

public class FavoritePushCancelDialogFragment extends DialogFragment {

  public interface FavoritePushCancelDialogFragmentListener {
    void onFavoritePushCancelDialogFragmentPositiveButton();
  }

  public static void show(FragmentManager fm) {
    if (fm == null) {
      return;
    }
    FavoritePushCancelDialogFragment fragment = new FavoritePushCancelDialogFragment();
    fragment.show(fm, fragment.getClass().getSimpleName());
  }

  FavoritePushCancelDialogFragmentListener listener;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The parent fragment is checked first, so a nested dialog reports to its parent fragment even
    // when the activity also implements the interface.
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof FavoritePushCancelDialogFragmentListener) {
      this.listener = (FavoritePushCancelDialogFragmentListener) parentFragment;
    } else if (context instanceof FavoritePushCancelDialogFragmentListener) {
      this.listener = (FavoritePushCancelDialogFragmentListener) context;
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    if (context == null) {
      return super.onCreateDialog(savedInstanceState);
    }
    return new AlertDialog.Builder(context)
        .setTitle(R.string.Cancel_Favorite_Alarm_Title)
        .setMessage(R.string.Cancel_Favorite_Alarm_Message)
        .setPositiveButton(R.string.Key_Alert_Btn_Yes, (dialog, which) -> {
          // The listener's lifecycle is checked before the callback, so no callback reaches an
          // activity or fragment that LifecycleUtil reports as invalid.
          if (listener instanceof FragmentActivity) {
            if (LifecycleUtil.isInvalid((FragmentActivity) listener)) {
              return;
            }
          }
          if (listener instanceof Fragment) {
            if (LifecycleUtil.isInvalid((Fragment) listener)) {
              return;
            }
          }
          // A null listener means nobody handles Yes, and the dialog simply closes.
          if (listener != null) {
            listener.onFavoritePushCancelDialogFragmentPositiveButton();
          }
        })
        .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
        .create();
  }
}
