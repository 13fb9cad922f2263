/*
 * RecyclerView adapter that shows one colored tile per entry of the colors array and marks the
 * selected tile with an indicator view. Each tile stores its index as a tag. Tapping a different
 * tile moves selectedIndex, rebinds the old and new tiles, and reports the new index to the
 * listener.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brimetia.network.R;

public class ColorChooserAdapter extends RecyclerView.Adapter {

    private Context context;
    private int selectedIndex;
    /**
     * Color resource ids, resolved with ContextCompat.getColor at bind time; the array length is
     * the item count.
     */
    private int[] colors;
    private ColorSelectedListener listener;

    public ColorChooserAdapter(Context context,
                               int[] colors,
                               int selected,
                               ColorSelectedListener listener) {
        this.context = context;
        this.colors = colors;
        this.selectedIndex = selected;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorHolder((ColorViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public ColorViewHolder createColorHolder(ViewGroup parent,
                                             int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The FrameLayout only supplies layout params for the inflated root; attachToRoot is
        // false, so the item is not added to it.
        ViewGroup container = new FrameLayout(context);
        return new ColorViewHolder(layoutInflater.inflate(
                R.layout.adapter_color_chooser, container, false));
    }

    public void bindColorHolder(ColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    public interface ColorSelectedListener {
        void onColorSelected(int index);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View indicatorView, itemView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            indicatorView = itemView.findViewById(R.id.adapter_color_chooser_indicator);
        }

        public void bindColor(int index) {
            itemView.setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(context, colors[index]));
            itemView.setTag(Integer.valueOf(index));
            itemView.setOnClickListener(this);

            indicatorView.setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // This is the index stored by bindColor, so it matches the position the tile was bound
            // to.
            int position = (Integer) v.getTag();

            // Tapping the current tile does nothing. Otherwise both the old and the new position
            // are rebound so that only the new one shows the indicator, and the listener receives
            // the index after the change.
            if (position != selectedIndex) {
                ColorChooserAdapter.this.notifyItemChanged(selectedIndex);
                selectedIndex = position;
                ColorChooserAdapter.this.notifyItemChanged(selectedIndex);

                if (listener != null)
                    listener.onColorSelected(selectedIndex);
            }
        }
    }
}
