/*
 * Lets the user type a bus car number, look that bus up through the web API and start chasing it.
 * The submit button goes through onClickSubmit, which asks before replacing a chase when
 * ChasePrefsUtils reports one, and then calls checkBusInfo. The keyboard action calls checkBusInfo
 * directly. checkBusInfo shows a progress dialog, calls NIWebAPIService.reloadLeg and reacts to
 * one of four callbacks. On success it saves the chase, logs an analytics event, clears the
 * arrival notification and closes the screen. On the other three it shows an alert and re-enables
 * submit.
 */
package jp.co.privivik.busnavi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import jp.co.privivik.busnavi.alarm.ArrivalAlarm;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefsUtils;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.webapi.LegResponse;
import jp.co.privivik.busnavi.webapi.NIWebAPIService;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

//
// ChaseWithCarNumberActivity
//
public class ChaseWithCarNumberActivity extends AppCompatActivity {

    // ExtraデータキーName
    public static final String RESULT_NAME = "name";

    /**
     * Assigned by showSearchProgressDialog at the start of each search and dismissed either in the
     * success callback or in checkedBusInfoNotFound.
     */
    private ProgressDialog searchProgressDialog;

    /**
     * These codes pick the alert message in checkedBusInfoNotFound; NOT_FOUND covers both the
     * onFailure and onNotFound callbacks, and ROUTE_END is used only by onRouteEnd.
     */
    private static final int ERROR_TYPE_NOT_FOUND = 1;
    private static final int ERROR_TYPE_ROUTE_END = 2;

    // App
    AppImpl app;

    // ChasePrefs
    ChasePrefs chasePrefs;

    // DebugPrefs
    DebugPrefs debugPrefs;

    // Toolbar
    Toolbar toolbar;

    // carNumber
    EditText carNumber;

    // submit
    Button submit;

    //Intent
    public static Intent newIntent(Context context) {
        // The intent carries no extras, and the car number is always entered on this screen.
        return new Intent(context, ChaseWithCarNumberActivity.class);
    }

    //
    // Lifecycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        // app is used only for trackEvent. chasePrefs backs the ChasePrefsUtils instances made per
        // call, and debugPrefs supplies the API debug mode.
        app = AppImpl.getInstance();
        chasePrefs = ChasePrefs.getInstance(context);
        debugPrefs = DebugPrefs.getInstance(context);

