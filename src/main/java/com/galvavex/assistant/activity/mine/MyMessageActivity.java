/*
 * Shows a paged message list that can be pulled in both directions. Pulling down resets to page 1,
 * and pulling up computes the next page from the number of held messages. Both call loadMessages,
 * which requests the page and, on success, replaces the held list from that page's start position
 * with the response. It then toggles between the list and the empty view and hands the list to the
 * adapter. onCreate stores the activity in a static field and makes the first load.
 */
package com.galvavex.assistant.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.mine.adapter.MessageAdapter;
import com.galvavex.assistant.data.MyMessage;
import com.galvavex.assistant.data.response.MyMessageResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MyMessageParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>{
    /**
     * The page number and the position where a response is inserted are both computed with this
     * page size.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Set to the running activity in onCreate and returned by getInstance.
     */
    private  static MyMessageActivity instance =null;
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView listView;

    @ViewInject(R.id.ll_message_empty)
    private LinearLayout emptyView;

    @Event(R.id.btn_left)
    private void onClick_btnLeft(View v) {
        this.finish();
    }

    private MessageAdapter adapter;

    private  List<MyMessage> messages = new ArrayList<>();

    /**
     * A 1-based page number sent with each request and read again in onSuccess to find the insert
     * position.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);

        // Stores this activity in the static field before the first load starts.
        instance = this;
        //左按钮显示隐藏
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText("消息中心");

        listView.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up gestures, which call onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);

        // The first load uses page 1, the field's initial value.
        loadMessages();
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
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        page = 1;
        loadMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Worked numbers: 0 messages gives page 1, 20 gives 2, and 25 gives (25 + 20) / 20 = 2, so
        // a partly filled last page is requested again.
        page = (messages.size()+PAGE_SIZE)/PAGE_SIZE;
        loadMessages();
    }

    private void loadMessages() {
        HttpRequests.getInstance()
                .getRequest("https://api.assistant-app.example/systems/messageList")
                .addParams("page",page+"")
                .build()
                .execute(new MyMessageParser() {
                    @Override
                    public void onSuccess(MyMessageResponse data) {
                        // The refresh indicator stops before the response is processed.
                        listView.onRefreshComplete();

                            // The response page replaces the held messages from this page's
                            // position onwards, so earlier pages are kept.
                            List<MyMessage> pageMessages = data.getMyMessage();
                            // With page 1, start is 0 and the whole list is cleared, so pulling
                            // down replaces everything. With 25 messages and page 2, start is 20
                            // and entries 20 to 24 are replaced.
                            int start = (page - 1) * PAGE_SIZE;
                            if(start < messages.size()){
                                messages.subList(start, messages.size()).clear();
                            }
                            // A null page list adds nothing, leaving the held list cut at the
                            // start position.
                            if(pageMessages != null){
                                messages.addAll(pageMessages);
                            }
                        // An empty held list switches to the empty view.
                        if(messages == null||messages.size()==0){
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            // The adapter gets the held list after every successful load,
                            // including when it is empty.
                            adapter.setMessages(messages);
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the refresh indicator stops; held messages and the page
                        // number stay as they were.
                        listView.onRefreshComplete();
                    }
                });

    }

    /**
     * Reloads from page 1, doing the same as a pull-down refresh.
     */
    public  void registerUpdateReceiver(){
        page = 1;
        loadMessages();
    }

    /**
     * Returns the activity stored by onCreate; the null test is repeated inside a lock on the
     * class.
     */
    public static MyMessageActivity getInstance() {
        if (instance == null) {
            synchronized(MyMessageActivity.class){
                if (instance == null) {
                    instance = new MyMessageActivity();
                }
            }
        }
        return instance;
    }
}
