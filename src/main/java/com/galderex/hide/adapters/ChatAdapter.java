/*
 * Binds a list of MessageModel items to chat bubble rows, putting each message on the self or
 * other side according to who sent it. Every row inflates item_message, and only items whose view
 * type is "story_view" are filled in. A message containing one of three media marker characters
 * becomes clickable and reports a media type through ChatListener. The list can be swapped with
 * updateMessagesArray, which does not notify the adapter, so the caller has to trigger a refresh.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.dto.MessageModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mContext;
    private ArrayList<MessageModel> mMessage;
    private int MY_LOCATION;
    private ChatListener chatListener;

    /**
     * A view type of "add_view" maps to AD_TYPE and anything else to NORMAL_TYPE.
     * onCreateViewHolder inflates the same layout for both.
     */
    public static final int AD_TYPE = 1;
    public static final int NORMAL_TYPE = 2;

    public ChatAdapter(Activity context, ArrayList<MessageModel> message, ChatListener messageListener) {
        mContext = context;
        mMessage = message;
        this.chatListener = messageListener;
    }

    public interface ChatListener {
        void userAskedToOpenGallery(String messageType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating recycler item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // getViewType must not be null here, or the equals call throws.
        if (mMessage.get(position).getViewType().equals("add_view")) {
            return AD_TYPE;
        }
        return NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageModel message = mMessage.get(position);
        if (message.getViewType().equals("story_view")) {
            MyViewHolder holder = (MyViewHolder) viewHolder;

            // The sender decides which frame is shown and which time label receives the timestamp.
            // Both avatar images are hidden either way.
            if (message.getMessageBy() == DatabaseAdapter.MESSAGE_BY_SELF) {
                holder.messengerImageView.setVisibility(View.GONE);
                holder.selfMessengerImageView.setVisibility(View.GONE);

                holder.otherFrame.setVisibility(View.GONE);
                holder.myFrame.setVisibility(View.VISIBLE);
                holder.timeRightSide.setText(message.getTimestamp());
            } else {
                holder.messengerImageView.setVisibility(View.GONE);
                holder.selfMessengerImageView.setVisibility(View.GONE);

                holder.otherFrame.setVisibility(View.VISIBLE);
                holder.myFrame.setVisibility(View.GONE);
                holder.timeLeftSide.setText(message.getTimestamp());
            }


            // A received message's bubble uses the deleted background when isDeletedMsg is true.
            // The image view is hidden for every message that has text.
            if (message.getMessage() != null) {
                if (message.getMessageBy() == DatabaseAdapter.MESSAGE_BY_SELF) {
                    holder.selfMessageTextView.setText(message.getMessage());
                    holder.selfMessageTextView.setVisibility(View.VISIBLE);
                    holder.messageTextView.setVisibility(View.GONE);
                } else {
                    holder.messageTextView.setText(message.getMessage());
                    if (message.isDeletedMsg()) {
                        holder.recieveMsgLayout.setBackgroundResource(R.drawable.chat_othermsg_background_del);
                    } else {
                        holder.recieveMsgLayout.setBackgroundResource(R.drawable.chat_othermsg_background);
                    }
                    holder.messageTextView.setVisibility(View.VISIBLE);
                    holder.selfMessageTextView.setVisibility(View.GONE);
                }
                holder.messageImageView.setVisibility(View.GONE);
            }

            // Reset before the media check because holders are recycled: a row that once had a
            // gallery click listener must not keep it, and its text becomes selectable again.
            holder.recieveMsgLayout.setOnClickListener(null);
            holder.messageTextView.setTextIsSelectable(true);

            // The markers are tested in the order camera, video, mic, and the first match picks
            // the type. A text with several markers therefore takes the earliest branch. Only the
            // camera case has a separate deleted variant.
            if (message.getMessage() != null && (message.getMessage().contains("\uD83D\uDCF7") || message.getMessage().contains("\uD83C\uDFA5") || message.getMessage().contains("\uD83C\uDFA4"))) {
                final String messageType;
                if (message.getMessage().contains("\uD83D\uDCF7")) {//camera
                    if (message.isDeletedMsg()) {
                        messageType = "DeletedImage";
                    } else {
                        messageType = "Image";
                    }
                } else if (message.getMessage().contains("\uD83C\uDFA5")) {//video cam
                    messageType = "Video";
                } else if (message.getMessage().contains("\uD83C\uDFA4")) {//mic
                    messageType = "Audio";
                } else {
                    messageType = "NA";
                }

                // Text selection is turned off for media rows, which are opened by a click on the
                // bubble instead.
                holder.messageTextView.setTextIsSelectable(false);
                holder.recieveMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener supplied, a tap on a media row does nothing.
                        if (chatListener != null) {
                            chatListener.userAskedToOpenGallery(messageType);
                        }
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        return mMessage.size();
    }

    /**
     * Replaces the list reference without copying it, so later changes to the passed list show up
     * in the adapter.
     */
    public void updateMessagesArray(ArrayList<MessageModel> messagesArrayList) {
        mMessage = messagesArrayList;
    }

    /**
     * Every child view is looked up once, in field initialisers, which run after super(view) has
     * set itemView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView = itemView.findViewById(R.id.messageTextView);
        EditText selfMessageTextView = itemView.findViewById(R.id.sendermessageTextView);
        ImageView messageImageView = itemView.findViewById(R.id.messageImageView);
        TextView messengerTextView = itemView.findViewById(R.id.messengerTextView);
        CircleImageView messengerImageView = itemView.findViewById(R.id.messengerImageView);
        LinearLayout linLay = itemView.findViewById(R.id.zxc);
        CircleImageView selfMessengerImageView = itemView.findViewById(R.id.selfMessengerImageView);
        LinearLayout myFrame = itemView.findViewById(R.id.frame_me);
        LinearLayout otherFrame = itemView.findViewById(R.id.frame);
        private final TextView timeLeftSide = itemView.findViewById(R.id.time_left_side);
        private final TextView timeRightSide = itemView.findViewById(R.id.time_right_side);
        LinearLayout recieveMsgLayout = itemView.findViewById(R.id.reciveMsgLinerLayout);

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
