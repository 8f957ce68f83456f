/*
 * Asks the user to confirm removing a favorite alarm and, on Yes, asks the server to release the
 * push reservation before deleting the local record. show stores the alarm and its list row in the
 * arguments. onAttach resolves the listener, parent fragment first. remove sends the request
 * through NIWebAPIService with the app's endpoint ID and the alarm's reserve ID. A "200" or "404"
 * reply deletes the row through the app's DAO session and reports the row position to the
 * listener. A network failure shows a connection error dialog instead.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.PushRelease;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritePushRemoveDialogFragment extends DialogFragment {

    private static final String ARGS_ALARM = "alarm";
    private static final String ARGS_POSITION = "position";

    /**
     * Null when no host implements the interface; the server call and the database delete still
     * happen, only the row callback is skipped.
     */
    FavoritePushRemoveDialogFragmentListener listener;

    /**
     * ダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param alarm アラーム情報
     * @param position 対象の行番号
     */
    public static void show(FragmentManager fm, FavoriteAlarmItem alarm, int position) {
        if (fm == null
                || alarm == null) {
            return;
        }

        FavoritePushRemoveDialogFragment dialog = new FavoritePushRemoveDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_ALARM, alarm);
        // The row number is not used here; it is only passed back to the listener after a
        // successful delete so the host can update that row.
        args.putInt(ARGS_POSITION, position);
        dialog.setArguments(args);

        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Same lookup order as the other favorite dialogs: the parent fragment first, then the
        // activity context.
        final Fragment fragment = getParentFragment();
        if (fragment instanceof FavoritePushRemoveDialogFragmentListener) {
            listener = (FavoritePushRemoveDialogFragmentListener) fragment;
        } else if (context instanceof FavoritePushRemoveDialogFragmentListener) {
            listener = (FavoritePushRemoveDialogFragmentListener) context;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Remove_Favorite_Alarm_Title)
                .setMessage(R.string.Remove_Favorite_Alarm_Message)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes, (dialog, which) -> remove())
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();
    }

    /**
     * Runs from the positive button. Each guard returns before any request is sent, so a missing
     * application, context, arguments or alarm leaves both server and database untouched.
     */
    void remove() {
        Activity activity = getActivity();

        if (activity == null
                || !(activity.getApplication() instanceof AppImpl)) {
            return;
        }
        final AppImpl app = (AppImpl) activity.getApplication();

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The debug preference is passed to the API call so the request can be steered by the API
        // debug mode setting.
        DebugPrefs debugPrefs = DebugPrefs.getInstance(context);
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Object obj = args.getSerializable(ARGS_ALARM);
        if (!(obj instanceof FavoriteAlarmItem)) {
            return;
        }
        final FavoriteAlarmItem alarm = (FavoriteAlarmItem) obj;

        // The endpoint ID identifies this device's notification registration, and the reserve ID
        // identifies the alarm's reservation, so both are needed to release it.
        String endpointId = app.getNotificationSettings().getEndpointId();

        NIWebAPIService.getPushRelease(debugPrefs.getApiDebugMode(), endpointId, alarm.getFavoriteAlarm2().getReserveId())
                .enqueue(new Callback<PushRelease>() {
            @Override
            public void onResponse(@NonNull Call<PushRelease> call, @NonNull Response<PushRelease> response) {
                PushRelease body = response.body();

                boolean isDeleteSuccess = false;

                // "404" counts as success as well as "200". For example, a reservation that the
                // server reports as not found still leads to deleting the local row. A null body
                // or any other code leaves the row and skips the callback.
                if (body != null &&
                        ("200".equals(body.getResponse()) || "404".equals(body.getResponse()))) {
                    isDeleteSuccess = true;
                }

                if (isDeleteSuccess) {
                    // DBから削除する。
                    app.getDaoSession().getFavoriteAlarm2Dao().delete(alarm.getFavoriteAlarm2());

                    if (listener instanceof FragmentActivity && LifecycleUtil.isInvalid((FragmentActivity) listener)) {
                        return;
                    }
                    if (listener instanceof Fragment && LifecycleUtil.isInvalid((Fragment) listener)) {
                        return;
                    }

                    if (listener != null) {
                        // The position comes from the captured arguments, not from a field, so it
                        // matches the row the dialog was opened for.
                        listener.onFavoritePushRemoveDialogFragmentPositiveButton(args.getInt(ARGS_POSITION));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PushRelease> call, @NonNull Throwable t) {
                // An HTTP error status reaches onResponse, not here; this path covers failures
                // that produce no response at all.
                t.printStackTrace();
                // The callback can run after the dialog is gone, so the error dialog is shown only
                // if this fragment still passes LifecycleUtil.isInvalid.
                if (LifecycleUtil.isInvalid(FavoritePushRemoveDialogFragment.this)) {
                    return;
                }
                CommonErrorDialogFragment.show(getFragmentManager(), R.string.Key_Error_Msg_Title_ConnectionError, R.string.Chase_Alarm_Set_ConnectionError);
            }
        });
    }

    public interface FavoritePushRemoveDialogFragmentListener {
        void onFavoritePushRemoveDialogFragmentPositiveButton(int position);
    }
}
