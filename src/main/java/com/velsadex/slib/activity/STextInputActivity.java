package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A full-screen editor for a piece of text. Done returns result 1 with the text in
 * EXTRA_TEXT_INPUT_RESULT; leaving any other way returns 2.
 */
public class STextInputActivity extends SActivityBase {
    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MODE = "EXTRA_MODE";

    private EditText mEditText;

    /**
     * mode is the editor's input type; 0 keeps the default multi-line text.
     */
    public static void startActivityForResult(SActivityBase host, String title, String initText,
                                              String hint, int mode, SResultCallback cb) {
        Intent intent = new Intent(host, STextInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, initText);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_MODE, mode);
        host.startActivityForResult(intent, cb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.slib_tia_lay_password_protect;
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        setContentView(R.layout.slib_text_input, R.id.slib_tia_main_view);
        setResult(2);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.slib_tia_tv_title)).setText(intent.getStringExtra(EXTRA_TITLE));
        mEditText = findViewById(R.id.slib_tia_et_text);
        int mode = intent.getIntExtra(EXTRA_MODE, 0);
        if (mode != 0)
            mEditText.setInputType(mode);
        mEditText.setHint(intent.getStringExtra(EXTRA_HINT));
        // The text is set only on the first creation; afterwards the editor restores its own.
        if (savedInstanceState == null) {
            String text = intent.getStringExtra(EXTRA_TEXT);
            if (text != null) {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        }

        setupBackButton(R.id.slib_tia_iv_back);

        findViewById(R.id.slib_tia_tv_done).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_TEXT_INPUT_RESULT, mEditText.getText().toString());
            setResult(1, data);
            finish();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }
}
