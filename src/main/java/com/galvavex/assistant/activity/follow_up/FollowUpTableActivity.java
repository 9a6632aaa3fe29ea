/*
 * Shows survey tables from the server in a pull-to-refresh list with a fixed footer, and opens a
 * tapped table's page in WebViewActivity. registerUpdateReceiver fetches the tables, and both
 * onCreate and pull-to-refresh call it. Only a non-empty response replaces departTables and the
 * adapter's data. The item listener indexes departTables and builds the page address from the
 * table's url plus the app-wide dbname and token.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.adapter.DepartTableAdapter;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.response.DepartTableResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.DepartTableParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_followup_table)
public class FollowUpTableActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.line)
    private View dividerLine;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private List<DepartTable> departTables;
    private DepartTableAdapter tableAdapter;

    /**
     * Read once from the intent, defaulting to false when absent. It is passed to the adapter
     * along with every non-empty result.
     */
    private boolean isPlanSelected;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        isPlanSelected = getIntent().getBooleanExtra("is_followup_plan_selected", false);
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.followup_table_m));

        tableAdapter = new DepartTableAdapter(this);
        listView.setAdapter(tableAdapter);
        listView.setOnRefreshListener(this);
        View fooder = LayoutInflater.from(this).inflate(R.layout.layout_followup_table_floor, null);
        listView.getRefreshableView().addFooterView(fooder);
        // Setting a click listener, even null, makes the footer clickable. Its taps then stay with
        // the footer instead of reaching the item listener, which would index past the end of
        // departTables.
        fooder.setOnClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted: with one header, position 1 maps to departTables[0].
                int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                DepartTable departTable = departTables.get(pos);
                String url = departTable.getUrl();
                String dbname = GalvaVexApp.getInstance().getDbName();
                String token = GalvaVexApp.getInstance().getToken();
                // The parts are joined with "&", so url is expected to already carry a query. For
                // example, ".../s?id=7" becomes ".../s?id=7&dbname=D&token=T". The appended values
                // are inserted as they are, without encoding.
                String guideUrl = url + "&dbname=" + dbname +"&token=" + token;
                Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                intent.putExtra("url_webview", guideUrl);
                intent.putExtra("title_id", "调查表");
                startActivity(intent);
            }
        });

        // The first load runs at create time. Unlike the reply screen, onResume does not fetch
        // again.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        registerUpdateReceiver();
    }



    private void registerUpdateReceiver() {
        HttpRequests.getInstance().postRequest("https://api.service.example/survey/lists").build().execute(new DepartTableParser() {

            @Override
            public void onFailure() {
                listView.onRefreshComplete();
                // On failure the divider is hidden, but the existing rows and adapter data remain.
                dividerLine.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(DepartTableResponse response) {
                listView.onRefreshComplete();
                List<DepartTable> tables = response.getDepartTableList();
                // A null or empty response hides the divider and leaves departTables and the
                // adapter unchanged. So departTables stays null until the first non-empty response
                // arrives.
                if (tables == null || tables.size() == 0) {
                    dividerLine.setVisibility(View.GONE);
                } else {
                    departTables = tables;
                    dividerLine.setVisibility(View.VISIBLE);
                    tableAdapter.setData(departTables, isPlanSelected);
                }
            }
        });
    }
}
