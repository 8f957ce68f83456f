/*
 * Edits a single name. The caller passes the current name and a hint as extras, the field is
 * prefilled, and pressing submit or the keyboard's done action returns the typed text under the
 * extra "name" with RESULT_OK before closing.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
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

//
// FavoriteEditActivity
//
public class FavoriteEditActivity extends AppCompatActivity {

    //
    // Intent生成
    //
    public static Intent newIntent(Context context, String name, String hint) {
        // The keys "name" and "hint" must match the ones read in onCreate, and either value may be
        // null.
        Intent intent = new Intent(context, FavoriteEditActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("hint", hint);
        return intent;
    }

    // Toolbar
    Toolbar toolbar;

    // editName
    EditText editName;

    // submit
    Button submit;

    // name
    String name;

    // hint
    String hint;

    //
    // Lifecycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data
        Intent intent = getIntent();
        // Missing extras leave name and hint null, which gives an empty field with no hint.
        if (intent != null) {
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
            }
            if (intent.hasExtra("hint")) {
                hint = intent.getStringExtra("hint");
            }
        }

        // Layout
        setContentView(R.layout.activity_favorite_edit);
        toolbar = findViewById(R.id.toolbar);
        editName = findViewById(R.id.editName);
        submit = findViewById(R.id.submit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editName.setText(name);
        // Puts the cursor after the prefilled text. The null check is needed because name.length()
        // would throw when no name was passed.
        if (name != null) {
            editName.setSelection(name.length());
        }
        editName.setHint(hint);
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE saves. Returning true consumes every other action, so the
                // editor's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save();
                }
                return true;
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubmit();
            }
        });
    }

    public void onClickSubmit() {
        save();
    }

    // 入力した名前を結果として返して閉じる
    private void save() {
        // The typed text is returned even when it is empty, always with RESULT_OK. Leaving by back
        // or up never reaches setResult, so the caller gets Android's default RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("name", editName.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
