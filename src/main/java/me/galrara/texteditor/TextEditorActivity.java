/*
 * Edits one string and hands it back: the title and starting text come from intent extras, another
 * extra chooses a single-line or a full-screen multi-line editor, and the Done action returns the
 * text under Intents.EXTRA_RESULT with RESULT_OK before finishing.
 */
package me.galrara.texteditor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.galrara.appcompat.BaseActivity;
import me.galrara.appcompat.Intents;

public class TextEditorActivity extends BaseActivity {
    /**
     * Menu id for Done, matched in onOptionsItemSelected.
     */
    private static final int MENU_ITEM_ACTION_DONE = 1;

    public static final String EXTRA_TITLE = Intents.EXTRA("TITLE");
    public static final String EXTRA_INITIAL = Intents.EXTRA("INITIAL");
    public static final String EXTRA_ALLOW_MULTI_LINE = Intents.EXTRA("EXTRA_ALLOW_MULTI_LINE");

    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
        setContentView(R.layout.activity_text_edit);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));

        mEditText = findViewById(R.id.editText);

        Resources res = getResources();

        // Without the extra, the editor is single-line.
        boolean allowMultiLine = intent.getBooleanExtra(EXTRA_ALLOW_MULTI_LINE, false);
        if (allowMultiLine) {
            View container = findViewById(R.id.contentContainer);
            // Multi-line mode whitens the container, lets the editor fill it and sets an input
            // type with the multi-line flag.
            container.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP | Gravity.START;
            mEditText.setSingleLine(false);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mEditText.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Single-line mode wraps the editor's height and spaces it with the margin dimension
            // above and below.
            params.topMargin = params.bottomMargin = res.getDimensionPixelOffset(R.dimen.margin);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            mEditText.setSingleLine();
            mEditText.setLayoutParams(params);
        }

        mEditText.setText(intent.getStringExtra(EXTRA_INITIAL));
        // Puts the caret after the starting text; with no initial extra the text is empty and the
        // caret sits at 0.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept in the action bar at all times, with its label where space allows.
        menu.add(Menu.NONE, MENU_ITEM_ACTION_DONE, Menu.NONE, R.string.done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_ITEM_ACTION_DONE) {
            Intent result = new Intent();
            // The current text is returned even when unchanged.
            result.putExtra(Intents.EXTRA_RESULT, mEditText.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Other ids are left to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
