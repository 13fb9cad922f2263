/*
 * Lists a grading system's categories below a line graph of their values. Position 0 is the graph,
 * and each later position is one category, offset by one. The category list is kept by reference
 * and read directly by both holders. Each row's overflow view opens an edit/delete popup, and the
 * choice reaches the listener with the category's index in the list, taken from the tag stored at
 * bind time.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.holographlibrary.LineGraph;

import de.brimetia.network.R;
import de.brimetia.network.model.Category;

import java.util.List;

public class GradingSystemAdapter extends RecyclerView.Adapter {

    private List<Category> items;
    private Context context;
    private GradingSystemListener listener;

    public GradingSystemAdapter(Context context, List<Category> items,
                                GradingSystemListener listener) {
        super();
        this.listener = listener;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the graph; every other position is a category row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new GraphViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_grading_system_graph, parent, false));
                break;
            case 1:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_grading_system_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((GraphViewHolder)holder).bindGraph();
                break;
            case 1:
                ((ItemViewHolder)holder).bind(position - 1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    private class GraphViewHolder extends RecyclerView.ViewHolder {

        private LineGraph graph;

        private GraphViewHolder(View itemView) {
            super(itemView);
            graph = (LineGraph) itemView.findViewById(R.id.adapter_grading_system_graph_line);
        }

        private void bindGraph() {
            // Clears any earlier line first, because the holder can be bound again after the list
            // changes.
            graph.removeAllLines();
            com.echo.holographlibrary.Line lineSet = new com.echo.holographlibrary.Line();
            int highestValue = 0;
            // X is the list index and Y the category value. highestValue starts at 0, so negative
            // values never lower the top of the Y range.
            for (int i = 0; i < items.size(); i++) {
                lineSet.addPoint(new com.echo.holographlibrary.LinePoint(i, items.get(i).getValue()));
                highestValue = Math.max(highestValue, items.get(i).getValue());
            }
            lineSet.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.materialAmber500));
            // Pads both ranges by one unit on each side, e.g. 5 items span x from -1 to 5.
            graph.setRangeX(-1, items.size());
            graph.setRangeY(-1, highestValue + 1);
            // An empty list leaves the graph with no line after the clear above.
            if (items.size() > 0) graph.setLine(lineSet);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView, valueView;
        private View contextView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_grading_system_item_title);
            valueView = (TextView) itemView.findViewById(R.id.adapter_grading_system_item_value);
            this.contextView = itemView.findViewById(R.id.adapter_grading_system_item_context);
            this.contextView.setOnClickListener(this);
        }

        private void bind(int position) {
            titleView.setText(items.get(position).getName());
            valueView.setText(context.getString(R.string.adapter_grading_system_value_colon) + " " + items.get(position).getValue());
            // The tag is the list index, read back as an int in onClick once a menu item is
            // chosen.
            contextView.setTag(position);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.adapter_grading_system_item_context:
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.inflate(R.menu.adapter_task);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_adapter_task_edit:
                                    if (listener != null) listener.onItemEdit((int) v.getTag());
                                    break;
                                case R.id.menu_adapter_task_delete:
                                    if (listener != null) listener.onItemDelete((int) v.getTag());
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                    break;
            }
        }
    }

    /**
     * The positions are indices into the list given to the constructor, not adapter positions.
     */
    public interface GradingSystemListener {
        void onItemEdit(int position);
        void onItemDelete(int position);
    }

}
