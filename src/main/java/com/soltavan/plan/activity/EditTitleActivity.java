/*
 * Stacked screen that prefills the field from the incoming EXTRA_NAME and hands back a trimmed
 * name under the same key.
 */
package com.soltavan.plan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soltavan.plan.R;

/**
 * Edits a plan's name: OK returns RESULT_OK with the new name in EXTRA_NAME; Cancel, back or an
 * empty name return nothing.
 */
public class EditTitleActivity extends BaseStackActivity {
    private EditText nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_title);
        setTitleText(R.string.edit_name);
        nameText = findViewById(R.id.edittext_name);
        nameText.setText(getIntent().getStringExtra("EXTRA_NAME"));
    }

    @Override
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Trimming makes a name of only spaces count as empty; then no result is set and
                // the caller gets the default RESULT_CANCELED.
                String name = nameText.getText().toString().trim();
                if (name.length() > 0) {
                    Intent result = new Intent();
                    result.putExtra("EXTRA_NAME", name);
                    setResult(RESULT_OK, result);
                }
                finish();
                break;
            case R.id.btn_back:
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onStackEmpty() {
    }
}
