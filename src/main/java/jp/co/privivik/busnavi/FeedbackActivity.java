/*
 * Shows a feedback form as a ListView of row objects and sends the report by mail. Each row object
 * builds a new view on every bind, and the rows write the chosen topic back into this activity.
 * onCreate starts an asynchronous report post; only a valid response stores a report id, appends a
 * row for it and enables the mail action. An image is attached in steps: a row tap asks for
 * storage permission and picks the image, a result with request code 33 is stored, and loadImage
 * then decodes it, shows it in the photo row and registers it in the MediaStore to get the URI and
 * MIME type for the mail.
 */
package jp.co.privivik.busnavi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.util.Const;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LifecycleUtil;
import jp.co.privivik.busnavi.webapi.FeedbackApiService;
import jp.co.privivik.busnavi.webapi.ReportResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form state that the list rows and the mail text both read, so rows can be rebuilt at
 * any time from these fields.
 */
public class FeedbackActivity extends AppCompatActivity {

    AppImpl app;
    BusInfoPrefs busInfoPrefs;
    FavoriteOperator favoriteFinder;
    PlaceOperator placeOperator;
    QueryOperator queryOperator;
    DebugPrefs debugPrefs;

    private FeedbackAdapter feedbackAdapter;
    private List<Feedback> feedbacks;
    private FeedbackPhotoAttached feedbackPhotoAttached;

    /**
     * Text for the mail body after the info line; it stays empty if setInputTextdata is never
     * called.
     */
    private String inputTextdata = "";
    /**
     * Empty until callbackReportId runs; it goes into the "Report:" line of the mail body.
     */
    private String mReportId = "";
    /**
     * Stays null until loadImage gets a MediaStore URI, and is passed with mimeType to the mail
     * intent.
     */
    private Uri pictureUri = null;
    private String mimeType ="";

    /**
     * Result intent from onActivityResult, kept so loadImage can still read its URI after a
     * permission request.
     */
    private Intent data;

    private static final String BODY_FORMAT_PRE = "[";
    private static final String BODY_FORMAT_POST = "]";
    private static final String BODY_FORMAT_TIE = ",\n";
    /**
     * Gate for onActionMail: set by callbackReportId and cleared again just before the mail is
     * sent.
     */
    private boolean isReportIdGet = false;

