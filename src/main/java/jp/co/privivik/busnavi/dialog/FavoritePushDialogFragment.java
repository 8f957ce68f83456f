/*
 * Shows a confirmation dialog for setting an alarm on a favorite and passes the chosen
 * FavoriteAlarmItem back to whatever hosts the dialog. show puts the item into the fragment
 * arguments, so it is still there when the framework re-creates the dialog. onAttach then picks
 * the listener: the parent fragment first, the host context second. The positive button reads the
 * item back and calls the listener unless LifecycleUtil.isInvalid reports the listener's activity
 * or fragment as invalid. Cancel only closes the dialog.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.util.LifecycleUtil;

public class FavoritePushDialogFragment extends DialogFragment {

    private static final String ARGS_ALARM = "alarm";

    /**
     * Set only in onAttach and left null when neither the parent fragment nor the context
     * implements the interface, in which case the positive button does nothing.
     */
    FavoritePushDialogFragmentListener listener;

    /**
     * ダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param alarm アラーム情報
     */
    public static void show(FragmentManager fm, FavoriteAlarmItem alarm) {
        // With no manager there is nowhere to add the dialog, and with no alarm the positive
        // button would have nothing to pass on, so both cases show nothing.
        if (fm == null
                || alarm == null) {
            return;
        }

        FavoritePushDialogFragment dialog = new FavoritePushDialogFragment();
        Bundle args = new Bundle();
        // The item goes in as a Serializable argument rather than a field, so a dialog re-created
        // after a configuration change can still read it in the button handler.
        args.putSerializable(ARGS_ALARM, alarm);
        dialog.setArguments(args);

        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment is checked first, so a dialog shown from a child fragment manager
        // reports to that fragment even if the activity also implements the listener.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof FavoritePushDialogFragmentListener) {
            listener = (FavoritePushDialogFragmentListener) fragment;
        } else if (context instanceof FavoritePushDialogFragmentListener) {
            listener = (FavoritePushDialogFragmentListener) context;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // Without a context the builder cannot be made, so the plain DialogFragment dialog is
        // returned to honour the non-null contract.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Favorite_Alarm_Title)
                .setMessage(R.string.Favorite_Alarm_Message)
                .setPositiveButton(R.string.Favorite_Alarm_Set, (dialog, which) -> {
                    // Missing arguments or a value that is not a FavoriteAlarmItem end the click
                    // silently without calling the listener.
                    Bundle args = getArguments();
                    if (args == null) {
                        return;
                    }
                    Object obj = args.getSerializable(ARGS_ALARM);
                    if (!(obj instanceof FavoriteAlarmItem)) {
                        return;
                    }

                    FavoriteAlarmItem alarm = (FavoriteAlarmItem) obj;

                    // The click can arrive after the host has gone; a host that
                    // LifecycleUtil.isInvalid rejects is skipped so no callback reaches it.
                    if (listener instanceof FragmentActivity && LifecycleUtil.isInvalid((FragmentActivity) listener)) {
                        return;
                    }
                    if (listener instanceof Fragment && LifecycleUtil.isInvalid((Fragment) listener)) {
                        return;
                    }

                    if (listener != null) {
                        listener.onFavoritePushDialogFragmentPositiveButton(alarm);
                    }
                })
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();
    }

    public interface FavoritePushDialogFragmentListener {
        void onFavoritePushDialogFragmentPositiveButton(FavoriteAlarmItem alarm);
    }
}
