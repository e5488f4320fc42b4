/*
 * ListView adapter over an in-memory list of InviteGiftItem rows. addItem and clear change the
 * list and then call notifyDataSetChanged so the list redraws. getView inflates
 * hw_item_invite_gift only when no recycled view is given, keeps the row's child views in an
 * InviteGiftHolder stored as the view's tag, and fills them from the item at that position.
 */
package com.torrora.android.sdk.facebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.facebook.ui.listitem.InviteGiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of invite gifts. A tap on a row's action icon goes to the listener with the row's position.
 */
public class InviteGiftAdapter extends BaseAdapter {

    public interface OnInviteItemClickListener {
        /**
         * index is the adapter position of the tapped row, and view is the action icon itself.
         */
        void onItemClick(int index, View view, InviteGiftHolder holder);
    }

    /**
     * Caches the findViewById results on the row's tag, so rebinding a recycled row skips the
     * lookups.
     */
    public static class InviteGiftHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;
        public TextView progress;
        public ImageView action;
    }

    private Context context;
    private List<InviteGiftItem> items = new ArrayList<>();
    private OnInviteItemClickListener listener;

    public InviteGiftAdapter(Context context) {
        this.context = context;
    }

    public void addItem(InviteGiftItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnInviteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names a slot in the list rather than a particular item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InviteGiftHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // built.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hw_item_invite_gift, parent, false);
            holder = new InviteGiftHolder();
            holder.icon = convertView.findViewById(R.id.hw_item_icon);
            holder.title = convertView.findViewById(R.id.hw_item_title);
            holder.description = convertView.findViewById(R.id.hw_item_description);
            holder.progress = convertView.findViewById(R.id.hw_item_progress);
            holder.action = convertView.findViewById(R.id.hw_item_action);
            convertView.setTag(holder);
        } else {
            holder = (InviteGiftHolder) convertView.getTag();
        }

        InviteGiftItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // Shown as progress/target, so progress 2 and target 5 display as "2/5".
        holder.progress.setText(item.getProgress() + "/" + item.getTarget());
        // VISIBLE is set again in the else branch because a recycled row may have been hidden for
        // an earlier item.
        if (item.getActionIconRes() == null) {
            holder.action.setVisibility(View.GONE);
        } else {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setImageResource(item.getActionIconRes());
        }
        // Set on every bind, so a recycled row reports its current position.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the taps.
                if (listener != null) {
                    listener.onItemClick(position, v, holder);
                }
            }
        });
        return convertView;
    }
}