    //#Activity固有
    Toolbar toolbar;
    ListView list;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, FeedbackActivity.class);
        return intent;
    }

    /**
     * The device and version fields are read once in onCreate and shared by the info rows and
     * mailTextCreator.
     */
    private String deviceName; //機種をみる際に
    private String appName;
    private String androidVersion;
    private String appVersion;
    private String masterVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getApplicationContext();

        app = AppImpl.getInstance();
        busInfoPrefs = BusInfoPrefs.getInstance(context);
        favoriteFinder = FavoriteOperator.getInstance();
        placeOperator = PlaceOperator.getInstance();
        queryOperator = QueryOperator.getInstance();
        debugPrefs = DebugPrefs.getInstance(context);

        setContentView(R.layout.activity_feedback);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        list = (ListView) findViewById(android.R.id.list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Retrofit delivers the callback later on the main thread, so feedbacks and
        // feedbackAdapter already exist when callbackReportId adds to them.
        asyncPostReport();

        //初期状態と機種情報取得
        topixState = 0;
        deviceName = Build.MODEL; //機種
        appName = getString(R.string.launcher_app_name);
        androidVersion = Build.VERSION.RELEASE;
        PackageManager packagemanager= this.getPackageManager();

        try
        {
            // If the package cannot be found, the version shows as "no version" in both the row
            // and the mail.
            final PackageInfo packageinfo= packagemanager.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            appVersion= packageinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            appVersion = "no version";
        }

        masterVersion = busInfoPrefs.getUpdatedAt();

        // Kept in a field so loadImage can set the bitmap on this same row object later.
        feedbackPhotoAttached = new FeedbackPhotoAttached(R.string.Feedback_Picture_Info,null);

        // The rows appear in this order; the report id row is appended after the last one once the
        // server answers.
        feedbacks = Lists.newArrayList(
                //ヘッダー
                new FeedbackHeader(R.string.Feedback_Topic_Info),
                new FeedbackSpinnerDisplay(R.string.Feedback_Topic_Info),
                new FeedbackEditTextDisplay(), // テキスト

                new FeedbackHeader(R.string.Feedback_Add_Info),  // *ー追加の添付

                feedbackPhotoAttached,

                //ヘッダー
                new FeedbackHeader(R.string.Feedback_Device_Info),
                //ブロック
                new FeedbackItemDisplay(R.string.Feedback_Device_Name, deviceName),
                new FeedbackItemDisplay(R.string.Feedback_Android_Ver, androidVersion),
                //ヘッダー
                new FeedbackHeader(R.string.Feedback_App_Info),
                //ブロック
                new FeedbackItemDisplay(R.string.Feedback_App_Name, appName),
                new FeedbackItemDisplay(R.string.Feedback_App_Version, appVersion),
                new FeedbackItemDisplay(R.string.Feedback_Master, masterVersion));

        // The adapter wraps this same list, so rows added to feedbacks show up after
        // notifyDataSetChanged.
        feedbackAdapter = new FeedbackAdapter(this, feedbacks);
        list.setAdapter(feedbackAdapter);

    }

    //ストレージ権限が必要なのは6.0以上10未満のみ
    public void requestStoragePermission(int requestCode) {
        // Below API 23 and from API 29 up, no runtime permission is asked for and the action runs
        // at once. From 23 to 28, the system request always uses code 1. A grant therefore reaches
        // afterRequestStoragePermission with 1, which is REQUEST_CODE_PICK_IMAGE, whatever code
        // was passed in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= 29) { // <6.0  >=10
            afterRequestStoragePermission(requestCode);
        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                afterRequestStoragePermission(requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array counts as a denial and only shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                afterRequestStoragePermission(requestCode);
            } else {
                Toast.makeText(this, R.string.Key_Alert_Message_Storage_Permission_Request,Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.i("onActivityResult: %s %s", requestCode, resultCode);
        // Other request codes and cancelled results are ignored, so data and the image stay as
        // they were.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            this.data = data;
            requestStoragePermission(REQUEST_CODE_LOAD_IMAGE);
        }
    }

    /**
     * The same value as the permission request code used in requestStoragePermission.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_LOAD_IMAGE = 2;

    /**
     * Codes other than the two constants do nothing.
     */
    void afterRequestStoragePermission(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                ExAppUseUtil.getGalleryPathIntent(this);
                break;
            case REQUEST_CODE_LOAD_IMAGE:
                loadImage();
                break;
        }
    }

    /**
     * Needs data from onActivityResult. A stream that cannot be decoded (null bitmap) is turned
     * into an IOException so it shows the same alert as a read failure. The bitmap is put on the
     * row before the MediaStore insert, so if the insert fails the image still shows while
     * pictureUri keeps its earlier value.
     */
    void loadImage() {
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                throw new IOException("image decode failed");
            }
            feedbackPhotoAttached.setImage(bitmap);

            //メディアストアに登録してURIを得る
            String insertedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (insertedUrl == null) {
                throw new IOException("media store insert failed");
            }
            // The MediaStore entry gives a content URI and MIME type that the mail intent can
            // attach.
            pictureUri = Uri.parse(insertedUrl);
            //mimeType取得
            mimeType = getContentResolver().getType(pictureUri);
            LOG.i("getGalleryPath pictureUri: %s", pictureUri );
            LOG.i("mimeType:%s", mimeType );

        } catch (IOException e) {
            e.printStackTrace();
            // 画像の読み込みに失敗したらアラートダイアログ
            new AlertDialog.Builder(this)
                    .setMessage(R.string.Key_Error_Msg_Descriotion_Load_Image_Failed)
                    .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                    .create().show();
        } finally {
            // The stream is closed whether decoding worked or not, and a failure to close is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        //画像を一覧に反映
        feedbackAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The mail item is made visible, but it only sends once the report id has arrived.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_feedback, menu);
        menu.findItem(R.id.action_mail).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case R.id.action_mail:

                 onActionMail();

                 return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Index into Const.TOPICS_TEXT_ARRAY, used for the mail subject.
     */
    public int getTopixState() {
        return topixState;
    }

    public void setTopixState(int topixState) {
        this.topixState = topixState;
    }

    private int topixState;

    public String getInputTextdata() {
        return inputTextdata;
    }

    public void setInputTextdata(String inputTextdata) {
        this.inputTextdata = inputTextdata;
    }

    /**
     * Builds labelled lines for device, endpoint id, Android, app, version, master and report id,
     * each ending in a newline. The log call runs before the info line and the user text are
     * added, so only the device details are logged.
     */
    private String mailTextCreator () {

        StringBuilder builder = new StringBuilder("Device: ");
        builder.append(deviceName).append("\nEndpointId: ").append(app.getNotificationSettings().getEndpointId()).append("\nAndroid: ").append(androidVersion)
                .append("\nApp: ").append(appName).append("\nVersion: ").append(appVersion).append("\nMaster: ").append(masterVersion)
                .append("\nReport: ").append(mReportId).append("\n");

        LOG.i("フィードバック情報: %s",builder.toString());

        String mailText = builder.append(getString(R.string.Feedback_Info_Line))
                .append(inputTextdata).append("\n")
                .toString();

        return mailText;
    }

    /**
     * Works only after a valid report response. For example, with topic 0 the subject is appName +
     * ":" + Const.TOPICS_TEXT_ARRAY[0]. The flag is cleared before the mail intent is started, and
     * the activity then finishes.
     */
    void onActionMail() {
        //正常取得してから送信

        if (isReportIdGet == true ) {

        isReportIdGet = false;
        ExAppUseUtil.mailSendIntent(this, appName + ":" + Const.TOPICS_TEXT_ARRAY[topixState], mailTextCreator(), pictureUri, mimeType);
        finish();
        }else {
            LOG.i("レポートID 未取得");
        }

    }

    /**
     * The report is posted at once when the screen opens. A failure, a null body or an invalid
     * result leaves isReportIdGet false, so the mail action stays disabled.
     */
    void asyncPostReport() {

        FeedbackApiService.postReports(debugPrefs.getApiDebugMode(),favoriteFinder,queryOperator,placeOperator).enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, final Response<ReportResponse> response) {
                final FeedbackActivity activity = FeedbackActivity.this;
                // The response can arrive after the activity is gone, so it is dropped to avoid
                // touching the list.
                if (LifecycleUtil.isInvalid(activity)) {
                    return;
                }
                ReportResponse reportResponse = response.body();
                if (reportResponse != null && reportResponse.getResult() != null && reportResponse.getResult().isVallid() ) {
                    //レポートIDを取得
                    String mReportId = reportResponse.getResult().getId();
                    LOG.i("reportResponse error_code: %s id: %s", reportResponse.getResult().getError_code(), mReportId);
                    callbackReportId(mReportId); //UIからレポートIDを取得したことをセットする
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Each call appends one more report id row, sets the id in the mail text and enables sending.
     */
    void callbackReportId(String mReportId) {
        this.mReportId = mReportId;
        feedbacks.add(new FeedbackItemDisplay(R.string.Report_id, this.mReportId));
        feedbackAdapter.notifyDataSetChanged();
        isReportIdGet=true; // メール送信許可
    }


    /**
     * Each row builds a new view from its own stored values, so a row keeps no view between binds.
     */
    interface Feedback {
        View getView(Context context);
    }

    static class FeedbackSpinnerDisplay implements Feedback { //スピナー
        private int title;

        public FeedbackSpinnerDisplay(int title) {
            this.title = title;
        }

        @Override
        public View getView(Context context) {
            FeedbackSpinnerDisplayView v = new FeedbackSpinnerDisplayView(context);
            v.bindView(title);
            return v;
        }
    }


    static class FeedbackItemDisplay implements Feedback { //共通
        private int title;
        private String data;

        public FeedbackItemDisplay(int title, String data) {
            this.title = title;
            this.data = data;
        }

        @Override
        public View getView(Context context) {
            FeedbackItemDisplayView v = new FeedbackItemDisplayView(context);
            v.bindView(title, data);
            return v;
        }
    }

    static class FeedbackEditTextDisplay implements  Feedback { //テキスト

        public FeedbackEditTextDisplay() {
        }

        @Override
        public View getView(Context context) {
            FeedbackEditTextDisplayView v = new FeedbackEditTextDisplayView(context);
            v.bindView();
            return v;
        }
    }


    static class FeedbackHeader implements Feedback { //ヘッダー
        private int title;

        public FeedbackHeader(int title) {
            this.title = title;
        }

        @Override
        public View getView(Context context) {
            FeedbackHeaderView v = new FeedbackHeaderView(context);
            v.bindView(title);
            return v;
        }
    }

    /**
     * The image is null until loadImage calls setImage, and the view shows it on the next bind.
     */
    static class FeedbackPhotoAttached implements Feedback { //画像
        private int title;
        private Bitmap image;

        public FeedbackPhotoAttached(int title, Bitmap image) {
            this.title = title;
            this.image = image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        @Override
        public View getView(Context context) {
            FeedbackPhotoAttachedView v = new FeedbackPhotoAttachedView(context);
            v.bindView(title, image);
            return v;
        }
    }

    /**
     * Resource id 0 is passed because getView is overridden. convertView is never reused, so each
     * bind creates a new row view from the row object and the activity state.
     */
    static class FeedbackAdapter extends ArrayAdapter<Feedback> {

        public FeedbackAdapter(Context context, List<Feedback> feedbacks) {
            super(context, 0, feedbacks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Feedback feedback = getItem(position);
            return feedback.getView(getContext());
        }
    }
}
