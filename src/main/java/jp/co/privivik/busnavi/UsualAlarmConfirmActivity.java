/*
 * Shows a saved regular alarm, asks a web API to preview which notifications it would produce, and
 * lets the user register it on the server or remove it. onCreate reads the alarm from the
 * launching intent and fills the header views. onResume starts confirm(), which sends a
 * non-reserving request through getPushFavorite and turns the response maps into rows for the
 * RecyclerView. The reserve button stays hidden until a preview succeeds. It sends the same
 * request with reserving on; on success the returned id and end date are saved to the local
 * database and the screen finishes with RESULT_OK. The isPaused and isConfirmed flags are shared
 * by the lifecycle methods and the network callbacks to decide whether to retry, cancel or skip UI
 * work.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.dialog.CommonProgressDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.FavoritePushRemoveDialogFragment;
import jp.co.privivik.busnavi.dialog.NetworkErrorDialogFragment;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.PushFavorite;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the remove-dialog listener so that confirming removal in that dialog closes this
 * screen with RESULT_OK.
 */
public class UsualAlarmConfirmActivity extends AppCompatActivity implements FavoritePushRemoveDialogFragment.FavoritePushRemoveDialogFragmentListener {

    Toolbar toolbar;

    TextView fromTo;

    TextView timeHolder;

    TextView conditionHolder;

    RecyclerView busstopsHolder;

    Button remove;

    Button reserve;

    /**
     * The alarm travels as a Serializable extra under the key "alarm", the same key onCreate reads
     * back.
     */
    public static Intent newIntent(Context context, FavoriteAlarmItem alarm) {
        Intent intent = new Intent(context, UsualAlarmConfirmActivity.class);
        intent.putExtra("alarm", alarm);
        return intent;
    }

    private BusstopsHolderAdapter adapter;
    private List<BusstopsHolderItem> items = Lists.newArrayList();
    FavoriteOperator favoriteOperator;
    AppImpl app;
    BusstopOperator busstopOperator;

    FavoriteAlarmItem alarm;

    DebugPrefs debugPrefs;

