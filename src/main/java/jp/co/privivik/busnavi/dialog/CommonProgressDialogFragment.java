/*
 * Shows a progress dialog with a message that the user cannot cancel. show returns the tag it
 * used, and the caller passes that tag to dismiss later. The tag is the instance's hashCode as a
 * decimal string. dismiss closes the fragment only if the fragment found under the tag is this
 * type, and it closes it even after the state has been saved.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

public class CommonProgressDialogFragment extends DialogFragment {

  private static final String ARGS_MESSAGE = "message";

  public static String show(FragmentManager fm, @StringRes int resId) {
    if (fm == null) {
      // With no FragmentManager, nothing is shown and an empty tag is returned.
      return "";
    }
    CommonProgressDialogFragment f = new CommonProgressDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARGS_MESSAGE, resId);
    f.setArguments(args);
    // Because the dialog cannot be cancelled, the back button and taps outside do not close it.
    // Only dismiss does.
    f.setCancelable(false);
    // Callers must keep this tag. It is the only way dismiss can find this dialog again.
    String uid = String.valueOf(f.hashCode());
    f.show(fm, uid);
    return uid;
  }

  public static void dismiss(FragmentManager fm, String tag) {
    if (fm == null) {
      return;
    }
    Fragment f = fm.findFragmentByTag(tag);
    // The instanceof check skips a missing fragment, which is null, and any other fragment type
    // that uses the same tag.
    if (f instanceof CommonProgressDialogFragment) {
      ((CommonProgressDialogFragment) f).dismissAllowingStateLoss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Context context = getContext();
    Bundle args = getArguments();
    if (context == null || args == null) {
      return super.onCreateDialog(savedInstanceState);
    }
    // The layout is inflated with no parent and given to the builder as the whole content.
    View content = View.inflate(context, R.layout.view_progress_dialog, null);

    TextView msg = content.findViewById(R.id.progressMessage);
    // The message resource id comes from the arguments and is shown next to the progress indicator
    // in the layout.
    msg.setText(args.getInt(ARGS_MESSAGE));

    AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);

    return builder.create();
  }
}
