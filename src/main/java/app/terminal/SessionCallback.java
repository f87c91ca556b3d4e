/*
 * Adapts a SessionList to a RecyclerView as numbered text rows. As a SessionList.Callback, each
 * onUpdate rebinds every row and then calls the AdapterListener, so it reads the list after the
 * rows already match it.
 */
package app.terminal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionList;

/**
 * Lists the sessions, one row each. It follows the session list (and a Term screen's flipper):
 * each change refreshes the rows and tells {@link #listener}; a chosen row goes to {@link #itemListener}.
 */
public final class SessionCallback extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SessionList.Callback {
    public final Context context;
    public SessionList sessionList;
    public AdapterListener listener;
    public SessionItemListener itemListener;

    public SessionCallback(SessionList sessionList, Context context) {
        this.sessionList = sessionList;
        this.context = context;
    }

    /**
     * Refreshes right after the swap, so the row count and titles come from the new list.
     */
    public void setSessionList(SessionList sessionList) {
        this.sessionList = sessionList;
        refresh();
    }

    /**
     * notifyDataSetChanged rebinds all rows, because SessionList only reports that something
     * changed, not which session.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void onUpdate() {
        refresh();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return sessionList == null ? 0 : sessionList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        row.setPadding(24, 24, 24, 24);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        // Rows count from 1: position 0 shows "1. " followed by the first session's title.
        row.setText((position + 1) + ". " + sessionList.get(position).title());
        // itemListener is read at click time, not at bind time, so it can be set after the rows
        // exist.
        row.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        });
    }
}