    /**
     * Stays true until onResume; the network callbacks check it so that no dialog is shown while
     * the activity is not in the foreground.
     */
    private boolean isPaused = true;
    /**
     * Set once the preview has produced a server answer, either success or an error status. While
     * it is false, each onResume sends the preview again and onPause cancels a preview that is in
     * flight. A network failure leaves it false, so the next resume retries.
     */
    private boolean isConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("alarm")) {
                alarm = (FavoriteAlarmItem) intent.getSerializableExtra("alarm");
            }
        }

        app = AppImpl.getInstance();
        debugPrefs = DebugPrefs.getInstance(getApplicationContext());
        busstopOperator = BusstopOperator.getInstance();
        favoriteOperator = FavoriteOperator.getInstance();

        setContentView(R.layout.activity_usual_alarm_confirm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fromTo = (TextView) findViewById(R.id.fromTo);
        timeHolder = (TextView) findViewById(R.id.timeHolder);
        conditionHolder = (TextView) findViewById(R.id.conditionHolder);
        busstopsHolder = (RecyclerView) findViewById(R.id.busstopsHolder);
        remove = (Button) findViewById(R.id.remove);
        reserve = (Button) findViewById(R.id.reserve);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        adapter = new BusstopsHolderAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        busstopsHolder.setLayoutManager(layoutManager);
        busstopsHolder.addItemDecoration(new BusstopsHolderDivider(this));
        busstopsHolder.setAdapter(adapter);

        fromTo.setText(alarm.getDisplayName());
        timeHolder.setText(favoriteOperator.getAlarmTimeText(alarm));
        conditionHolder.setText(favoriteOperator.getAlarmConditionText(alarm));

        // Reserving is only offered after confirm() has rendered a preview, and removal only when
        // the alarm already holds a server reservation id.
        reserve.setVisibility(View.GONE);
        if (TextUtils.isEmpty(alarm.getFavoriteAlarm2().getReserveId())){
            remove.setVisibility(View.GONE);
        }
        reserve.setOnClickListener((view) -> reserve());
        // Request code 0 is passed to the dialog; its positive button comes back through
        // onFavoritePushRemoveDialogFragmentPositiveButton.
        remove.setOnClickListener((view) -> FavoritePushRemoveDialogFragment.show(getSupportFragmentManager(), alarm, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation simply closes the screen without setting a result; the item is still
        // passed to super.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // An alarm that is missing or has an invalid from/to/via combination closes the screen
        // before any request is made.
        if (null == alarm || !alarm.isValidFromToVia()) {
            finish();
            return;
        }
        // The tag is empty until the first request. This dismisses a progress dialog left open by
        // a response that arrived while paused.
        if (!TextUtils.isEmpty(progressDialogTag)) {
            CommonProgressDialogFragment.dismiss(getSupportFragmentManager(), progressDialogTag);
        }

        if (!isConfirmed){
            confirm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Because confirmCall also holds the reservation request, and isConfirmed is already true
        // by then, a reservation in flight is not cancelled on pause. Its success is still stored
        // by the paused branch of onResponse.
        if (null != confirmCall && confirmCall.isExecuted() && !isConfirmed) {
            confirmCall.cancel();
        }
    }

    /**
     * Holds the most recent request, whether a preview or a reservation, since both are built in
     * getPushFavorite.
     */
    Call<PushFavorite> confirmCall;

    private String progressDialogTag = "";

    /**
     * Builds one push-favorite request from the alarm and reports the outcome to the callback:
     * onResponse for status "200", onResponseError for any other answer, and onFailure for
     * transport errors. All three are skipped when the activity is invalid, and the error paths
     * are also skipped while paused.
     */
    void getPushFavorite(boolean isReserve, PushFavoriteCallback callback){
        String reserveId = alarm.getFavoriteAlarm2().getReserveId();
        // A preview, or an alarm that has expired, sends a null reservation id; only a reservation
        // of a live alarm sends the stored one.
        if (alarm.isExpired()||!isReserve){
            reserveId = null;
        }
        // Stops are resolved from the stored ids. A via stop that cannot be resolved leaves its
        // three fields null.
        BusStop fromBusstop = this.busstopOperator.getBusstop(alarm.getFavoriteAlarm2().getFromId());
        BusStop toBusstop = this.busstopOperator.getBusstop(alarm.getFavoriteAlarm2().getToId());
        BusStop viaBusstop = this.busstopOperator.getBusstop(alarm.getFavoriteAlarm2().getViaId());
        String via_jigyosha_cd = null;
        String via_busstop_cd = null;
        String via_tei_type = null;
        if (null != viaBusstop) {
            via_jigyosha_cd = viaBusstop.getJigyoshaCd();
            via_busstop_cd = viaBusstop.getBusstopCd();
            via_tei_type = BusstopOperator.getTeiType(viaBusstop);
        }
        Calendar stime = alarm.getStimeCalendar();
        Calendar etime = alarm.getEtimeCalendar();
        // Day-of-week codes: 0 = Sunday ... 6 = Saturday
        List<Integer> days = Lists.newArrayList();
        // A non-repeating alarm sends an empty day list.
        if (alarm.getRepeat()) {
            if (alarm.getSunday()) {
                days.add(0);
            }
            if (alarm.getMonday()) {
                days.add(1);
            }
            if (alarm.getTuesday()) {
                days.add(2);
            }
            if (alarm.getWednesday()) {
                days.add(3);
            }
            if (alarm.getThursday()) {
                days.add(4);
            }
            if (alarm.getFriday()) {
                days.add(5);
            }
            if (alarm.getSaturday()) {
                days.add(6);
            }
        }
        // Lead times are added in ascending order; for example, the 5- and 15-minute flags give
        // [5, 15].
        List<Integer> minutes = Lists.newArrayList();
        if (alarm.getBefore5minutes()){
            minutes.add(5);
        }
        if (alarm.getBefore10minutes()){
            minutes.add(10);
        }
        if (alarm.getBefore15minutes()){
            minutes.add(15);
        }
        if (alarm.getBefore20minutes()){
            minutes.add(20);
        }
        if (alarm.getBefore25minutes()){
            minutes.add(25);
        }
        if (alarm.getBefore30minutes()){
            minutes.add(30);
        }
        // The tag is kept so that the callbacks, or a later onResume, can dismiss this exact
        // dialog. Its message depends on whether this is a reservation.
        progressDialogTag = CommonProgressDialogFragment.show(getSupportFragmentManager(), isReserve ? R.string.Favorite_Alarm_Reserve_Progress : R.string.Favorite_Alarm_Progress);
        // Start and end times are each sent as separate hour and minute strings formatted by
        // DateUtil.
        confirmCall = NIWebAPIService.getPushFavorite(debugPrefs.getApiDebugMode(),
                LocationUtil.lang(getApplicationContext()),
                this.app.getNotificationSettings().getEndpointId(),
                reserveId, isReserve,

                fromBusstop.getJigyoshaCd(), fromBusstop.getBusstopCd(), BusstopOperator.getTeiType(fromBusstop),

                toBusstop.getJigyoshaCd(), toBusstop.getBusstopCd(), BusstopOperator.getTeiType(toBusstop),

                via_jigyosha_cd, via_busstop_cd, via_tei_type,

                DateUtil.format(stime, DateUtil.FormatType.Hour), DateUtil.format(stime, DateUtil.FormatType.Minute),
                DateUtil.format(etime, DateUtil.FormatType.Hour), DateUtil.format(etime, DateUtil.FormatType.Minute),

                days, minutes
        );
        confirmCall.enqueue(new Callback<PushFavorite>() {
            @Override
            public void onResponse(Call<PushFavorite> call, Response<PushFavorite> response) {
                // A destroyed or finishing activity ignores the response entirely, including its
                // progress dialog.
                if (LifecycleUtil.isInvalid(UsualAlarmConfirmActivity.this)) {
                    return;
                }
                // A response that lands after onPause does not dismiss the progress dialog;
                // onResume dismisses it by the saved tag instead. Only a successful reservation is
                // still stored, since the server already holds it.
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    PushFavorite pausedResult = response.body();
                    if (isReserve && null != callback && null != pausedResult && "200".equals(pausedResult.getResponse())) {
                        callback.onResponse(pausedResult);
                    }
                    return;
                }
                CommonProgressDialogFragment.dismiss(getSupportFragmentManager(), progressDialogTag);
                PushFavorite result = response.body();
                // A null body and any non-"200" status both go to onResponseError. For a null
                // body, showErrorDialog then falls back to the connection-error dialog.
                if (null != result && "200".equals(result.getResponse())) {
                    if (null != callback) {
                        callback.onResponse(result);
                    }
                } else {
                    if (null != callback) {
                        callback.onResponseError(result);
                    }
                }
            }
            @Override
            public void onFailure(Call<PushFavorite> call, Throwable t) {
                t.printStackTrace();
                if (LifecycleUtil.isInvalid(UsualAlarmConfirmActivity.this)) {
                    return;
                }
                // A failure while paused is dropped silently. For a preview, isConfirmed is still
                // false, so the next onResume sends it again.
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    return;
                }
                CommonProgressDialogFragment.dismiss(getSupportFragmentManager(), progressDialogTag);
                if (null != callback) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Renders the preview. The outer keys of both response maps are merged and sorted ascending,
     * and each key gets a header row. That header is followed by one row per inner key of
     * tsuchi_tei_list, with its strings joined by commas, and then one row of shihatsu times. For
     * example, tsuchi keys {2} and shihatsu keys {1, 2} give headers 1 and 2, and header 1 has
     * only the shihatsu row. Inner rows follow HashMap iteration order.
     */
    void confirm(){
        getPushFavorite(false, new PushFavoriteCallback() {
            @Override
            public void onResponse(PushFavorite result) {
                // Clearing first keeps a repeated confirmation from duplicating rows.
                items.clear();
                HashMap<Integer, HashMap<Integer, List<String>>> tsuchi_tei_list = result.getTsuchi_tei_list();
                HashMap<Integer, List<String>> shihatsu_time_list = result.getShihatsu_time_list();
                HashSet<Integer> keys = Sets.newHashSet();
                keys.addAll(tsuchi_tei_list.keySet());
                keys.addAll(shihatsu_time_list.keySet());
                List<Integer> sortedKeys = Lists.newArrayList(keys);
                Collections.sort(sortedKeys);
                for (Integer key : sortedKeys) {
                    if (null == key) {
                        continue;
                    }
                    items.add(BusstopsHolderItem.Header(getString(R.string.Favorite_Alarm_confirm_busstop_header, key)));
                    if (tsuchi_tei_list.containsKey(key)) {
                        HashMap<Integer, List<String>> tsuchi_tei = tsuchi_tei_list.get(key);
                        for (Integer g_cnt : tsuchi_tei.keySet()) {
                            if (null == g_cnt) {
                                continue;
                            }
                            String arrived_srchs = TextUtils.join(", ", tsuchi_tei.get(g_cnt));
                            items.add(BusstopsHolderItem.Item(getString(R.string.Favorite_Alarm_confirm_busstop, g_cnt), arrived_srchs));
                        }
                    }
                    if (shihatsu_time_list.containsKey(key)) {
                        String shihatsu_times = TextUtils.join(", ", shihatsu_time_list.get(key)) + getString(R.string.Favorite_Alarm_confirm_busstop_shihatsu_description, key);
                        items.add(BusstopsHolderItem.Item(getString(R.string.Key_Status_NotYet), shihatsu_times));
                    }
                }
                // The closing description row differs for repeating and one-off alarms.
                items.add(alarm.getRepeat() ? BusstopsHolderItem.RepeatDescription() : BusstopsHolderItem.Description());
                adapter.notifyDataSetChanged();
                reserve.setVisibility(View.VISIBLE);

                isConfirmed = true;
            }
            @Override
            public void onResponseError(PushFavorite result) {
                // A server error also counts as confirmed, so the request is not re-sent on every
                // resume.
                isConfirmed = true;
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    return;
                }
                showErrorDialog(result);
            }
            @Override
            public void onFailure() {
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    return;
                }
                showErrorDialog(null);
            }
        });
    }

    /**
     * Registers the alarm on the server. On success it records the returned reservation id and end
     * date on the alarm's stored row and closes the screen; errors show a dialog only in the
     * foreground.
     */
    void reserve(){
        getPushFavorite(true, new PushFavoriteCallback() {
            @Override
            public void onResponse(PushFavorite result) {
                LOG.i("reserve_id:%s", result.getReserve_id());
                alarm.getFavoriteAlarm2().setReserveId(result.getReserve_id());
                // The end date starts from today's start time, and its date fields are then
                // replaced by the server's slash-separated year/month/day. The month is reduced by
                // one because Calendar months start at 0, so a month of 3 becomes index 2.
                Calendar end_date = DateUtil.getNowStartTime();
                try {
                    String[] split = result.getEnd_date().split("/");
                    end_date.set(Calendar.YEAR, Integer.parseInt(split[0]));
                    end_date.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
                    end_date.set(Calendar.DATE, Integer.parseInt(split[2]));
                } catch (Exception e) {
                    end_date.set(Calendar.YEAR, 2099);
                    end_date.set(Calendar.MONTH, 11);
                    end_date.set(Calendar.DATE, 31);
                }
                LOG.i("end_date:%s", DateUtil.format(end_date, DateUtil.FormatType.DateTime));
                alarm.getFavoriteAlarm2().setEndDate(end_date.getTime());

                // insertOrReplace overwrites the stored row with the new reservation id and end
                // date, and a settings backup is then requested.
                app.getDaoSession().getFavoriteAlarm2Dao().insertOrReplace(alarm.getFavoriteAlarm2());
                app.requestBackup();//設定バックアップ

                setResult(RESULT_OK, null);
                finish();
            }
            @Override
            public void onResponseError(PushFavorite result) {
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    return;
                }
                showErrorDialog(result);
            }
            @Override
            public void onFailure() {
                if (UsualAlarmConfirmActivity.this.isPaused) {
                    return;
                }
                showErrorDialog(null);
            }
        });
    }
    @Override
    public void onFavoritePushRemoveDialogFragmentPositiveButton(int requestCode) {
        afterRemove();
    }
    /**
     * Removal is carried out by the dialog; this only reports RESULT_OK to the caller and closes
     * the screen.
     */
    void afterRemove(){
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Maps the server status to a message: 404, 413 and 400 each get a specific error dialog. Any
     * other status, or a null result (switched on as an empty string to avoid a null switch),
     * shows the connection-error dialog.
     */
    void showErrorDialog(PushFavorite result){
        switch (null != result ? result.getResponse() : "") {
            case "404":
                FavoritePushErrorDialogFragment.show(getSupportFragmentManager(), R.string.Set_Favorite_Alarm_Error_Message_NotFound);
                break;
            case "413":
                FavoritePushErrorDialogFragment.show(getSupportFragmentManager(), R.string.Set_Favorite_Alarm_Error_Message_TooLarge);
                break;
            case "400":
                FavoritePushErrorDialogFragment.show(getSupportFragmentManager(), R.string.Set_Favorite_Alarm_Error_Message_Invalid);
                break;
            default:
                NetworkErrorDialogFragment.show(getSupportFragmentManager(), R.string.Chase_Alarm_Set_ConnectionError);
                break;
        }
    }

}
