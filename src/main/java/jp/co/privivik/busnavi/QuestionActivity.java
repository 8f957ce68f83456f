/*
 * Shows a help page in an embedded WebView, with a back button and two feedback buttons that each
 * open a list dialog. The app-feedback dialog leads to FeedbackActivity. The service dialog offers
 * a web contact form or a phone call, and the call item opens a third dialog to pick one of two
 * numbers. Each dialog keeps its own field so its item-click listener can dismiss it, and
 * AppImpl.trackEvent records button taps and the chosen items.
 */
package jp.co.privivik.busnavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.privivik.busnavi.util.ExAppUseUtil;

public class QuestionActivity extends AppCompatActivity {

  /**
   * The help page loaded into the WebView each time the activity is created.
   */
  private static final String URL = "https://help.example/faq_android.html";

  AppImpl app;

  WebView webView;
  ImageButton backButton;
  Button opinionsApplication;
  Button opinionsService;

  /**
   * Each show method replaces its field with a fresh dialog; the listener reads the field only
   * when an item is tapped, and by then the field has been assigned.
   */
  private AlertDialog mailContactDialog;
  private AlertDialog otherContactDialog;
  private AlertDialog telContactDialog;

  public static Intent newIntent(Context context){
    Intent intent = new Intent(context, QuestionActivity.class);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    app = AppImpl.getInstance();

    setContentView(R.layout.activity_question);

    backButton = (ImageButton)findViewById(R.id.backButton);
    opinionsApplication = (Button)findViewById(R.id.opinionsApplication);
    opinionsService = (Button)findViewById(R.id.opinionsService);
    webView = (WebView)findViewById(R.id.webView);

    // With a WebViewClient set, links clicked in the page load inside this WebView instead of
    // being handed to another app.
    webView.setWebViewClient(new WebViewClient(){});
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webView.loadUrl(URL);

    // A white status bar with the light-status-bar flag, so the bar's icons are drawn dark and
    // stay visible.
    getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    backButton.setOnClickListener(v -> finish());
    opinionsApplication.setOnClickListener(v -> showMailContactDialog());
    opinionsService.setOnClickListener(v -> showOtherContactDialog());
  }

  void showMailContactDialog() {
    CharSequence[] items = {
      getResources().getString(R.string.Key_Alert_Btn_Info_Mail),
      getResources().getString(R.string.Key_Alert_Btn_Cancel)
    };

    ListView listView = new ListView(this);
    // The items are shown through a ListView in the dialog's custom view, so positions in the
    // click listener follow the order of the items array.
    ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_list_feedback_dialog, items);
    listView.setAdapter(arrayAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mailContactDialog.dismiss();
        // Position 0 opens FeedbackActivity and logs the choice; position 1 is the cancel item, so
        // only the dismiss above runs.
        switch(position) {
          case 0:
            Intent intent = FeedbackActivity.newIntent(QuestionActivity.this);
            startActivity(intent);
            app.trackEvent("お問い合わせ", "log_お問い合わせ_ダイアログ（メールの作成", /*labelValue*/ "");
            break;
          case 1:
            break;
          default:
        }
      }
    });

    mailContactDialog = new AlertDialog.Builder(this)
      .setTitle(R.string.Key_Alert_Title_Info_Mail)
      .setMessage(R.string.Key_Alert_Message_Info_Mail)
      .setView(listView)
      .create();
    mailContactDialog.show();

    // Logged when the dialog opens, separately from the event for the item picked inside it.
    app.trackEvent("お問い合わせ", "log_お問い合わせ_アプリへのご意見ボタン", /*labelValue*/ "");
  }

  void showOtherContactDialog() {
    List<CharSequence> items = new ArrayList<>();
    items.add(getResources().getString(R.string.Key_ActionSheet_Btn_Info_Call));
    items.add(getResources().getString(R.string.Key_ActionSheet_Btn_Info_Mail));
    items.add(getResources().getString(R.string.Key_Alert_Btn_Cancel));

    ListView listView = new ListView(this);
    ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_list_feedback_dialog, items);
    listView.setAdapter(arrayAdapter);
    // Top padding of item_margin spaces the first list item below the dialog message.
    listView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.item_margin), 0, 0);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        otherContactDialog.dismiss();

        // Position 0 opens the number-picker dialog; position 1 opens the contact form through
        // ExAppUseUtil.openUrlIntent; position 2, the cancel item, reaches default and does
        // nothing beyond the dismiss.
        switch(position) {
          case 0:
            showTelContactDialog();
            app.trackEvent("お問い合わせ", "log_お問い合わせ_ダイアログ（お客様センターに電話", /*labelValue*/ "");
            break;
          case 1:
            String url = "https://contact.example/enquete/input.php?eid=32";
            ExAppUseUtil.openUrlIntent(QuestionActivity.this, url);
            app.trackEvent("お問い合わせ", "log_お問い合わせ_ダイアログ（お問い合わせフォーム", /*labelValue*/ "");
            break;
          default:
            break;
        }
      }
    });

    otherContactDialog = new AlertDialog.Builder(this)
      .setMessage(R.string.Key_Alert_Message_OpinionsService)
      .setView(listView)
      .create();
    otherContactDialog.show();

    app.trackEvent("お問い合わせ", "log_お問い合わせ_運行へのご意見ボタン", /*labelValue*/ "");
  }

  /**
   * Second-level dialog, reached only from the call item of the service dialog; each list item
   * places a call to its own number.
   */
  void showTelContactDialog() {
    CharSequence[] items = {
      getResources().getString(R.string.Key_Alert_Btn_Info_Call_1),
      getResources().getString(R.string.Key_Alert_Btn_Info_Call_2)
    };

    ListView listView = new ListView(this);
    ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_list_feedback_dialog, items);
    listView.setAdapter(arrayAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        telContactDialog.dismiss();

        switch(position) {
          case 0:
            // The number passed here must match the label at the same position in the items array.
            ExAppUseUtil.callPhoneIntent(QuestionActivity.this, "000-000-0001");
            break;
          case 1:
            ExAppUseUtil.callPhoneIntent(QuestionActivity.this, "000-000-0002");
            break;
          default:
            break;
        }
      }
    });

    // Unlike the other two dialogs, this one also has a negative button; its null listener means a
    // tap just dismisses the dialog.
    telContactDialog = new AlertDialog.Builder(this)
      .setTitle(R.string.Key_Alert_Title_Info_Call)
      .setMessage(R.string.Key_Alert_Message_Info_Call)
      .setView(listView)
      .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
      .create();
    telContactDialog.show();
  }

}
