/*
 * Feeds a ListView with the chat messages of one patient conversation, identified by wxPid,
 * choosing a layout for each message by its type and its send or receive direction. getView
 * inflates or recycles a row, caches its child views in a ViewHolder, and hands it to a bind
 * method that fills in text, avatar, image or voice bar and sending state. A sent row still in
 * CREATE status is posted by sendMessage while it is being bound, and the server callbacks update
 * its status or id and call notifyDataSetChanged, which binds the rows again. Tapping a link opens
 * another activity or fetches patient info, and a long press offers deletion, which removes the
 * row once the server confirms. Two static helpers draw an image through a nine-patch mask onto a
 * 500 by 500 bitmap.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.follow_up.EducationDetailActivity;
import com.galvavex.assistant.activity.mine.DoctorHostActivity;
import com.galvavex.assistant.activity.patient.AssociateCaseActivity;
import com.galvavex.assistant.activity.patient.LinkedCaseActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientUploadActivity;
import com.galvavex.assistant.activity.photo.GalleryActivity;
import com.galvavex.assistant.activity.record.AudioPlayer;
import com.galvavex.assistant.common.ContextMenuDialog;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.MessageBodyResponse;
import com.galvavex.assistant.data.response.PatientInfoResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientInfoParser;
import com.galvavex.assistant.http.parser.MessageBodyParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.FileHelper;
import com.galvavex.assistant.utils.RoundedCornersTransformation;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The list passed to setMessages, kept by reference, so the adds and removes done here also
     * change the caller's list.
     */
    private List<MessageBody> messages;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Voice icons currently running their playing animation, one for received and one for sent
     * messages; they are shared by all rows so that starting a new clip can stop the old
     * animation.
     */
    private ImageView fromVoiceIcon, toVoiceIcon;
    /**
     * Pixel bounds for the voice bar width, set from the screen width in the constructor.
     */
    private int voiceMaxWidth, voiceMinWidth;

    /**
     * Patient id sent with every send and delete request and passed to the activities opened from
     * link taps.
     */
    private String wxPid;
    /**
     * Passed as an extra when an upload-case link is tapped; nothing shown here changes it.
     */
    private Boolean jumpToUploadCase = true;
    /**
     * Chooses which case screen openCaseList opens; loadPatientInfo refreshes it from the server
     * before each use.
     */
    private boolean hasAssociatedCase;

    //从聊天界面Adapter进入到患教资料详情页面 标识
    private boolean jumpFromChatAdapter = true;

    public ChatMessageAdapter(Context context, String wxPid, boolean hasAssociatedCase) {
        this.context = context;
        this.wxPid = wxPid;
        this.hasAssociatedCase = hasAssociatedCase;

        this.inflater = LayoutInflater.from(context);
        // Example: on a 1080 px wide screen the bar width ranges from 162 px (15%) upward, and 756
        // px (70%) is the most a 60 second clip adds on top of that.
        this.voiceMaxWidth = (int) (DensityUtils.getScreenWidth(context) * 0.7f);
        this.voiceMinWidth = (int) (DensityUtils.getScreenWidth(context) * 0.15f);
    }

    /**
     * Replaces the backing list and redraws. Until this is called, getCount reports 0 rows.
     */
    public void setMessages(List<MessageBody> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * TEXT, IMAGE and VOICE are split into their own type values and the matching *_SEND values by
     * direction, because the two directions use different layouts; every other type keeps its own
     * value. ListView recycles a convertView only into rows of the same view type, which is what
     * lets getView trust the holder it finds in the tag.
     */
    @Override
    public int getItemViewType(int position) {
        MessageBody message = messages.get(position);

        int item_type;
        switch (message.getMessage_type()) {
            case TEXT:
                if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
                    item_type = Constant.MessageType.TEXT_SEND.getValue();
                } else {
                    item_type = Constant.MessageType.TEXT.getValue();
                }
                break;
            case IMAGE:
                if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
                    item_type = Constant.MessageType.IMAGE_SEND.getValue();
                } else {
                    item_type = Constant.MessageType.IMAGE.getValue();
                }
                break;
            case VOICE:
                if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
                    item_type = Constant.MessageType.VOICE_SEND.getValue();
                } else {
                    item_type = Constant.MessageType.VOICE.getValue();
                }
                break;
            default:
                item_type = message.getMessage_type().getValue();
                break;
        }

        return item_type;
    }

    /**
     * ListView needs every value returned by getItemViewType to lie between 0 and this count minus
     * 1.
     */
    @Override
    public int getViewTypeCount() {
        return 13;
    }

    @Override
    public int getCount() {
        return null == messages ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    /**
     * Throws if position is out of range or no list has been set; getCount guards callers against
     * both.
     */
    public MessageBody getMessageAt(int position) {
        return messages.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across inserts or deletes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row in three steps: look up the child views, which differ by layout,
     * then bind by message type, then decide on the timestamp header. Views a layout lacks stay
     * null in the holder, so each bind step touches only the fields its group looked up.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageBody message = getMessageAt(position);
        ViewHolder holder;


        // Each group of cases below looks up only the child views its layout has. A recycled view
        // keeps the holder made when it was first inflated.
        switch (message.getMessage_type()) {
            case TEXT:
            case TEXT_SEND:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case IMAGE:
            case IMAGE_SEND:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.ivSendPicture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
                    holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.tvPercentage = (TextView) convertView.findViewById(R.id.percentage);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case VOICE:
            case VOICE_SEND:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvRecorderTime = (TextView) convertView.findViewById(R.id.recorder_time);
                    holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
                    holder.recorderLength = (LinearLayout) convertView.findViewById(R.id.recorder_length);
                    holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.tvPercentage = (TextView) convertView.findViewById(R.id.percentage);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            // REMIND, ASSOCIATE and SYSTEM share one layout that has no avatar or name, so ivHead
            // stays null and the avatar click step below is skipped.
            case REMIND:
            case ASSOCIATE:
            case SYSTEM:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tvLink = (TextView) convertView.findViewById(R.id.tv_link);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case UPLOAD_CASE:
            case READ_TABLE:
            case UNREAD_TABLE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tvLink = (TextView) convertView.findViewById(R.id.tv_link);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            // Any other type is treated as a received text row, matching the default layout in
            // inflateItemView.
            default:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflateItemView(message);

                    holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
        }

        // Tapping the avatar opens the patient's profile for a received message, keyed by the
        // message's own patient id, and the sender's doctor page for anything else.
        if (holder.ivHead != null) {
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                        Intent intent = new Intent(context, PatientInfoActivity.class);
                        intent.putExtra("wx_pid", message.getWx_pid());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, DoctorHostActivity.class);
                        intent.putExtra("userid", message.getUserid());
                        context.startActivity(intent);
                    }

                }
            });
        }

        // Only received-style types are listed here; the TEXT, IMAGE and VOICE bind methods handle
        // both directions by checking getLeft_or_right themselves.
        switch (message.getMessage_type()) {
            case TEXT:
                bindTextMessage(position, holder);
                break;
            case IMAGE:
                bindImageMessage(position, holder);
                break;
            case VOICE:
                bindVoiceMessage(position, holder);
                break;
            // A remind row's link resends that message through sendMessage. After the server
            // accepts it, the reply message is appended to the list.
            case REMIND:
                holder.tvContent.setText(message.getMessage());
                holder.tvLink.setText(message.getMessage_title());

                final ViewHolder holderCopy = holder;
                holder.tvLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMessage(holderCopy, message);
                    }
                });
                break;
            // The associate link first fetches patient info so openCaseList decides with the
            // current association flag.
            case ASSOCIATE:
                holder.tvContent.setText(message.getMessage());
                holder.tvLink.setText(message.getMessage_title());
                holder.tvLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadPatientInfo();
                    }
                });
                break;
            case SYSTEM:
                holder.tvContent.setText(message.getMessage());
                holder.tvLink.setText(message.getMessage_title());
                break;
            case UPLOAD_CASE:
            case READ_TABLE:
            case UNREAD_TABLE:
                bindTableMessage(position, holder);
                break;
            default:
                break;
        }

        // getTime is in seconds; multiplying by the long literal 1000L makes the product a long,
        // so millisecond values past the int range don't wrap. The first row always shows its
        // time, and each later row shows it only when DateUtils.isWithinInterval finds it far
        // enough from the row above.
        if (position == 0) {
            holder.tvTimestamp.setText(DateUtils.formatDate(new Date(message.getTime() * 1000L)));
            holder.tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            if (DateUtils.isWithinInterval(message.getTime() * 1000L, messages.get(position - 1).getTime() * 1000L)) {
                holder.tvTimestamp.setVisibility(View.GONE);
            } else {
                holder.tvTimestamp.setText(DateUtils.formatDate(new Date(message.getTime() * 1000L)));
                holder.tvTimestamp.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Binds upload-case and questionnaire rows: name on a single ellipsized line, body text, link
     * caption and avatar.
     */
    private void bindTableMessage(final int position, ViewHolder holder) {
        final MessageBody message = messages.get(position);
        holder.tvName.setText(message.getName());
        holder.tvName.setSingleLine(true);
        holder.tvName.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvContent.setText(message.getMessage());
        holder.tvLink.setText(message.getMessage_title());

        BitmapTransformation transformation;
        // Received avatars get rounded corners and sent ones a circle crop. The same choice is
        // repeated in each bind method.
        if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
            transformation = new RoundedCornersTransformation(context);
        } else {
            transformation = new CircleCropTransformation(context);
        }

        Glide.with(context).load(Uri.parse(message.getImg()))
                .transform(transformation)
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .into(holder.ivHead);

        // Returning false leaves the long press unconsumed, so other long-click handling on the
        // view can still run after the dialog opens.
        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return false;
            }
        });

        // UPLOAD_CASE opens the upload screen for this patient. Both table types go to the
        // education detail screen when the link caption equals the education-material label, and
        // otherwise to a WebView titled as a questionnaire, each given the message URL.
        holder.tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (message.getMessage_type()) {
                    case UPLOAD_CASE:
                        Intent intent = new Intent(context, PatientUploadActivity.class);
                        intent.putExtra("wx_pid", wxPid);
                        intent.putExtra("jump_to_uploadcase", jumpToUploadCase);
                        context.startActivity(intent);
                        break;
                    case READ_TABLE:
                    case UNREAD_TABLE:
                        if (holder.tvLink.getText().equals("点击查看患教资料")) {
                            Intent qidi = new Intent(context, EducationDetailActivity.class);
                            qidi.putExtra("jump_from_chatadapter", jumpFromChatAdapter);
                            qidi.putExtra("education_url", message.getMessage_url());
                            context.startActivity(qidi);
                        } else {
                            Intent jindu = new Intent(context, WebViewActivity.class);
                            jindu.putExtra("url_webview", message.getMessage_url());
                            jindu.putExtra("title_id", "调查表");
                            context.startActivity(jindu);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds a text row and, for a sent message, shows the progress spinner by status. It is also
     * where a newly created text message actually gets posted.
     */
    private void bindTextMessage(final int position, final ViewHolder holder) {
        final MessageBody message = messages.get(position);
        holder.tvName.setSingleLine(true);
        holder.tvName.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvName.setText(message.getName());
        holder.tvMessage.setText(message.getMessage());

        BitmapTransformation transformation;
        if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
            transformation = new RoundedCornersTransformation(context);
        } else {
            transformation = new CircleCropTransformation(context);
        }

        Glide.with(context).load(Uri.parse(message.getImg()))
                .transform(transformation)
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .into(holder.ivHead);

        holder.tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return false;
            }
        });

        // SUCCESS and FAIL both hide the spinner, so a failed message looks the same as a
        // delivered one in this row.
        if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
            switch (message.getStatus()) {
                case SUCCESS:
                    holder.pbSending.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pbSending.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    break;
                case CREATE:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    // Binding happens again on every refresh. sendMessage moves the status to
                    // INPROGRESS before posting, so a CREATE row is posted only once.
                    sendMessage(holder, message);
                    break;
            }
        }
    }

    /**
     * Binds an image row: avatar, a thumbnail sized from the stored image dimensions, tap to open
     * the gallery, long press to delete, and sending state for sent images.
     */
    private void bindImageMessage(final int position, final ViewHolder holder) {
        final MessageBody message = messages.get(position);
        holder.tvName.setText(message.getName());

        BitmapTransformation transformation;
        if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
            transformation = new RoundedCornersTransformation(context);
        } else {
            transformation = new CircleCropTransformation(context);
        }
        Glide.with(context).load(Uri.parse(message.getImg()))
                .transform(transformation)
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .into(holder.ivHead);

        String filepath = message.getMessage_url();
        String imagePath;

        if((filepath.contains("http://")) || (filepath.contains("https://"))){
            imagePath = filepath;
        }else {
            imagePath = "file://" + filepath;
        }

        int intrinsicWidth = message.getImg_width();
        int intrinsicHeight = message.getImg_height();

        int targetHeight = DensityUtils.dip2px(context , 128);
        int targetWidth = DensityUtils.dip2px(context , 128);

        // Shrinks by one whole factor, the larger of the two rounded ratios, so the aspect ratio
        // is kept. Example at density 3, target 384 px: 1200 by 800 gives ratios round(3.125)=3
        // and round(2.08)=2, divisor 3, thumbnail 400 by 266. The divisor is at least 1 here,
        // since one side exceeds the target. Images at or under the target keep their size.
        if (intrinsicWidth > targetWidth || intrinsicHeight > targetWidth) {
            int widthSampleSize = Math.round((float) intrinsicWidth / (float) targetWidth);
            int heightSampleSize = Math.round((float) intrinsicHeight / (float) targetHeight);
            int tempSampleSize =  widthSampleSize >= heightSampleSize ? widthSampleSize : heightSampleSize;

            intrinsicWidth = intrinsicWidth/tempSampleSize;
            intrinsicHeight = intrinsicHeight/tempSampleSize;
        }

        // The cast assumes ivSendPicture sits in a RelativeLayout in both image layouts.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.ivSendPicture.getLayoutParams();
        params.width = intrinsicWidth;
        params.height = intrinsicHeight;
        holder.ivSendPicture.setLayoutParams(params);

        Glide.with(context).load(imagePath)
                .crossFade()
                .transform(new RoundedCornersTransformation(context, 5))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.ivSendPicture);

        holder.ivSendPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> images = new ArrayList<String>();
                images.add(message.getMessage_url());

                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putStringArrayListExtra("default_list", images);
                context.startActivity(intent);
            }
        });

        // Returning true consumes the long press, so no click fires after the delete dialog opens.
        holder.ivSendPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return true;
            }
        });

        // Unlike text rows, the percentage label is shown and hidden together with the spinner.
        if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
            switch (message.getStatus()) {
                case SUCCESS:
                    holder.pbSending.setVisibility(View.GONE);
                    holder.tvPercentage.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pbSending.setVisibility(View.GONE);
                    holder.tvPercentage.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    holder.tvPercentage.setVisibility(View.VISIBLE);
                    break;
                case CREATE:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    holder.tvPercentage.setVisibility(View.VISIBLE);
                    sendMessage(holder, message);
                    break;
            }
        }
    }

    /**
     * Binds a voice row: rounded duration label, a bar whose width grows with duration, tap to
     * play with an animated icon, long press to delete, avatar and sending state.
     */
    private void bindVoiceMessage(final int position, final ViewHolder holder) {
        final MessageBody message = messages.get(position);
        holder.tvName.setText(message.getName());
        holder.tvRecorderTime.setText(Math.round(message.getMessage_duration()) + "\"");

        // 语音条宽度随时长增长，60秒时再加上最大宽度
        ViewGroup.LayoutParams lParams = holder.recorderLength.getLayoutParams();
        // Example on a 1080 px screen: 10 s gives 162 + 756/60*10 = 288 px and 60 s gives 918 px.
        // Longer clips keep growing, since there is no upper clamp.
        lParams.width = (int) (voiceMinWidth + (voiceMaxWidth / 60f * message.getMessage_duration()));
        holder.recorderLength.setLayoutParams(lParams);

        // Before starting, any icon still animating from an earlier tap is reset to its static
        // image and cleared, so only one bar animates. The new icon is then stored in the field
        // for its direction, which the completion callback reads to stop the animation.
        holder.recorderLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != fromVoiceIcon) {
                    fromVoiceIcon.setImageResource(R.mipmap.chatfrom_voice_playing);
                    fromVoiceIcon = null;
                }
                if (null != toVoiceIcon) {
                    toVoiceIcon.setImageResource(R.mipmap.chatto_voice_playing);
                    toVoiceIcon = null;
                }
                if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                    fromVoiceIcon = holder.ivVoice;
                    fromVoiceIcon.setImageResource(R.drawable.voice_from_icon);
                    // The cast relies on voice_from_icon and voice_to_icon being animation-list
                    // drawables.
                    AnimationDrawable drawable = (AnimationDrawable) fromVoiceIcon
                            .getDrawable();
                    drawable.start();
                } else {
                    toVoiceIcon = holder.ivVoice;
                    toVoiceIcon.setImageResource(R.drawable.voice_to_icon);
                    AnimationDrawable drawable = (AnimationDrawable) toVoiceIcon
                            .getDrawable();
                    drawable.start();
                }

                // Plays from the message's URL or path; when playback completes, the icon is reset
                // through the shared field rather than the holder.
                AudioPlayer.play(message.getMessage_url(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                            fromVoiceIcon.setImageResource(R.mipmap.chatfrom_voice_playing);
                        } else {
                            toVoiceIcon.setImageResource(R.mipmap.chatto_voice_playing);
                        }
                    }
                });
            }
        });

        holder.recorderLength.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return true;
            }
        });

        BitmapTransformation transformation;
        if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
            transformation = new RoundedCornersTransformation(context);
        } else {
            transformation = new CircleCropTransformation(context);
        }
        Glide.with(context).load(Uri.parse(message.getImg()))
                .transform(transformation)
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .into(holder.ivHead);

        if (message.getLeft_or_right() == Constant.MessageDirect.SEND) {
            switch (message.getStatus()) {
                case SUCCESS:
                    holder.pbSending.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pbSending.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    break;
                case CREATE:
                    holder.pbSending.setVisibility(View.VISIBLE);
                    sendMessage(holder, message);
                    break;
            }
        }
    }

    /**
     * Inflates the layout for the message type and direction. The parent is null, so the root's
     * layout params are not applied until the ListView adds the row. UNREAD_TABLE gets its own
     * layout but uses the same holder fields as the other table types.
     */
    private View inflateItemView(MessageBody message) {
        View retVal;

        switch (message.getMessage_type()) {
            case TEXT:
                if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                    retVal = inflater.inflate(R.layout.item_text_message_receive, null);
                } else {
                    retVal = inflater.inflate(R.layout.item_text_message_send, null);
                }
                break;
            case IMAGE:
                if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                    retVal = inflater.inflate(R.layout.item_image_message_receive, null);
                } else {
                    retVal = inflater.inflate(R.layout.item_image_message_send, null);
                }
                break;
            case VOICE:
                if (message.getLeft_or_right() == Constant.MessageDirect.RECEIVE) {
                    retVal = inflater.inflate(R.layout.item_voice_message_receive, null);
                } else {
                    retVal = inflater.inflate(R.layout.item_voice_message_send, null);
                }
                break;
            case REMIND:
            case ASSOCIATE:
            case SYSTEM:
                retVal = inflater.inflate(R.layout.item_remind_message, null);
                break;
            case UPLOAD_CASE:
            case READ_TABLE:
                retVal = inflater.inflate(R.layout.item_upload_case_message, null);
                break;
            case UNREAD_TABLE:
                retVal = inflater.inflate(R.layout.item_table_message_send, null);
                break;
            default:
                retVal = inflater.inflate(R.layout.item_text_message_receive, null);
                break;
        }

        return retVal;
    }

    /**
     * Posts one message as a form: patient id, the fixed type "single", the numeric message type
     * and the client timestamp, plus the text or file. Setting INPROGRESS first stops later
     * bindings from posting the same message again. Each callback ends with notifyDataSetChanged,
     * so the rows are bound again with the new status.
     */
    private void sendMessage(final ViewHolder holder, final MessageBody message) {
        message.setStatus(MessageBody.Status.INPROGRESS);

        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://api.followup.example/wxpatients/sendmessage")
                .addParams("wx_pid", this.wxPid)
                .addParams("type", "single")
                .addParams("m_type", message.getMessage_type().getValue() + "")
                .addParams("timestamp", message.getTimestamp());

        switch (message.getMessage_type()) {
            case TEXT:
                builder.addParams("content", message.getMessage());
                break;
            // The file is taken from the message's path, parsed as a Uri and passed through
            // FileHelper.compressLargeImage before upload.
            case IMAGE: {
                String filepath = message.getMessage_url();
                builder.addFile("img", FileHelper.getFileName(filepath), FileHelper.compressLargeImage(Uri.parse(filepath)));
                break;
            }
            case VOICE: {
                String filepath = message.getMessage_url();
                builder.addFile("audio", FileHelper.getFileName(filepath), FileHelper.compressLargeImage(Uri.parse(filepath)));
                break;
            }
            default:
                break;
        }

        builder.build().execute(new MessageBodyParser() {
            @Override
            public void onFailure() {
                message.setStatus(MessageBody.Status.FAIL);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(MessageBodyResponse response) {
                // TEXT, IMAGE and VOICE are marked SUCCESS. A REMIND send instead appends the
                // server's reply message, so the reply shows as a new row.
                MessageBody messageBody = response.getMessageBody();
                switch (message.getMessage_type()) {
                    case TEXT:
                    case IMAGE:
                    case VOICE:
                        message.setStatus(MessageBody.Status.SUCCESS);
                        break;
                    case REMIND:
                        messages.add(response.getMessageBody());
                        break;
                }

                // Copies the server id onto every local message whose timestamp equals the one in
                // the reply, matched only when that timestamp is non-empty. This gives newly sent
                // rows the id that deleteMessage later sends. Going backwards finds recent rows
                // first, but every match is updated.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    MessageBody m = messages.get(i);

                    String id = messageBody.getId();
                    if (m.getTimestamp().equals(response.getMessageBody().getTimestamp()) &&
                            !TextUtils.isEmpty(response.getMessageBody().getTimestamp())) {
                        m.setId(id);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 生成带有水印的头像
     *
     * @param mask:水印图片（这个图片一定要是.9格式的图片，.9图是为了能将图像（像按钮）的伸缩区域扩大化准确化，这样可以设置比较精确的九宫格）
     * @param image：被切割的图片
     */
    public static Bitmap applyMask(Bitmap mask, Bitmap image) {

        // The output is always 500 by 500 whatever the input sizes. The mask must carry nine-patch
        // chunk data, since it is stretched across the whole canvas through that chunk.
        Bitmap tempBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint paint = new Paint();

        Rect src = new Rect(0, 0, 500, 500);
        Rect src1 = new Rect(0, 0, image.getWidth(), image.getHeight());

        paint.setAntiAlias(true);

        NinePatch patch = new NinePatch(mask, mask.getNinePatchChunk(), null);
        patch.draw(tempCanvas, src);
        // With SRC_IN, the image is kept only where the mask has already drawn pixels, scaled from
        // its full size to 500 by 500, so the mask's shape and alpha cut out the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(image, src1, src, paint);
        return tempBitmap;
    }

    /**
     * 该方法是为了给伸缩后的“头像”图片添加好水印
     *
     * @param mask:带的水印框
     * @param image：伸缩后的图片
     */
    public static Bitmap overlayBitmap(Bitmap mask, Bitmap image) {

        // Same canvas as applyMask, but here the image is drawn over the mask instead of being
        // clipped by it.
        Bitmap tempBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, 500, 500);
        paint.setAntiAlias(true);
        NinePatch patch = new NinePatch(mask, mask.getNinePatchChunk(), null);
        patch.draw(tempCanvas, src);//首先绘制最底层的水印大图片，大小为500X500
        //紧接着绘制要是用的头像图片，大小为496X496  ，位置(x,y)=(2,2)
        tempCanvas.drawBitmap(image, src, new Rect(2, 2, 498, 498), paint);//这样就得到了    最终的图片
        return tempBitmap;
    }

    /**
     * With an associated case it opens the associate screen. Otherwise it goes to the linked-case
     * picker when the app has more than one database, or straight to the case list of the first
     * database.
     */
    private void openCaseList() {
        if (hasAssociatedCase) {
            Intent associate = new Intent(context, AssociateCaseActivity.class);
            associate.putExtra("wx_pid", wxPid);
            context.startActivity(associate);
        } else {
            if (GalvaVexApp.getInstance().getDbCount() > 1) {
                Intent pick = new Intent(context, LinkedCaseActivity.class);
                pick.putExtra("wx_pid", wxPid);
                context.startActivity(pick);
            } else {
                UserInfo.DB db = GalvaVexApp.getInstance().getDbList().get(0);
                if (db != null) {
                    Intent link = new Intent(context, CaseListActivity.class);
                    link.putExtra("wx_pid", wxPid);
                    link.putExtra("database", db.getDbName());
                    context.startActivity(link);
                }
            }
        }
    }

    /**
     * Refreshes hasAssociatedCase from the server and then opens the matching case screen. On
     * failure, or when the reply has no patient info, nothing happens.
     */
    private void loadPatientInfo() {
        HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/info")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientInfoParser() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(PatientInfoResponse patientInfoResponse) {
                        PatientInfo patientInfo = patientInfoResponse.getPatientInfo();
                        if (null != patientInfo) {
                            hasAssociatedCase = patientInfo.isHaspid();
                            openCaseList();
                        }
                    }
                });
    }

    /**
     * Shows a one-item context menu; the tapped item's index arrives in the view tag, and index 0
     * is the delete entry.
     */
    private void showDeleteDialog(final int position) {
        ContextMenuDialog dialog = new ContextMenuDialog(context, new String[]{"删除"},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch ((Integer) view.getTag()) {
                            case 0:
                                deleteMessage(position);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Sends the message's server id to the delete endpoint. Only on success is the row at the
     * bound position removed locally and the list redrawn; on failure the row stays with no
     * feedback.
     */
    private void deleteMessage(final int position) {
        final MessageBody message = messages.get(position);

        HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/delmessage")
                .addParams("wx_pid", this.wxPid)
                .addParams("act", "single")
                .addParams("m_id", message.getId())
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        messages.remove(position);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Child views cached in each row's tag. Which fields are set depends on the layout group
     * chosen in getView, and the rest stay null.
     */
    public static class ViewHolder {
        private ImageView ivHead;
        private ImageView ivSendPicture;
        private TextView tvName;
        private TextView tvMessage;
        private TextView tvPercentage;
        private ProgressBar pbSending;
        private TextView tvRecorderTime;
        private LinearLayout recorderLength;
        private ImageView ivVoice;

        private TextView tvContent;
        private TextView tvLink;
        private TextView tvTimestamp;
    }
}
