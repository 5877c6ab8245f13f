/*
 * Builds its whole UI in code: a weighted ListView over an in-memory message list, and a bottom
 * input row. Messages enter through send, receive or prependMessage, and each of these changes the
 * list, notifies the adapter and moves the list's position. For each position the adapter's
 * RowHolder rebinds a recycled row, choosing the side, the colors and the date line from the
 * message and the color fields. The color and margin setters only store a value and refresh the
 * adapter, so they can be called before or after messages arrive.
 */
package com.torrizo.hilolive.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.models.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The chat view both Messenger screens and OfficialFragment drive: a list of message bubbles
 * (right side for own messages, left side for the other user's), a date line whenever the day
 * changes, and an input row with a text field and a send button.
 */
public class ChatViewModify extends LinearLayout {

    /** The message list; callers attach their own scroll listener to page in history. */
    public ListView messageListView;
    /** The input row holding inputView and sendButton. */
    public LinearLayout inputLayout;
    public EditText inputView;
    public Button sendButton;

    /**
     * Backing list shared by the adapter and the add methods. Index 0 is the oldest message shown
     * and the last index the newest, and every change must be followed by notifyDataSetChanged.
     */
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Both formats are built once, at construction, with the default locale, and use the device's
     * default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private int rightBubbleColor = Color.rgb(0x4c, 0xaf, 0x50);
    private int leftBubbleColor = Color.WHITE;
    private int rightMessageTextColor = Color.WHITE;
    private int leftMessageTextColor = Color.BLACK;
    private int usernameTextColor = Color.GRAY;
    private int sendTimeTextColor = Color.GRAY;
    private int dateSeparatorColor = Color.GRAY;
    /**
     * Margins are kept in dp and turned into pixels only when a row is bound.
     */
    private int messageMarginTop = 5;
    private int messageMarginBottom = 5;

    public ChatViewModify(Context context) {
        super(context);
        init(context);
    }

    public ChatViewModify(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        messageListView = new ListView(context);
        messageListView.setDivider(null);
        // TRANSCRIPT_MODE_NORMAL scrolls to new items only when the last item is already in view;
        // append also calls setSelection, so new messages are shown either way.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        messageListView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the space left above the input row.
        addView(messageListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputLayout.setBackgroundColor(Color.WHITE);
        inputView = new EditText(context);
        inputLayout.addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText("Send");
        // Like the chat view it stands for: the send button works only while there is text to send.
        sendButton.setEnabled(false);
        inputView.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces or newlines keeps the button
                // disabled.
                sendButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        inputLayout.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRightBubbleColor(int color) {
        rightBubbleColor = color;
        // Notifying rebinds the rows in view, so the new color reaches messages already shown as
        // well as later ones.
        adapter.notifyDataSetChanged();
    }

    public void setLeftBubbleColor(int color) {
        leftBubbleColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setRightMessageTextColor(int color) {
        rightMessageTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setLeftMessageTextColor(int color) {
        leftMessageTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setUsernameTextColor(int color) {
        usernameTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setSendTimeTextColor(int color) {
        sendTimeTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setDateSeparatorColor(int color) {
        dateSeparatorColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setSendButtonColor(int color) {
        // The button is not part of the list, so no adapter refresh is needed here.
        sendButton.setBackgroundColor(color);
    }

    public void setInputTextHint(String hint) {
        inputView.setHint(hint);
    }

    /** Space above each message, in dp. */
    public void setMessageMarginTop(int marginTop) {
        messageMarginTop = marginTop;
        adapter.notifyDataSetChanged();
    }

    /** Space below each message, in dp. */
    public void setMessageMarginBottom(int marginBottom) {
        messageMarginBottom = marginBottom;
        adapter.notifyDataSetChanged();
    }

    public void setOnClickSendButtonListener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    /** Appends an own message (shown on the side its rightMessage flag says) and scrolls to it. */
    public void send(Message message) {
        append(message);
    }

    /** Appends a message from the other user and scrolls to it. */
    public void receive(Message message) {
        // Same path as send: a message whose rightMessage flag is set still appears on the right,
        // because bind reads only that flag.
        append(message);
    }

    /** Puts an older message on top of the list and keeps the rows that were in view in place. */
    public void prependMessage(Message message) {
        // The position and pixel offset of the top visible row are saved before the insert.
        // Example: row 3 in view with its top at -20 px becomes row 4 after the insert, and
        // setSelectionFromTop(4, -20) puts it back where it was. With no row in view the offset
        // falls back to 0.
        int first = messageListView.getFirstVisiblePosition();
        View top = messageListView.getChildAt(0);
        int offset = top == null ? 0 : top.getTop();
        messages.add(0, message);
        adapter.notifyDataSetChanged();
        messageListView.setSelectionFromTop(first + 1, offset);
    }

    private void append(Message message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        // Jumps to the newest row, which exists because one was just added.
        messageListView.setSelection(messages.size() - 1);
    }

    private int dp(int value) {
        // The cast truncates the result; for example, 5 dp at density 1.5 gives 7.5, which becomes
        // 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // The year is checked too, so the same day of year in two different years counts as a new
        // day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** One row per message, built in code: date line, then icon, name, bubble and time. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so after prependMessage every message's id shifts by one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // Rows are built once and then recycled; the holder stored on the view's tag keeps the
            // child views, so bind only updates them.
            if (convertView == null) {
                holder = new RowHolder(parent.getContext());
                convertView = holder.root;
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.bind(position);
            return convertView;
        }
    }

    private class RowHolder {
        final LinearLayout root;
        final TextView dateView;
        final LinearLayout row;
        final ImageView iconView;
        final LinearLayout column;
        final TextView nameView;
        final TextView bubbleView;
        final TextView timeView;

        RowHolder(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(VERTICAL);

            dateView = new TextView(context);
            dateView.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(dateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            root.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            nameView = new TextView(context);
            bubbleView = new TextView(context);
            bubbleView.setPadding(dp(10), dp(6), dp(10), dp(6));
            timeView = new TextView(context);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            column.addView(nameView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(bubbleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(timeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(int position) {
            Message message = messages.get(position);
            Calendar createdAt = message.getCreatedAt();
            boolean right = message.isRightMessage();

            // The first row always shows a date. Later rows show one only when the previous
            // message falls on another day; for example, a message at 23:50 followed by one at
            // 00:10 the next day puts the date above the second.
            boolean newDay = position == 0 || !sameDay(messages.get(position - 1).getCreatedAt(), createdAt);
            dateView.setVisibility(newDay ? VISIBLE : GONE);
            dateView.setText(dateFormat.format(createdAt.getTime()));
            dateView.setTextColor(dateSeparatorColor);

            // A recycled row may have been laid out for the other side, so its children are
            // removed and re-added in this message's order: column then icon for the right side,
            // icon then column for the left.
            row.removeAllViews();
            LayoutParams iconParams = new LayoutParams(dp(40), dp(40));
            iconParams.leftMargin = dp(8);
            iconParams.rightMargin = dp(8);
            // Width 0 with weight 1 lets the column take all the width beside the 40 dp icon and
            // its two 8 dp margins.
            LayoutParams columnParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (right) {
                row.addView(column, columnParams);
                row.addView(iconView, iconParams);
            } else {
                row.addView(iconView, iconParams);
                row.addView(column, columnParams);
            }
            column.setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
            // The row was given LinearLayout params when it was added to root in the constructor,
            // so the cast holds. The margins are reapplied on each bind because the setters can
            // change them.
            LayoutParams rowParams = (LayoutParams) row.getLayoutParams();
            rowParams.topMargin = dp(messageMarginTop);
            rowParams.bottomMargin = dp(messageMarginBottom);
            row.setLayoutParams(rowParams);

            // A message without a user shows no icon and an empty name.
            iconView.setImageBitmap(message.getUser() == null ? null : message.getUser().getIcon());
            nameView.setText(message.getUser() == null ? "" : message.getUser().getName());
            nameView.setTextColor(usernameTextColor);

            // A new drawable on each bind keeps rows from sharing one drawable's color state.
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(8));
            bubble.setColor(right ? rightBubbleColor : leftBubbleColor);
            bubbleView.setBackground(bubble);
            bubbleView.setTextColor(right ? rightMessageTextColor : leftMessageTextColor);
            bubbleView.setText(message.getMessageText());

            // Shows only hour and minute; the day comes from the date line above.
            timeView.setText(timeFormat.format(createdAt.getTime()));
            timeView.setTextColor(sendTimeTextColor);
        }
    }
}
