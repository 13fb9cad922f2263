/*
 * Shows a custom entry followed by each predefined grading system from GradingSystems, and hands
 * the chosen system's grade values to a GradingSystemListener. Each row view carries its adapter
 * position as its tag, and onClick subtracts one to get a system index, so the custom entry
 * becomes -1. The adapter itself is the click listener of every row, set once when a holder is
 * created.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Category;
import de.brimetia.network.util.GradingSystems;

import java.util.List;

public class GradingSystemChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private GradingSystemListener listener;

    public GradingSystemChooserAdapter(GradingSystemListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradingViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_locale_grading_system,
                parent, false));
    }

    /**
     * The tag is set on every bind because recycled holders move between positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GradingViewHolder)holder).setTag(position);
        if (position == 0) {
            ((GradingViewHolder)holder).setTexts(R.string.adapter_grading_system_custom_title,
                    R.string.adapter_grading_system_custom_sample);
        } else {
            // Shifts past the custom row to index the parallel title and sample arrays; position 3
            // reads index 2.
            position--;
            ((GradingViewHolder)holder).setTexts(GradingSystems.titleResIds[position],
                    GradingSystems.sampleResIds[position]);
        }
    }

    @Override
    public int getItemCount() {
        // One row per system plus the custom row at the top.
        return GradingSystems.getSystemCount() + 1;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // position 0 is the custom entry and maps to index -1
            listener.onGradingSystemSelected(
                    GradingSystems.getGradesForSystem(((int)v.getTag()) - 1));
        }
    }

    private class GradingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so setTag can reach the row view that onClick receives.
         */
        private View itemView;
        private TextView titleView, sampleView;

        private GradingViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(GradingSystemChooserAdapter.this);
            titleView = (TextView) itemView.findViewById(R.id.adapter_locale_grading_system_title);
            sampleView = (TextView) itemView.findViewById(R.id.adapter_locale_grading_system_sample);
        }

        private void setTag(int position) {
            itemView.setTag(position);
        }

        private void setTexts(int titleResId, int sampleResId) {
            titleView.setText(titleResId);
            sampleView.setText(sampleResId);
        }
    }

    /**
     * gradingValues is whatever GradingSystems.getGradesForSystem returns for the chosen index,
     * including index -1 for the custom entry.
     */
    public interface GradingSystemListener {
        void onGradingSystemSelected(List<Category> gradingValues);
    }
}
