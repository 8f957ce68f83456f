/*
 * Shows the installed app version and lets the user open a chain of list dialogs for feedback and
 * contact. bindView fills in the version label and makes the button open the evaluation dialog.
 * From there, the user goes either to the mail dialog, which opens the feedback screen, or to the
 * other-inquiries dialog. That dialog offers the phone dialog or opens a web form in the browser.
 * Each show method builds its dialog again and stores it in a field, so the item listener made in
 * the same call can dismiss it before it acts.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.privivik.busnavi.FeedbackActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.ExAppUseUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_list_attention_about)
class AttentionAboutView extends LinearLayout {
    @ViewById
    TextView versionView;

    @ViewById
    Button evaluationButton;

    /**
     * Each field holds the dialog most recently built by its show method. The row listener reads
     * the field when a row is tapped, so calling a show method again simply replaces the stored
     * dialog.
     */
    private AlertDialog contactDialog;
    private AlertDialog contactDialog2;
    private AlertDialog mailContactDialog;
    private AlertDialog telContactDialog;

    public AttentionAboutView(Context context) {
        super(context);
    }

    /**
     * Needs versionView and evaluationButton to be bound first, because both are used directly.
     * The label comes from versionName; for example, versionName 2.1 gives "version 2.1".
     */
    public void bindView() {


        PackageManager pm = getContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionView.setText(String.format("version %s", pi.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionView.setText("version x.x");
        }

        // The button is the only entry point into the dialog chain, starting at the evaluation
        // dialog.
        evaluationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog2();
            }
        });
    }

    /**
     * The label order must match the case order in the listener: row 0 dials the first number and
     * row 1 dials the second.
     */
    void showTelContactDialog() {

        String[] labels = new String[2];

        labels[0] = getResources().getString(R.string.Key_Alert_Btn_Info_Call_1);
        labels[1] = getResources().getString(R.string.Key_Alert_Btn_Info_Call_2);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.item_list_feedback_dialog, labels));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Dismissing first closes the dialog before the dialer opens. The field is
                // assigned further down before show, so it is already set when a row can be
                // tapped.
                telContactDialog.dismiss();
                switch (index) {
                    case 0:
                        ExAppUseUtil.callPhoneIntent(getContext(), "000-0000-0001");
                        break;
                    case 1:
                        ExAppUseUtil.callPhoneIntent(getContext(), "000-0000-0002");
                        break;
                }

            }
        });

        // The list sits under the title and message. Cancel has a null listener, so it only closes
        // the dialog.
        telContactDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.Key_Alert_Title_Info_Call)
                .setMessage(R.string.Key_Alert_Message_Info_Call)
                .setView(listView)
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();

        telContactDialog.show();
    }


    /**
     * Builds a one-row list whose only row opens the in-app feedback screen; no other index is
     * handled.
     */
    void showMailContactDialog() {

        String[] labels = new String[1];

        labels[0] = getResources().getString(R.string.Key_Alert_Btn_Info_Mail);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.item_list_feedback_dialog, labels));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                mailContactDialog.dismiss();
                switch (index) {
                    case 0: // mail
                        getContext().startActivity(FeedbackActivity.newIntent(getContext()));
                        break;
                }

            }
        });

        mailContactDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.Key_Alert_Title_Info_Mail)
                .setMessage(R.string.Key_Alert_Message_Info_Mail)
                .setView(listView)
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();

        mailContactDialog.show();
    }


    /**
     * その他のお問い合わせ（電話・Webフォーム）
     */
    void showContactDialog() {

        List<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.Key_ActionSheet_Btn_Info_Call));
        items.add(getResources().getString(R.string.Key_ActionSheet_Btn_Info_Mail));

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.item_list_feedback_dialog, items));
        // Adds top padding because this dialog has no title or message above the list.
        listView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.item_margin), 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                contactDialog.dismiss();
                switch (index) {
                    case 0: // call
                        showTelContactDialog();
                        break;
                    case 1: // mail
                        // Row 1 opens a web inquiry form in the browser instead of the in-app
                        // feedback screen.
                        String url = "http://www.operator.example/enquete/mailbox/input.php?eid=69&phn=pc";
                        ExAppUseUtil.openUrlIntent(getContext(), url);

                        break;
                }

            }
        });

        contactDialog = new AlertDialog.Builder(getContext())
                .setView(listView)
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();

        contactDialog.show();
    }

    /**
     * 評価・改善要望
     */
    void showContactDialog2() {

        // Row 0 leads to the mail dialog and row 1 to the other-inquiries dialog, so this order
        // must stay in line with the switch below.
        String[] labels = new String[2];
        labels[0] = getResources().getString(R.string.Key_ActionSheet_Btn_Info_App);
        labels[1] = getResources().getString(R.string.Key_ActionSheet_Btn_Info_Other);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.item_list_feedback_dialog, labels));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The current dialog is dismissed before the next one opens, so the two are never
                // shown stacked.
                contactDialog2.dismiss();
                switch (index) {
                    case 0: // アプリについて

                        showMailContactDialog();
                        break;

                    case 1: // その他
                        showContactDialog();
                        break;
                }

            }
        });

        contactDialog2 = new AlertDialog.Builder(getContext())
                .setTitle(R.string.Key_ActionSheet_Title_Name)
                .setView(listView)
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create();

        contactDialog2.show();
    }
}
