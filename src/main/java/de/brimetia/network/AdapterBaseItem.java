/*
 * Shows a list of BaseItem entries in a RecyclerView, one row per entry in the list given at
 * construction, and reports taps by item id. Each row view is inflated in onCreateViewHolder and
 * filled in onBindViewHolder. Filling writes the item's color, title and detail line into the row
 * and stores the item id as the row view's tag, so the click handler can read it back without
 * keeping the item.
 */
package de.brimetia.network;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.list.BaseItem;

import java.util.List;

class AdapterBaseItem extends RecyclerView.Adapter {

     private final Context context;
    /**
     * The list is held as given, not copied, so getItemCount and binding always read the caller's
     * current list.
     */
    private final List<? extends BaseItem> baseItems;

    private OnItemClickListener mClickListener;

    AdapterBaseItem(Context context, List<? extends BaseItem> baseItems,
                           OnItemClickListener listener) {
        this.context = context;
        this.baseItems = baseItems;
        this.mClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).setBaseItem(baseItems.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_task, parent, false));
    }

    @Override
    public int getItemCount() {
        return baseItems.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final View background;
        private final TextView title;
        private final TextView details;

        private BaseViewHolder(View view) {
            super(view);
            this.background = view;
            this.background.setOnClickListener(this);
            this.title = (TextView) view.findViewById(R.id.adapter_task_title);
            this.details = (TextView) view.findViewById(R.id.adapter_task_details);
        }

        private void setBaseItem(BaseItem baseItem) {
            background.setBackgroundColor(baseItem.getColor());
            background.setTag(baseItem.getId());
            title.setText(baseItem.getTitle());

            // Description and subject are joined with a comma only when both exist, so "Read" and
            // "Math" give "Read, Math"; with no description the subject is used alone.
            String detailText = baseItem.hasDescription() ? baseItem.getDescription() + (baseItem.hasSubject() ? ", " : "") + baseItem.getSubject() : baseItem.getSubject();
            if (detailText.length() > 0) {
                details.setText(detailText);
            } else {
                // An empty detail line falls back to the item's start time, shown with weekday,
                // date, abbreviated month, year and time.
                details.setText(DateUtils.formatDateTime(context, baseItem.getStartTime(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }

        public void onClick(View view) {
            // Reads back the id that setBaseItem stored as the tag; taps are dropped when no
            // listener was given.
            if (mClickListener != null) mClickListener.onItemClicked((long) view.getTag());
        }
    }

    interface OnItemClickListener {
        void onItemClicked(long id);
    }
}
