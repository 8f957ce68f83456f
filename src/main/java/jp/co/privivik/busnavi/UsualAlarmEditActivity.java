/*
 * Edits one favorite bus alarm passed in as a serializable extra, writing every control change
 * straight into that alarm object. onCreate binds views and listeners, and onResume fills the
 * screen from the alarm, deriving default start and stop times when they are missing. Time-picker
 * callbacks keep the start before the stop, with the gap at most one hour. Confirm validates the
 * choices and opens UsualAlarmConfirmActivity, finishing when it returns RESULT_OK; the remove and
 * cancel dialogs call back here to close the screen.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.dialog.FavoritePushCancelDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushRemoveDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushTimePickerDialogFragment;
import jp.co.privivik.busnavi.util.DateUtil;

public class UsualAlarmEditActivity extends AppCompatActivity
implements FavoritePushRemoveDialogFragment.FavoritePushRemoveDialogFragmentListener,
		FavoritePushCancelDialogFragment.FavoritePushCancelDialogFragmentListener,
		FavoritePushTimePickerDialogFragment.FavoritePushTimePickerDialogFragmentListener
{
	/**
	 * Request code for the confirm screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_FAVORITE_ALARM_CONFIRM	= 1;
	/**
	 * Default gap between start and stop when only one of them is known.
	 */
	private static final int INIT_MINUTES_DIFF						= 30;	//分
	/**
	 * Gap applied when a new start or stop would reach or pass the other end.
	 */
	private static final int ADJUST_MINUTES_DIFF					= 15;	//分、開始・終了時刻逆転補正用
	private static final int PICKER_MINUTE_UNITS					= 5;	//分

	/**
	 * The "alarm" key must match the one read in onCreate.
	 */
	public static Intent newIntent(Context context, FavoriteAlarmItem alarm)
	{
		Intent intent = new Intent(context, UsualAlarmEditActivity.class);
		intent.putExtra("alarm", alarm);
		return intent;
	}

	AppImpl app;
	/**
	 * Working alarm the listeners change in place, and the object handed to the confirm screen; it
	 * is null if the intent had no extra.
	 */
	FavoriteAlarmItem alarm;
	Toolbar toolbar;

	TextView fromTo;

	//開始・終了
	LinearLayout startTimeRow;
	LinearLayout stopTimeRow;
	TextView startTimeHolder;
	TextView stopTimeHolder;
	RadioButton once;
	RadioButton repeat;

	//曜日
	LinearLayout weekRow;
	LinearLayout monRow;
	LinearLayout tueRow;
	LinearLayout wedRow;
	LinearLayout thuRow;
	LinearLayout friRow;
	LinearLayout satRow;
	LinearLayout sunRow;
	CheckBox monCheck;
	CheckBox tueCheck;
	CheckBox wedCheck;
	CheckBox thuCheck;
	CheckBox friCheck;
	CheckBox satCheck;
	CheckBox sunCheck;

	//何分前
	CheckBox before5min;
	CheckBox before10min;
	CheckBox before15min;
	CheckBox before20min;
	CheckBox before25min;
	CheckBox before30min;

	//ボタン
	Button remove;
	Button confirm;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra leaves alarm null; onResume then finishes before any listener can touch
		// it.
		if(intent != null && intent.hasExtra("alarm"))
		{
			alarm = (FavoriteAlarmItem) intent.getSerializableExtra("alarm");
		}

		app = AppImpl.getInstance();
		setContentView(R.layout.activity_usual_alarm_edit);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		fromTo = (TextView) findViewById(R.id.fromTo);

		//開始・終了
		startTimeRow = (LinearLayout) findViewById(R.id.startTimeRow);
		stopTimeRow = (LinearLayout) findViewById(R.id.stopTimeRow);
		startTimeHolder = (TextView) findViewById(R.id.startTimeHolder);
		stopTimeHolder = (TextView) findViewById(R.id.stopTimeHolder);
		once = (RadioButton) findViewById(R.id.once);
		repeat = (RadioButton) findViewById(R.id.repeat);

		//曜日
		weekRow = (LinearLayout) findViewById(R.id.weekRow);
		monRow = (LinearLayout) findViewById(R.id.monRow);
		tueRow = (LinearLayout) findViewById(R.id.tueRow);
		wedRow = (LinearLayout) findViewById(R.id.wedRow);
		thuRow = (LinearLayout) findViewById(R.id.thuRow);
		friRow = (LinearLayout) findViewById(R.id.friRow);
		satRow = (LinearLayout) findViewById(R.id.satRow);
		sunRow = (LinearLayout) findViewById(R.id.sunRow);
		monCheck = (CheckBox) findViewById(R.id.monCheck);
		tueCheck = (CheckBox) findViewById(R.id.tueCheck);
		wedCheck = (CheckBox) findViewById(R.id.wedCheck);
		thuCheck = (CheckBox) findViewById(R.id.thuCheck);
		friCheck = (CheckBox) findViewById(R.id.friCheck);
		satCheck = (CheckBox) findViewById(R.id.satCheck);
		sunCheck = (CheckBox) findViewById(R.id.sunCheck);

		//何分前
		before5min = (CheckBox) findViewById(R.id.before5min);
		before10min = (CheckBox) findViewById(R.id.before10min);
		before15min = (CheckBox) findViewById(R.id.before15min);
		before20min = (CheckBox) findViewById(R.id.before20min);
		before25min = (CheckBox) findViewById(R.id.before25min);
		before30min = (CheckBox) findViewById(R.id.before30min);

		//ボタン
		remove = (Button) findViewById(R.id.remove);
		confirm = (Button) findViewById(R.id.confirm);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		startTimeRow.setOnClickListener((v)->{
			showTimePicker(TimeType.START);
		});
		stopTimeRow.setOnClickListener((v)->{
			showTimePicker(TimeType.STOP);
		});

		// Both radio buttons share one handler, which reads repeat's state, so it gives the same
		// result whichever fires.
		once.setOnCheckedChangeListener((v,checked)->{
			toggleRepeatSetting();
		});
		repeat.setOnCheckedChangeListener((v,checked)->{
			toggleRepeatSetting();
		});

		// Unchecking the last weekday re-checks the box. That fires this listener again with
		// checked true, which restores the alarm flag the first call cleared.
		monCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setMonday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		tueCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setTuesday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		wedCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setWednesday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		thuCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setThursday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		friCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setFriday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		satCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setSaturday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});
		sunCheck.setOnCheckedChangeListener((v,checked)->{
			alarm.setSunday(checked);
			if(!checked && invalidWeekday()) v.setChecked(true);
		});

		// Same guard as the weekdays: the last checked lead time cannot be cleared. The re-check
		// fires the listener again and restores the flag.
		before5min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore5minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});
		before10min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore10minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});
		before15min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore15minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});
		before20min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore20minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});
		before25min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore25minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});
		before30min.setOnCheckedChangeListener((v,checked)->{
			alarm.setBefore30minutes(checked);
			if(!checked && invalidBeforeMinutes()) v.setChecked(true);
		});

		// Tapping anywhere in a row toggles its checkbox, so the checkbox listener above still
		// runs its rule.
		monRow.setOnClickListener((v)->{monCheck.toggle();});
		tueRow.setOnClickListener((v)->{tueCheck.toggle();});
		wedRow.setOnClickListener((v)->{wedCheck.toggle();});
		thuRow.setOnClickListener((v)->{thuCheck.toggle();});
		friRow.setOnClickListener((v)->{friCheck.toggle();});
		satRow.setOnClickListener((v)->{satCheck.toggle();});
		sunRow.setOnClickListener((v)->{sunCheck.toggle();});

		confirm.setOnClickListener((v)->{confirm();});
		remove.setOnClickListener((v)->{
			// The dialog gets the alarm and request code 0; it reports back through
			// onFavoritePushRemoveDialogFragmentPositiveButton.
			FavoritePushRemoveDialogFragment.show(getSupportFragmentManager(), alarm, 0);
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Up does not leave at once; it asks in a dialog, and only its positive button
			// finishes the activity.
			case android.R.id.home:
				FavoritePushCancelDialogFragment.show(getSupportFragmentManager());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so a missing or invalid alarm closes the screen before any field
		// is read.
		if(alarm == null || !alarm.isValidFromToVia())
		{
			finish();
			return;
		}

		fromTo.setText(alarm.getDisplayName());

		Calendar stime = alarm.getStimeCalendar();
		Calendar etime = alarm.getEtimeCalendar();
		// Only a stop time is known: round it with ceilBy5min, then place the start
		// INIT_MINUTES_DIFF earlier. For example, a rounded stop of 9:05 gives a start of 8:35.
		if(stime == null && etime != null)
		{
			Calendar calendar = DateUtil.toCalendar(DateUtil.ceilBy5min(etime.getTimeInMillis()));
			updateStopTime(calendar);
			calendar.add(Calendar.MINUTE, -INIT_MINUTES_DIFF);
			updateStartTime(calendar);
		}
		else
		{
			// No start time: use now plus 5 minutes before rounding. A missing stop then becomes
			// the rounded start plus 30 minutes.
			if(stime == null)
			{
				stime = DateUtil.nowCalendar();
				stime.add(Calendar.MINUTE, 5);
			}

			Calendar calendar = DateUtil.toCalendar(DateUtil.ceilBy5min(stime.getTimeInMillis()));
			updateStartTime(calendar);

			if(etime == null)
			{
				calendar.add(Calendar.MINUTE, INIT_MINUTES_DIFF);
				etime = calendar;
			}
			updateStopTime(etime);
		}

		// setChecked runs the listeners set in onCreate, so this also writes the values back into
		// alarm and shows or hides weekRow. Repeat is set before the weekdays because
		// invalidWeekday reads repeat's state.
		once.setChecked(!alarm.getRepeat());
		repeat.setChecked(alarm.getRepeat());

		monCheck.setChecked(alarm.getMonday());
		tueCheck.setChecked(alarm.getTuesday());
		wedCheck.setChecked(alarm.getWednesday());
		thuCheck.setChecked(alarm.getThursday());
		friCheck.setChecked(alarm.getFriday());
		satCheck.setChecked(alarm.getSaturday());
		sunCheck.setChecked(alarm.getSunday());

		before5min.setChecked(alarm.getBefore5minutes());
		before10min.setChecked(alarm.getBefore10minutes());
		before15min.setChecked(alarm.getBefore15minutes());
		before20min.setChecked(alarm.getBefore20minutes());
		before25min.setChecked(alarm.getBefore25minutes());
		before30min.setChecked(alarm.getBefore30minutes());

		// Removal is offered only when the alarm already has a reserve id.
		if(TextUtils.isEmpty(alarm.getFavoriteAlarm2().getReserveId()))
		{
			remove.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			// Other request codes are ignored.
			case REQUEST_CODE_FAVORITE_ALARM_CONFIRM: afterUsualAlarmConfirmActivity(resultCode, data); break;
		}
	}

	//-------------------------------------------------
	//繰り返し設定
	//-------------------------------------------------

	void toggleRepeatSetting()
	{
		// Hides the weekday rows for a one-time alarm; the weekday flags stay in alarm unchanged.
		alarm.setRepeat(repeat.isChecked());
		weekRow.setVisibility(alarm.getRepeat() ? View.VISIBLE : View.GONE);
	}

	//-------------------------------------------------
	//TimePicker
	//-------------------------------------------------

	public enum TimeType{ START, STOP };

	/**
	 * Opens the picker with the current start or stop; the choice comes back through
	 * updateStartTime or updateStopTime.
	 */
	void showTimePicker(TimeType type)
	{
		FavoritePushTimePickerDialogFragment.show(getSupportFragmentManager(),
				type, (type == TimeType.START)? alarm.getStimeCalendar() : alarm.getEtimeCalendar());
	}

	/**
	 * Picker callback, also called from onResume and updateStopTime. It stores and shows the
	 * start, then pulls the stop into the range start plus up to one hour; the two methods call
	 * each other until both ends fit.
	 */
	@Override
	public void updateStartTime(Calendar calendar)
	{
		alarm.setStimeCalendar(calendar);
		startTimeHolder.setText(DateUtil.format(calendar, DateUtil.FormatType.Time));

		Calendar etime = alarm.getEtimeCalendar();
		if(calendar != null && etime != null)
		{
			// Start at or after stop: the stop moves to start plus 15 minutes. For example, a
			// start of 10:00 with a stop of 9:50 gives a stop of 10:15.
			if(calendar.getTimeInMillis() >= etime.getTimeInMillis())
			{
				calendar.add(Calendar.MINUTE, ADJUST_MINUTES_DIFF);
				updateStopTime(calendar);
			}
			else if(calendar.getTimeInMillis() < etime.getTimeInMillis() - DateUtil.MILLI_IN_HOUR)
			{
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				updateStopTime(calendar);
			}
		}
	}

	/**
	 * Mirror of updateStartTime: stores and shows the stop, then moves the start to keep it before
	 * the stop and at most an hour earlier.
	 */
	@Override
	public void updateStopTime(Calendar calendar)
	{
		alarm.setEtimeCalendar(calendar);
		stopTimeHolder.setText(DateUtil.format(calendar, DateUtil.FormatType.Time));

		Calendar stime = alarm.getStimeCalendar();
		if(calendar != null && stime != null)
		{
			// Stop at or before start: the start moves to 15 minutes before the stop. For example,
			// a stop of 8:00 with a start of 8:10 gives a start of 7:45.
			if(calendar.getTimeInMillis() <= stime.getTimeInMillis())
			{
				calendar.add(Calendar.MINUTE, -ADJUST_MINUTES_DIFF);
				updateStartTime(calendar);
			}
			else if(calendar.getTimeInMillis() > stime.getTimeInMillis() + DateUtil.MILLI_IN_HOUR)
			{
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				updateStartTime(calendar);
			}
		}
	}

	//-------------------------------------------------
	//確認
	//-------------------------------------------------

	boolean invalidBeforeMinutes()
	{
		if(!before5min.isChecked() && !before10min.isChecked() && !before15min.isChecked()
				&& !before20min.isChecked() && !before25min.isChecked() && !before30min.isChecked())
		{
			Toast.makeText(this, R.string.Favorite_Alarm_InvalidBeforeMinutes, Toast.LENGTH_LONG).show();
			return true;
		}

		return false;
	}

	/**
	 * Weekdays count only for a repeating alarm; a one-time alarm with no day checked passes.
	 */
	boolean invalidWeekday()
	{
		if(repeat.isChecked()
				&& !monCheck.isChecked() && !tueCheck.isChecked() && !wedCheck.isChecked()
				&& !thuCheck.isChecked() && !friCheck.isChecked() && !satCheck.isChecked()
				&& !sunCheck.isChecked())
		{
			Toast.makeText(this, R.string.Favorite_Alarm_InvalidWeekday, Toast.LENGTH_LONG).show();
			return true;
		}

		return false;
	}

	void confirm()
	{
		// Lead times are checked first, so at most one toast shows per press.
		if(invalidBeforeMinutes()) return;
		if(invalidWeekday()) return;

		startActivityForResult(
				UsualAlarmConfirmActivity.newIntent(getApplicationContext(), alarm),
				REQUEST_CODE_FAVORITE_ALARM_CONFIRM);
	}

	void afterUsualAlarmConfirmActivity(int resultCode, Intent data)
	{
		// Any other result, such as backing out of the confirm screen, keeps this editor open with
		// its edits.
		if(resultCode == RESULT_OK)
		{
			finish();
		}
	}

	//-------------------------------------------------
	//削除
	//-------------------------------------------------

	@Override
	public void onFavoritePushRemoveDialogFragmentPositiveButton(int requestCode)
	{
		afterRemove();
	}

	void afterRemove()
	{
		// Only reports RESULT_OK with no data; the removal itself is left to the dialog's caller
		// side.
		setResult(RESULT_OK, null);
		finish();
	}

	//-------------------------------------------------
	//キャンセル
	//-------------------------------------------------

	@Override
	public void onFavoritePushCancelDialogFragmentPositiveButton()
	{
		finish();
	}

}
