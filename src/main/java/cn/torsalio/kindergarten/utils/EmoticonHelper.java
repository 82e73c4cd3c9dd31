/*
 * Turns EmojiParser's name table into four GridView pages and adds them to the caller's list; each
 * page holds a run of faces followed by a delete key. Each page's click listener keeps its own
 * list of text codes, so a cell's position maps straight to its code. A tap writes that code into
 * the EditText and records it as the last code, which getEmoticonText returns.
 */
package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the chat's emoji pages from EmojiParser's table: a grid of faces per page and a delete
 * key last. A tap puts the face's text code into the input at the cursor.
 */
public class EmoticonHelper {
    private static final int PAGES = 4;
    private static final int COLUMNS = 5;
    private static final String DELETE = "⌫";

    private List<GridView> faceViews;
    private int faceCount;
    private int pageIndex;
    private String emoticonText;

    /** faceCount comes back as the number of faces on a page, pageIndex as the first page. */
    public void setup(Activity activity, final EditText editText, List<GridView> faceViews, int faceCount,
                      int pageIndex, String emoticonText) {
        this.faceViews = faceViews != null ? faceViews : new ArrayList<GridView>();
        // Rounds up so that all names fit: 56 names over 4 pages gives 14 per page, so each page
        // has 15 cells, three rows of 5.
        this.faceCount = (EmojiParser.NAMES.length + PAGES - 1) / PAGES;
        this.pageIndex = 0;
        this.emoticonText = emoticonText;
        for (int page = 0; page < PAGES; page++) {
            final List<String> cells = new ArrayList<String>();
            final List<String> codes = new ArrayList<String>();
            // The upper bound is capped at the table length, so a last page with fewer names still
            // stops in range.
            for (int i = page * this.faceCount; i < Math.min((page + 1) * this.faceCount, EmojiParser.NAMES.length); i++) {
                cells.add(EmojiParser.getFace(i));
                codes.add(EmojiParser.getCode(i));
            }
            // The delete key comes after the faces, so its position equals codes.size(), which the
            // click handler tests.
            cells.add(DELETE);
            GridView grid = new GridView(activity);
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cells) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(24);
                    return view;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == codes.size()) {
                        // A down event followed by an up event for DEL acts like pressing
                        // backspace on the keyboard.
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    } else {
                        EmoticonHelper.this.emoticonText = codes.get(position);
                        // getSelectionStart is -1 when the field has no selection, so the value is
                        // clamped to 0 and the code goes in at the start in that case.
                        int cursor = Math.max(editText.getSelectionStart(), 0);
                        // Only the bracketed text code is inserted, not the face itself.
                        editText.getText().insert(cursor, EmoticonHelper.this.emoticonText);
                    }
                }
            });
            this.faceViews.add(grid);
        }
    }

    public List<GridView> getFaceViews() {
        return faceViews;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** The code of the face tapped last. */
    public String getEmoticonText() {
        return emoticonText;
    }
}
