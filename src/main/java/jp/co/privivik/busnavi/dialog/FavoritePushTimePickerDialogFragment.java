/*
 * Lets the user pick a start or end time for a favorite alarm and returns it as a Calendar to the
 * host. show stores the time type as an enum ordinal and the time as epoch milliseconds.
 * onCreateDialog builds a BusTimePicker set to that hour and minute and titles the dialog by type.
 * On OK it builds a new Calendar from the picked hour and minute and moves it one day forward when
 * it falls before the service day's start hour. It then calls updateStartTime or updateStopTime on
 * the listener resolved in onAttach.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.UsualAlarmEditActivity;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.view.BusTimePicker;

public class FavoritePushTimePickerDialogFragment extends DialogFragment {

    private static final String ARGS_TYPE = "type";
    private static final String ARGS_TIME = "time";

    /**
     * Held as a field so the OK handler, which runs after onCreateDialog returns, can read the
     * hour and minute the user picked.
     */
    private BusTimePicker busTimePicker;

    private FavoritePushTimePickerDialogFragmentListener listener;

    /**
     * 設定時間ダイアログを表示する
     * @param fm フラグメントマネージャ
     * @param type 開始時刻/終了時刻
     * @param time 時間
     */
    public static void show(FragmentManager fm, UsualAlarmEditActivity.TimeType type, Calendar time) {
        if (fm == null
                || type == null
                || time == null) {
            return;
        }

        FavoritePushTimePickerDialogFragment dialog = new FavoritePushTimePickerDialogFragment();
        Bundle args = new Bundle();
        // The enum is stored by ordinal. Any value other than START's ordinal is treated as the
        // end time, both in the title and in the callback.
        args.putInt(ARGS_TYPE, type.ordinal());
        args.putLong(ARGS_TIME, time.getTimeInMillis());
        dialog.setArguments(args);

        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final Fragment fragment = getParentFragment();
        if (fragment instanceof FavoritePushTimePickerDialogFragmentListener) {
            listener = (FavoritePushTimePickerDialogFragmentListener) fragment;
        } else if (context instanceof FavoritePushTimePickerDialogFragmentListener) {
            listener = (FavoritePushTimePickerDialogFragmentListener) context;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle args = getArguments();
        if (context == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Read once and captured by the OK lambda, so the title and the callback target always
        // agree.
        int type = args.getInt(ARGS_TYPE);

        //タイムピッカーを生成する
        View contentView = View.inflate(context, R.layout.view_usual_alarm_time_picker, null);
        // The cast assumes the layout's timepicker view is a BusTimePicker; it is taken out of its
        // inflated parent and used as the dialog's view.
        busTimePicker = (BusTimePicker) contentView.findViewById(R.id.timepicker);

        // DialogにはcurrentTimeを渡すが、DialogからはpickedTimeが返ってくる
        Calendar currentTime = DateUtil.toCalendar(args.getLong(ARGS_TIME));
        // Only hour and minute are copied from the passed time. Its date is dropped, and the
        // result date comes from DateUtil.getPickedTime instead.
        busTimePicker.setHour(currentTime.get(Calendar.HOUR_OF_DAY));
        busTimePicker.setMinute(currentTime.get(Calendar.MINUTE));

        return new AlertDialog.Builder(context)
                .setView(busTimePicker)
                .setTitle(type == UsualAlarmEditActivity.TimeType.START.ordinal() ?
                        R.string.Favorite_Alarm_StimeSetting :
                        R.string.Favorite_Alarm_EtimeSetting)
                .setNegativeButton(R.string.Key_ButtonTitle_Cancel, null)
                .setPositiveButton(R.string.Key_Alert_Btn_OK, (dialog, which) -> {
                    Calendar pickedTime = DateUtil.getPickedTime(busTimePicker.getCurrentHour(), busTimePicker.getCurrentMinute());

                    // pickedTimeが1日の開始時刻より前なら、日付を1日分繰り上げる
                    if (pickedTime.get(Calendar.HOUR_OF_DAY) < DateUtil.START_HOUR_OF_DAY) {
                        // Times after midnight but before the service day starts belong to the
                        // next calendar day. For example, if DateUtil.START_HOUR_OF_DAY is
                        // positive, picking hour 0 adds one day, while picking exactly that start
                        // hour does not.
                        pickedTime.add(Calendar.DATE, 1);
                    }

                    // A host that LifecycleUtil.isInvalid rejects gets no callback, so the picked
                    // time is discarded.
                    if (listener instanceof FragmentActivity && LifecycleUtil.isInvalid((FragmentActivity) listener)) {
                        return;
                    }
                    if (listener instanceof Fragment && LifecycleUtil.isInvalid((Fragment) listener)) {
                        return;
                    }

                    if (type == UsualAlarmEditActivity.TimeType.START.ordinal()) {
                        if (listener != null) {
                            listener.updateStartTime(pickedTime);
                        }
                    } else {
                        if (listener != null) {
                            listener.updateStopTime(pickedTime);
                        }
                    }
                })
                .create();
    }

    public interface FavoritePushTimePickerDialogFragmentListener {
        void updateStartTime(Calendar time);
        void updateStopTime(Calendar time);
    }
}
