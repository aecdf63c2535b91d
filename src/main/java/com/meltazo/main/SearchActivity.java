/*
 * Search input screen. Submitting a keyword from the editor or from a history row saves it to the
 * member's search history and closes the screen with RESULT_OK and the keyword in a bundle.
 * History comes from MemberInfoManager, and a footer row clears it. The panel is hidden when the
 * history is empty.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;

import java.util.List;

/**
 * 搜索页：输入关键字或点历史记录，返回 RESULT_OK 和 "keyword"
 */
public class SearchActivity extends BaseActivity {

    private EditText mEtKeyword;
    private View mHistoryPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mEtKeyword = (EditText) findViewById(R.id.filter_edit);
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends both down and up events, and only the down event
                // searches, so one press does not search twice. An IME action comes with a null
                // event and searches directly.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                search(v.getText().toString().trim());
                // Returning true consumes the action, including the ignored key-up.
                return true;
            }
        });

        mHistoryPanel = findViewById(R.id.ll_search_history_panel);
        // With no history, the panel is hidden and the method returns early, so the list, footer
        // and adapter are never set up.
        List<String> history = MemberInfoManager.getInstance().getUserSearchHistory();
        if (history == null || history.isEmpty()) {
            mHistoryPanel.setVisibility(View.GONE);
            return;
        }
        final ListView lvHistory = (ListView) findViewById(R.id.sortlist);
        // Inflated with the list as parent so its layout parameters resolve, but not attached.
        // addFooterView attaches it.
        View footer = getLayoutInflater().inflate(R.layout.item_search_list_footer, lvHistory, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 清除历史记录
                // Clears the stored history and hides the panel. The rows already shown are not
                // removed from the adapter.
                MemberInfoManager.getInstance().clearUserSearchHistory();
                mHistoryPanel.setVisibility(View.GONE);
            }
        });
        // Added before setAdapter, which older Android versions require. The false flag makes the
        // footer non-selectable, so item clicks come only from history rows, and the footer reacts
        // through its own click listener.
        lvHistory.addFooterView(footer, null, false);
        lvHistory.setAdapter(new ArrayAdapter<>(this, R.layout.item_search_list, R.id.title, history));
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's footer-aware adapter, so the position
                // maps straight to a history string.
                search((String) lvHistory.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void search(String keyword) {
        // The keyword is saved before the screen finishes, so it appears in the history the next
        // time this screen opens.
        MemberInfoManager.getInstance().saveUserSearchHistory(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        // BaseActivity's finish overload takes the result code and the bundle carrying "keyword".
        finish(RESULT_OK, bundle);
    }
}
