/*
 * Lists stored system messages newest first, opens one on tap, deletes one after a long-press
 * confirmation, clears all through a confirm dialog, and marks everything read when created. The
 * msgs list is shared with the adapter, so later refreshes rewrite it in place instead of
 * replacing it. Deletes and clears only touch SystemMsgControl; the screen catches up when that
 * control's observable notifies the observer registered in onResume and removed in onPause, which
 * then requeries and redraws.
 */
package com.lornera.duilu.rongyun.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.observer.MainThreadObservable;
import com.lornera.duilu.observer.UiObserver;
import com.lornera.duilu.rongyun.SystemMsgItem;
import com.lornera.duilu.rongyun.SystemMsgManager;
import com.lornera.duilu.ui.SimpleConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class SystemMsgActivity extends BaseActivity {
    private ListView messageList;
    /**
     * Same list object the adapter holds, so after onCreate it is only cleared and refilled, never
     * reassigned.
     */
    private List<SystemMsgItem> msgs;
    MessageListAdapter msgAdapter;
    UiObserver msgObserver;
    private SimpleConfirmDialog clearDialog;
    private SimpleConfirmDialog deleteDialog;
    private TextView emptyView;
    private LinearLayout clearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message_list);
        messageList = (ListView) findViewById(R.id.message_list);
        emptyView = (TextView) findViewById(R.id.empty);
        clearLayout = (LinearLayout) findViewById(R.id.clear);

        // Must run before the adapter is built and before updateEmptyView, because both read
        // msgs.
        loadMessages(SystemMsgActivity.this);
        // Both dialogs are built once and reused; each show replaces the text and confirm listener
        // set before.
        deleteDialog = new SimpleConfirmDialog(this, R.style.dialog);
        clearDialog = new SimpleConfirmDialog(this, R.style.dialog);

        msgAdapter = new MessageListAdapter(this, msgs);
        messageList.setAdapter(msgAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes msgs directly, which holds rows in the order the adapter
                // draws them.
                SystemMsgItem msgItem = msgs.get(position);
                SystemMsgManager.getInstance().handleSystemMsgClick(msgItem);
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The confirm listener captures this press's position; the index check inside it
                // covers the list having changed in the meantime, for instance by an observer
                // refresh.
                deleteDialog.setConfirmText(getString(R.string.delete_system_msg));
                deleteDialog.setButtonClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position2, String tag) {
                        if (position >= 0 && position < msgs.size()) {
                            List<SystemMsgItem> needDelete = new ArrayList<SystemMsgItem>();
                            needDelete.add(msgs.get(position));
                            // The list on screen is not edited here; it changes only through
                            // refreshMessages, which runs from the observer.
                            SystemMsgControl.getInstance(SystemMsgActivity.this).deleteMessages(needDelete);
                        }
                    }
                }, 0);
                deleteDialog.show();
                return true;
            }
        });
        SystemMsgControl.getInstance(this).markAllRead();
        updateEmptyView();
    }

    private void loadMessages(Context context) {

        // Reversing the queried order puts the last returned record at the top: a query giving [a,
        // b, c] shows c, b, a.
        msgs = SystemMsgControl.getInstance(context).queryMessages();
        Collections.reverse(msgs);
        // The clear bar shows only when at least one message exists; zero hides it.
        updateClearView(msgs.size());
    }

    // Shows the empty hint only when there are no messages
    private void updateEmptyView() {
        if (msgs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearView(int count) {
        if (count > 0) {
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            clearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration spans resume to pause, so refreshes run only while the screen is in the
        // foreground.
        registerObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterObserver();
    }

    private void registerObserver() {
        final SystemMsgControl control = SystemMsgControl.getInstance(getApplicationContext());
        if (msgObserver == null) {
            // Built anew on each resume because unregisterObserver nulls the field.
            msgObserver = new UiObserver() {
                @Override
                public void update(Observable observable, Object data) {
                    refreshMessages();
                }
            };
        }
        MainThreadObservable notifier = control.getObservable().getObservable();
        notifier.addObserver(msgObserver);

    }

    private void unregisterObserver() {
        SystemMsgControl control = SystemMsgControl.getInstance(getApplicationContext());
        if (msgObserver != null) {
            control.getObservable().getObservable().deleteObserver(msgObserver);
            // Clearing the field lets the next registerObserver build and register a fresh observer.
            msgObserver = null;
        }
    }

    private void refreshMessages() {
        // Clearing and refilling keeps the adapter's reference valid; assigning a new list here
        // would leave the adapter drawing the old one.
        msgs.clear();
        msgs.addAll(SystemMsgControl.getInstance(this).queryMessages());
        Collections.reverse(msgs);
        // The empty hint and clear bar are recomputed from the new count, e.g. zero rows shows the
        // hint and hides the bar.
        msgAdapter.notifyDataSetChanged();
        updateEmptyView();
        updateClearView(msgs.size());
    }

    @Override
    public void onBackPressClick(View v) {
        finish();
    }

    /**
     * Reads the activity's msgs list by position; getItem and getItemId return fixed values, so
     * click handlers look rows up in msgs instead.
     */
    private class MessageListAdapter extends BaseAdapter {

        private List<SystemMsgItem> items;
        private LayoutInflater inflater;

        public MessageListAdapter(Context context, List<SystemMsgItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag, skipping inflation and view
            // lookups.
            if (convertView == null) {
                holder = new ItemViewHolder();

                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.system_msg_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position).getMsgContent());

            long time = items.get(position).getMsgTime();

            // A time of 0 is treated as having no timestamp, and the date text is left empty.
            holder.date.setText("");
            if (time != 0) {

                String dateStr = null;
                Date date = new Date(time);
                // Times within today show as hours and minutes, such as 09:30; any other day shows
                // year, month and day in the yyyy-MM-dd form.
                if (DateUtils.isToday(time)) {
                    // Formatters use the default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    dateStr = format.format(date);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    dateStr = format.format(date);
                }
                holder.date.setText(dateStr);
            }
            return convertView;
        }

    }

    /**
     * Caches one row's child views so getView looks them up once per inflated row.
     */
    final public class ItemViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView date;
    }

    /**
     * Uses the same reuse pattern as the delete dialog; confirming calls clearMessages, and the
     * screen empties only when the observer's refresh runs.
     */
    public void onClearPressClick(View v) {
        clearDialog.setConfirmText(getString(R.string.clear_system_msg));
        clearDialog.setButtonClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, String tag) {

                SystemMsgControl.getInstance(SystemMsgActivity.this).clearMessages();
            }
        }, 0);
        clearDialog.show();
    }
}