        // Layout
        setContentView(R.layout.activity_chase_with_car_mumber);
        toolbar = findViewById(R.id.toolbar);
        carNumber = findViewById(R.id.carNumber);
        submit = findViewById(R.id.submit);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Done or search on the keyboard starts the same search as the submit button, and the
        // listener always returns true, so the editor never runs its own default action.
        carNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike onClickSubmit, this path neither disables submit nor shows the overwrite
                // confirmation.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    checkBusInfo();
                }
                return true;
            }
        });
        // The keyboard is given the search action here, which the check above also handles.
        carNumber.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Opens the soft keyboard when the window appears, so the user can type the car number
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubmit();
            }
        });
    }

    // 追跡中なら上書きの確認をしてから検索する
    public void onClickSubmit() {

        // Disabled before either branch so a second tap cannot start another search. It is
        // re-enabled by afterCheckedBusInfo, or by the dialog's cancel button or cancel listener.
        submit.setEnabled(false);

        ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);

        // When isEnableChaseOffline is false, the search runs at once. When it is true, the user
        // must confirm first.
        if (!chasePrefsUtils.isEnableChaseOffline()) {

            checkBusInfo();

        } else {

            // setCancelable(true) lets back or an outside tap dismiss the dialog, which fires
            // onCancel, so submit is re-enabled on that path as well as on the negative button.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Key_Alert_Title_ResetTracking)
                    .setMessage(R.string.Key_Alert_Message_ResetTracking)
                    .setPositiveButton(R.string.Key_Alert_Button_Reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkBusInfo();
                        }
                    })
                    .setNegativeButton(R.string.Key_Alert_Btn_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChaseWithCarNumberActivity.this.submit.setEnabled(true);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ChaseWithCarNumberActivity.this.submit.setEnabled(true);
                        }
                    })
                    .setCancelable(true)
                    .create().show();
        }
    }

    // 車番でバス情報を取得して追跡を開始する
    void checkBusInfo() {

        // This empty LegJson goes into reloadLeg, but the callbacks use their own legJson
        // parameter, which shadows this local.
        final RoutesResponce.LegJson legJson = new RoutesResponce.LegJson();

        showSearchProgressDialog();

        LOG.i("carNumber: %s", carNumber.getText());

        // The car number text is sent as typed, with no trimming or empty check, along with the
        // current language from LocationUtil.
        NIWebAPIService.reloadLeg(debugPrefs.getApiDebugMode(),
                LocationUtil.lang(getApplicationContext()),
                legJson,
                carNumber.getText().toString(), new NIWebAPIService.ReloadLegCallback() {
                    @Override
                    public void onResponse(LegResponse legResponse, RoutesResponce.LegJson legJson) {

                        // If the activity is no longer valid when the reply arrives, every UI step
                        // is skipped, including dismissing the dialog and re-enabling submit.
                        if (LifecycleUtil.isInvalid(ChaseWithCarNumberActivity.this)) {
                            return;
                        }

                        LOG.i("legJson.now_here: %s", legJson.getNow_here_foreign());

                        ChasePrefsUtils chasePrefsUtils = new ChasePrefsUtils(chasePrefs);
                        // Read before startChase, so the analytics label records the state as it
                        // was before this chase was saved.
                        boolean isEnableChaseOffline = chasePrefsUtils.isEnableChaseOffline();
                        // Starts the chase from the returned leg, passing -1L for the two numeric
                        // arguments, the bus number from the response and the current time.
                        chasePrefsUtils.startChase(legJson, -1L, -1L, legJson.getBus_no(), new Date());
                        app.trackEvent("\u3064\u3044\u305b\u304d",
                                isEnableChaseOffline ? "log_\u3064\u3044\u305b\u304d_\u4e0a\u66f8\u304d" : "log_\u3064\u3044\u305b\u304d_\u8eca\u53f7\u3067\u8ffd\u52a0",
                                legJson.getComplexedId());
                        // 通知が出ているので消す
                        ArrivalAlarm.cancelNotification(ChaseWithCarNumberActivity.this);
                        // On success the screen closes, so the progress dialog is dismissed first.
                        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
                            searchProgressDialog.dismiss();
                        }
                        afterCheckedBusInfo(true);
                    }

                    @Override
                    public void onFailure() {

                        if (LifecycleUtil.isInvalid(ChaseWithCarNumberActivity.this)) {
                            return;
                        }

                        // A network or API failure shows the same not-found message as an empty
                        // result.
                        checkedBusInfoNotFound(ERROR_TYPE_NOT_FOUND);
                        afterCheckedBusInfo(false);
                    }

                    @Override
                    public void onNotFound() {

                        if (LifecycleUtil.isInvalid(ChaseWithCarNumberActivity.this)) {
                            return;
                        }

                        checkedBusInfoNotFound(ERROR_TYPE_NOT_FOUND);
                        afterCheckedBusInfo(false);
                    }

                    @Override
                    public void onRouteEnd() {

                        if (LifecycleUtil.isInvalid(ChaseWithCarNumberActivity.this)) {
                            return;
                        }

                        // Uses the route-end message, e.g. errorType 2 selects Chase_route_end in
                        // checkedBusInfoNotFound.
                        checkedBusInfoNotFound(ERROR_TYPE_ROUTE_END);
                        afterCheckedBusInfo(false);
                    }
                }
        );
    }

    void showSearchProgressDialog() {
        // Replaces the field on every call, so only the most recent dialog can be dismissed later.
        searchProgressDialog = ProgressDialog.show(this, null, getString(R.string.Key_ProgressHUD_Msg_Search));
    }

    /**
     * When isFinish is true the screen closes. Submit is re-enabled in both cases, which lets the
     * user retry after an error.
     */
    void afterCheckedBusInfo(boolean isFinish) {
        if (isFinish) {
            finish();
        }
        submit.setEnabled(true);
    }

    void checkedBusInfoNotFound(int errorType) {
        // Dismisses only a dialog that is still showing, so calling this after the success path's
        // own dismissal does no harm.
        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.Chase_not_found_title)
                .setMessage(errorType == ERROR_TYPE_NOT_FOUND ? R.string.Chase_not_found_bus : R.string.Chase_route_end)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

}
