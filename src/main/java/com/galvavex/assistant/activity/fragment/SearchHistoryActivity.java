/*
 * Searches cases by free text and keeps a history of the searched words. The history is stored in
 * preferences as a JSON array, oldest first, and is loaded into the adapter at start. From then on
 * the adapter's list is the working copy. A data set observer writes it back and updates the clear
 * button whenever it changes. A search moves its word to the newest place, which triggers that
 * save, and then opens the case list with the word.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.fragment.search.SearchHistoryAdapter;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.galvavex.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 按姓名等文字搜索病历；搜索过的文字保存在偏好里，最新的排在最前。
 */
@ContentView(R.layout.ac_search_history)
public class SearchHistoryActivity extends BaseActivity {

    /**
     * Preference key for the JSON array of words.
     */
    private static final String KEY_HISTORY = "search_history";

    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.tv_clear)
    private TextView tvClear;

    private SearchHistoryAdapter adapter;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btn_search, type = View.OnClickListener.class)
    private void onClick_btnSearch(View v) {
        search(etSearch.getText().toString());
    }

    @Event(value = R.id.tv_clear, type = View.OnClickListener.class)
    private void onClick_clear(View v) {
        // Setting an empty list clears both the screen and the storage, because the observer saves
        // it.
        adapter.setHistory(new ArrayList<String>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnLeft.setVisibility(View.VISIBLE);
        adapter = new SearchHistoryAdapter(this);
        listView.setAdapter(adapter);
        adapter.setHistory(loadHistory());
        // This is called by hand once because the observer below is not registered yet.
        // Registering the observer after the first setHistory also keeps the loaded list from
        // being written straight back.
        updateClearButton();
        // The adapter removes rows itself; every change of its list is written back.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                saveHistory();
                updateClearButton();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a history row also fills the search box, so the box shows the word
                // being searched.
                String keyword = adapter.getItemAt(position);
                etSearch.setText(keyword);
                search(keyword);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action starts a search whatever its action id, and the action is
                // reported as handled.
                search(etSearch.getText().toString());
                return true;
            }
        });
    }

    private void search(String text) {
        // Whitespace is trimmed first, so a box holding only spaces counts as empty and stored
        // words carry no outer blanks.
        String keyword = text.trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(this, "请输入搜索内容");
            return;
        }
        List<String> history = oldestFirst();
        // remove drops an earlier copy of the word so each word is kept once, and add puts it
        // last, which is the newest place. For example, stored [a, b, c] and a search for a gives
        // [b, c, a].
        history.remove(keyword);
        history.add(keyword);
        // setHistory notifies the observer, which saves the list before the case list opens.
        adapter.setHistory(history);

        Intent intent = new Intent(this, CaseListActivity.class);
        intent.putExtra("keyword", keyword);
        // The same word goes under both keys.
        intent.putExtra("table_name", keyword);
        intent.putExtra("is_case_list", true);
        startActivity(intent);
    }

    private void updateClearButton() {
        tvClear.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The adapter shows the newest first; the stored order is oldest first. */
    private List<String> oldestFirst() {
        List<String> list = new ArrayList<>();
        // For example, an adapter showing [c, b, a] yields [a, b, c].
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            list.add(adapter.getItemAt(i));
        }
        return list;
    }

    private List<String> loadHistory() {
        List<String> list = new ArrayList<>();
        // When nothing is stored the default is returned, the check below skips parsing and the
        // list stays empty.
        String stored = (String) PreferenceUtils.get(GalvaVexApp.getInstance().getPreferences(), KEY_HISTORY, "");
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void saveHistory() {
        JSONArray array = new JSONArray();
        for (String keyword : oldestFirst()) {
            array.put(keyword);
        }
        // The whole array is rewritten on each change and replaces the stored string.
        PreferenceUtils.put(GalvaVexApp.getInstance().getPreferences(), KEY_HISTORY, array.toString());
    }
}
