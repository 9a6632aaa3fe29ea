/*
 * Lists the user's quick replies in a pull-to-refresh list and lets them create one, open one for
 * editing, or delete one by long press. registerUpdateReceiver posts the list request, and both
 * onResume and a pull gesture call it, so returning from AddQuickReplyActivity reloads the list.
 * Its success callback replaces quickReplies and hands the same list to the adapter. The click,
 * long-click and delete paths all index into that shared list. A delete posts the reply's id and,
 * on success, fetches the whole list again.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.follow_up.adapter.QuickReplayListAdapter;
import com.galvavex.assistant.common.ContextMenuDialog;
import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.data.response.QuickReplayListResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.QuickReplayListParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_followup_reply)
public class FollowUpReplyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<SwipeMenuListView> {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.line)
    private View dividerLine;

    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Starts as an empty list, so it is non-null before the first response. Each successful fetch
     * replaces it wholesale. A row position minus the header count indexes into it.
     */
    private List<QuickReplay> quickReplies;
    private QuickReplayListAdapter replyAdapter;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.tv_replay, type = View.OnClickListener.class)
    private void onClick_btnCreateRelay(View view) {
        Intent intent = new Intent(this, AddQuickReplyActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // Only passed to the adapter; it is false when the launching intent has no such extra.
        final boolean isFollowupSelected = getIntent().getBooleanExtra("is_followup_selected", false);

        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.followup_reply));

        // inflate() swaps the stub for the empty layout, and the message text is set once here.
        // After inflation, setVisibility on the stub is forwarded to the inflated view, which is
        // why emptyStub can still be toggled later.
        TextView emptyText = (TextView) emptyStub.inflate().findViewById(R.id.tv_message);
        emptyText.setText(R.string.follow_up_replay_empty);
        emptyStub.setVisibility(View.GONE);
        listView.setOnRefreshListener(this);
        // Only a pull from the top fires onRefresh; there is no load-more gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        quickReplies = new ArrayList<>();
        replyAdapter = new QuickReplayListAdapter(this, isFollowupSelected);
        listView.setAdapter(replyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list position counts header rows, so they are subtracted. With one
                        // header, a tap at position 1 opens quickReplies[0].
                        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                        QuickReplay quickReplay = quickReplies.get(pos);
                        Intent it = new Intent(getBaseContext(), AddQuickReplyActivity.class);
                        // Unlike the create button, which starts the same screen with no extras,
                        // this passes the tapped reply's id under replay_id.
                        it.putExtra("replay_id", quickReplay.getId());
                        startActivity(it);
                    }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                showDeleteDialog(pos);
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the editor.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Fetching on every resume covers the first load as well, since onResume follows onCreate.
        // It also reloads after the user returns from the add/edit screen.
        registerUpdateReceiver();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        registerUpdateReceiver();
    }


    private void registerUpdateReceiver() {
        // This only fetches the reply list; no receiver is registered. Both success and failure
        // end the refresh indicator.
        HttpRequests.getInstance().postRequest("https://api.service.example/qreplay/lists").build().execute(new QuickReplayListParser() {

            @Override
            public void onFailure() {
                // A failure only stops the refresh indicator; the previous rows and empty-view
                // state stay as they were.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(QuickReplayListResponse response) {
                listView.onRefreshComplete();
                // The response list may be null. setReplays receives it as is, and the check below
                // treats null like an empty list: the divider is hidden and the empty message is
                // shown.
                quickReplies = response.getmQuickList();
                replyAdapter.setReplays(quickReplies);
                if (quickReplies == null || quickReplies.size() == 0) {
                    dividerLine.setVisibility(View.GONE);
                    emptyStub.setVisibility(View.VISIBLE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                    emptyStub.setVisibility(View.GONE);
                }
            }
        });
    }


    private void showDeleteDialog(final int position) {
        // The menu has a single entry, so tag index 0 is the only case that does anything.
        ContextMenuDialog dialog = new ContextMenuDialog(this, new String[]{"删除"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the tapped option's index, cast to int. position was fixed at
                // long-press time, and the id is read from quickReplies only when the option is
                // tapped.
                switch ((int) v.getTag()) {
                    case 0:
                        String id = quickReplies.get(position).getId();
                        deleteQuickReply(id);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void deleteQuickReply(String id) {
        // A failure leaves the screen unchanged. On success the row is not removed locally;
        // instead the full list is fetched again.
        HttpRequests.getInstance().postRequest("https://api.service.example/qreplay/del").addParams("id", id).build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                registerUpdateReceiver();
            }
        });
    }
}
