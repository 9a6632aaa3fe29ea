/*
 * Loads the list of common questions from the server once the view is created and shows it in an
 * expandable list. Each question is a group, and its answer is the single child row. The response
 * callback replaces the shared problems list and notifies the inner adapter, whose counts and
 * texts all read that list. Until the first successful response the list is null, and the adapter
 * reports no groups. Page views are reported to the analytics agent between onResume and onPause.
 */
package com.galvavex.assistant.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.data.CommonProblem;
import com.galvavex.assistant.data.response.CommonProblemResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.CommonProblemParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProblemFragment extends BaseFragment{

    /**
     * Filled by the xUtils injection in onCreateView; it stays null until that call runs.
     */
    @ViewInject(R.id.listView)
    private ExpandableListView problemListView;

    private ProblemListAdapter problemAdapter;
    /**
     * Null until the request succeeds; the adapter treats null as an empty list, so the list stays
     * empty while this is null.
     */
    private List<CommonProblem> problems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_problem, null);
        // Injection has to run before the adapter is set, because the annotated list field is null
        // until then.
        x.view().inject(this,view);

        problemAdapter=new ProblemListAdapter();
        problemListView.setAdapter(problemAdapter);
        // The request is asynchronous, so the list first renders empty and fills in when onSuccess
        // replaces the data.
        loadProblems();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    private void loadProblems(){
        HttpRequests.getInstance().getRequest("https://api.health-helper.example/Popular/Popular").build().execute(new CommonProblemParser() {
            @Override
            public void onSuccess(CommonProblemResponse response) {
                // The whole list is swapped rather than merged, and the notify call then makes the
                // list view ask again for counts and rows.
                ProblemFragment.this.problems = response.getCommonProblemList();
                problemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    class ProblemListAdapter extends BaseExpandableListAdapter{

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getAnswerText(groupPosition,childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Once the data is loaded, each question has exactly one child, which holds its
            // answer.
            return (problems == null) ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getQuestionText(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return (problems == null) ? 0 : problems.size();
        }



        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which refer to different items once the list is replaced.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // Recycled rows keep their holder in the tag, so findViewById only runs for newly
            // inflated rows.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_problem_child_list, null);
                holder.answerText = (TextView) convertView.findViewById(R.id.tv_answer);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.answerText.setText(getAnswerText(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_problem_list, null);
                holder.questionText = (TextView) convertView.findViewById(R.id.tv_question);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_direct);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Set on every bind, because a recycled row may come from a group that was in the
            // other state.
            holder.arrowView.setSelected(isExpanded);
            holder.questionText.setText(getQuestionText(groupPosition));

            return convertView;
        }

        public String getQuestionText(int groupPosition){
            return problems.get(groupPosition).getQuestion();
        }

        public String getAnswerText(int groupPosition,int childPosition){
            // The child position is not used; with one child per group, position 0 always maps to
            // the group's answer.
            return problems.get(groupPosition).getAnswer();
        }
    }

    class GroupViewHolder {
        private TextView questionText;
        private ImageView arrowView;
    }

    class ChildViewHolder {
        private TextView answerText;
    }
}
