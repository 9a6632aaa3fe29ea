/*
 * Lists schedule types in a swipe-menu RecyclerView split into two sections, and lets the user
 * rename or delete them. loadAffairNames fetches the types. setAffairNames copies them into items
 * and inserts an empty-string header marker at positions 0 and 5, and getItemViewType maps exactly
 * those positions to header rows. Each type row has an edit icon that opens a rename dialog and a
 * swipe delete button that asks for confirmation. Both send a request, and on success they reload
 * the whole list, so headers and positions are rebuilt. The newName field carries the typed name
 * from the dialog to renameAffair.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AffairNameManager;
import com.galvavex.assistant.data.response.AffairNameManagerResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AffairNameManagerParser;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AffairNameAdapter extends RecyclerView.Adapter {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    static final int TYPE_ITEM = 1;
    static final int TYPE_HEADER = 0;

    private Context context;
    private SwipeMenuRecyclerView swipeRecyclerView;
    private AffairItemClickListener listener;
    /**
     * Mixed list: empty strings at header positions 0 and 5, and AffairNameManager objects
     * everywhere else. Any code that casts an entry must stay off those two positions.
     */
    private List<Object> items;
    private List<AffairNameManager> affairNames;
    private InputDialog dialog;
    /**
     * Set by the edit dialog's confirm button just before renameAffair reads it, so renameAffair
     * relies on the dialog having filled it first.
     */
    private String newName;

    public AffairNameAdapter(Context context, SwipeMenuRecyclerView swipeRecyclerView){
        this.context = context;
        this.swipeRecyclerView = swipeRecyclerView;
    }

    /**
     * Rebuilds items from scratch, so repeated loads do not stack up headers. For example, six
     * types T0 to T5 give a header, T0 to T3 at positions 1 to 4, a header at 5, and T4 and T5 at
     * 6 and 7, for a count of 8.
     */
    public void setAffairNames(List<AffairNameManager> affairNames){
        if(items == null){
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(affairNames);

        addPlaceholders();
        notifyDataSetChanged();
    }

    // 在第0和第5个位置插入分区占位
    private void addPlaceholders(){
        // Index 5 is used after the first insert, so the list needs at least four types. With
        // fewer, add(5) throws IndexOutOfBoundsException.
        items.add(0,"");
        items.add(5,"");
    }

    public interface AffairItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(AffairItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Header rows and type rows use different layouts and holders, chosen by the code from
        // getItemViewType.
        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(context).inflate(R.layout.item_affair_name_manager_listname,null);
            holder = new AffairViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_patient_affair_name_area,null);
            holder = new SectionViewHolder(view);
        }
        return holder;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        public SectionViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof SectionViewHolder){
            ((SectionViewHolder) viewHolder).titleView.setText("");
        }
        else{
            final AffairViewHolder affairHolder = (AffairViewHolder) viewHolder;

            if(position != 0 && position != 5){
                AffairNameManager manager = (AffairNameManager)items.get(position);
                affairHolder.nameView.setText(manager.getScheduleName());
                affairHolder.numView.setText(manager.getNum() + "条");

                // System types cannot be renamed; other types show the edit icon again on a
                // recycled holder.
                if(TextUtils.equals(manager.getSys_flag(),"1")){
                    affairHolder.editView.setVisibility(View.GONE);
                }else{
                    affairHolder.editView.setVisibility(View.VISIBLE);
                }
            }

            // Rows take the parent SwipeMenuRecyclerView's interpolators, so every row opens and
            // closes its swipe menu the same way.
            affairHolder.swipeLayout.setSwipeEnable(true);
            affairHolder.swipeLayout.setOpenInterpolator(swipeRecyclerView.getOpenInterpolator());
            affairHolder.swipeLayout.setCloseInterpolator(swipeRecyclerView.getCloseInterpolator());

            // The edit and delete listeners capture the position from this bind. The row click
            // below instead reads getLayoutPosition at tap time.
            affairHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditDialog(position);
                }
            });

            // The first section, positions 1 to 4, cannot be deleted; as with the edit icon,
            // visibility is restored on a recycled row.
            if(position < 5){
                affairHolder.deleteView.setVisibility(View.GONE);
            }else{
                affairHolder.deleteView.setVisibility(View.VISIBLE);
            }
            affairHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm(position);
                    // This redraw happens as the dialog opens. The row itself goes away only after
                    // the reload that follows a successful delete.
                    notifyDataSetChanged();
                }
            });

            // A row gets a click listener only if one was set before it was bound.
            if (listener != null) {
                affairHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = affairHolder.getLayoutPosition();
                        listener.onItemClick(affairHolder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed header positions that match the markers inserted by addPlaceholders.
        return (position == 0 || position==5 )?TYPE_HEADER:TYPE_ITEM;
    }

    class AffairViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numView;
        private ImageView editView;
        private SwipeMenuLayout swipeLayout;
        private TextView deleteView;

        public AffairViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            numView = (TextView) view.findViewById(R.id.tv_num);
            editView = (ImageView) view.findViewById(R.id.iv_edit);
            swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.sml);
            deleteView = (TextView) view.findViewById(R.id.btDelete);
        }
    }

    /**
     * Only the confirm button deletes. The shared department-affair refresh flag is set at that
     * moment, before the server has answered.
     */
    private void showDeleteConfirm(final int position){
        dialog = new InputDialog(context,"","删除日程类型不会删除已添加的日程提醒，确定删除该日程类型吗？");
        dialog.show();

        Button okView = (Button) dialog.findViewById(R.id.btn_ok);
        okView.setText(context.getString(R.string.btn_delete));

        View cancelView = dialog.findViewById(R.id.btn_cancel);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteAffair(position);
                UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the name at the given position as schedule_name in a GET request, so that position
     * must still hold an AffairNameManager. On success everything is reloaded from the server, and
     * on failure nothing happens.
     */
    private void deleteAffair(final int position){
        String url = "https://api.assistant-service.example/schedule/ScheTypeDel";

        HttpRequests.getInstance().getRequest(url)
                .addParams("schedule_name",((AffairNameManager) items.get(position)).getScheduleName())
                .build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                loadAffairNames();
            }
        });
    }

    //弹出修改日程名称窗口
    private void showEditDialog(final int position){
        // Prefills the current name with the cursor at its end. The dialog stays open for an
        // unchanged or empty entry.
        final InputDialog editDialog = new InputDialog(context,"编辑日程类型","");
        editDialog.show();

        final View okView = editDialog.findViewById(R.id.btn_ok);
        final View cancelView = editDialog.findViewById(R.id.btn_cancel);

        final EditText text = (EditText) editDialog.findViewById(R.id.et_input);
        text.setText(((AffairNameManager) items.get(position)).getScheduleName());
        text.setHint("请输入日程类型名称");
        text.setSelection(text.getText().length());

        //限制字数输入
        InputHelper.limitCharCount(text,context);

        //获得焦点时显示软键盘
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Captured once when the dialog opens, to compare against the edited text.
        final String oldName = ((AffairNameManager) items.get(position)).getScheduleName();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newName = text.getText().toString();
                // The unchanged-name check runs first, so an untouched name gets the "already
                // exists" toast and an empty entry gets the no-type message. Only a new, non-empty
                // name is sent, and only then does the dialog close.
                if(newName.equals(oldName)){
                    ToastUtils.showText(context,"该快捷日程已存在");
                }else if(TextUtils.isEmpty(newName)){
                    ToastUtils.showMessage(context,R.string.affair_no_inputtype);
                }else{
                    renameAffair(position);
                    editDialog.dismiss();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
    }

    //修改日程名称接口
    public void renameAffair(int position){

        // The old name is read from items again at send time and paired with newName. This assumes
        // items has not been rebuilt since the dialog opened.
        String oldName = ((AffairNameManager) items.get(position)).getScheduleName();
        String url =  "https://api.assistant-service.example/schedule/ScheTypeEdit";
        PostFormBuilder postFormBuilder = HttpRequests.getInstance().postRequest(url);
        postFormBuilder.addParams("newSchedule_name",newName);
        postFormBuilder.addParams("oldSchedule_name",oldName);

        // parseJson returns null, so success carries no data. On success the list is reloaded and
        // the department-affair refresh flag is set, and a failure is ignored.
        postFormBuilder.build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                return null;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object obj) {
                loadAffairNames();
                UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
            }
        });
    }

    //加载日程名称数据
    public void loadAffairNames(){
        // Posts with no parameters. The returned list replaces affairNames and goes through
        // setAffairNames, which rebuilds items with its headers and redraws.
        String url = "https://api.assistant-service.example/schedule/ScheManageType";
        PostFormBuilder postFormBuilder = HttpRequests.getInstance().postRequest(url);
        postFormBuilder.build().execute(new AffairNameManagerParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(AffairNameManagerResponse response) {
                affairNames = response.getNameManagersList();
                setAffairNames(affairNames);
            }
        });
    }
}
