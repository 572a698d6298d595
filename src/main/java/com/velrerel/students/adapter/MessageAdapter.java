/*
 * Shows a ListView of user messages grouped by day, with a title row followed by content rows and
 * isContent telling the two apart. getView caches one of two holder types for each recycled row,
 * colors rows by MessageState, and picks a short or long divider. Content rows get swipe-to-reveal
 * and delete listeners. deleteMessage posts the request, and DeleteCallback later edits the shared
 * list and redraws it.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.UserMessage;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * These fields are package-visible so DeleteCallback can show toasts, remove items and dismiss
     * the dialog.
     */
    Context context;
    List<UserMessage> messages;
    LoadingDialog loadingDialog;
    /**
     * This width is applied to every content layout, and TouchListener scrolls by that layout's
     * width to open a row.
     */
    private int itemWidth;

    public MessageAdapter(Context context, List<UserMessage> messages, int itemWidth) {
        this.context = context;
        this.messages = messages;
        this.itemWidth = itemWidth;
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Title rows are type 0 and content rows are type 1. Both values stay below getViewTypeCount,
     * so the ListView recycles each row only into a view of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isContent ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TitleViewHolder titleViewHolder = null;
        ContentViewHolder contentViewHolder = null;
        // Because recycling is done per view type, a recycled convertView's tag holds the holder
        // type that matches this position's type.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                titleViewHolder = new TitleViewHolder(this);
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_title, null);
                titleViewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_message_title_img_head);
                titleViewHolder.dateText = (TextView) convertView.findViewById(R.id.item_message_title_tv_date);
                convertView.setTag(titleViewHolder);
            } else {
                contentViewHolder = new ContentViewHolder(this);
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_content, null);
                contentViewHolder.messageText = (TextView) convertView.findViewById(R.id.item_message_content_tv_message);
                contentViewHolder.dividerShort = (TextView) convertView.findViewById(R.id.item_message_content_tv_line);
                contentViewHolder.dividerLong = (TextView) convertView.findViewById(R.id.item_message_content_tv_line1);
                contentViewHolder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.item_message_content_hs);
                contentViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_message_content_ll_content);
                contentViewHolder.deleteButton = (Button) convertView.findViewById(R.id.item_message_content_delete_btn);
                contentViewHolder.contentLayout.getLayoutParams().width = itemWidth;
                convertView.setTag(contentViewHolder);
            }
        } else {
            if (getItemViewType(position) == 0)
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            else {
                contentViewHolder = (ContentViewHolder) convertView.getTag();
            }
        }

        UserMessage message = messages.get(position);
        if (getItemViewType(position) == 0) {
            /**
             * title
             */
            titleViewHolder.dateText.setText(message.ShowTime);
            // MessageState 1 gives darker grey text and shows the avatar. Any other state uses
            // light grey and makes the avatar invisible while keeping its space.
            if (message.MessageState == 1) {
                titleViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.grey));
                titleViewHolder.avatar.setVisibility(View.VISIBLE);
            } else {
                titleViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.greylight));
                titleViewHolder.avatar.setVisibility(View.INVISIBLE);
            }
        } else {
            /**
             * content
             */
            contentViewHolder.scrollView.smoothScrollTo(0, 0);
            // The scroller has just been reset to closed, because a recycled row may still be
            // swiped open from an earlier item.
            contentViewHolder.messageText.setText(message.MessageContext);

            // The last row, or a row whose next row has a different DiffDays, ends its day group
            // and gets the long divider. A row followed by the same day gets the short one. For
            // example, with DiffDays 0, 0, 3, the first row is short and the second is long.
            if (position == messages.size() - 1) {
                contentViewHolder.dividerShort.setVisibility(View.GONE);
                contentViewHolder.dividerLong.setVisibility(View.VISIBLE);
            } else {
                if (message.DiffDays != messages.get(position + 1).DiffDays) {
                    contentViewHolder.dividerShort.setVisibility(View.GONE);
                    contentViewHolder.dividerLong.setVisibility(View.VISIBLE);
                } else {
                    contentViewHolder.dividerShort.setVisibility(View.VISIBLE);
                    contentViewHolder.dividerLong.setVisibility(View.GONE);
                }
            }
            if (message.MessageState == 1) {
                contentViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.grey));
            } else {
                contentViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.greylight));
            }
            // Listeners are set on every bind, not only at inflation, so a recycled row's delete
            // button captures its current position.
            convertView.setOnTouchListener(new TouchListener(this));
            contentViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        }
        return convertView;
    }

    // Two items sharing a day mean the day's title plus this single message.
    final boolean hasSameDayPair(int position) {
        // Counts every row whose DiffDays equals that of the row at position, title rows included,
        // scanning the whole list.
        int countOfCurrentDay = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).DiffDays == messages.get(position).DiffDays)
                countOfCurrentDay++;
        }
        return countOfCurrentDay == 2;
    }

    /**
     * Shows the loading dialog, then posts the message ID, user ID and device ID to the delete
     * endpoint. The list itself changes only in DeleteCallback.
     */
    final void deleteMessage(int position) {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("MsgID", "" + messages.get(position).ID);
        params.addBodyParameter("UserID", AppUtils.getUserId(context));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,  AppConfig.HOST + "/api/User/UserMsgDelete", params, new DeleteCallback(this, position));
    }
}
