/*
 * Shows one card per GroupOverview in a SemesterData, titled with the group's short name and
 * colored by the group's color. Item count, view type and binding all read the SemesterData given
 * to the constructor. Every position uses the same view type and card holder.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.SemesterData;

/**
 * The context and data fields are protected, so subclasses can read them directly as well as
 * through the getters.
 */
public class SchoolTermBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected SemesterData schoolTermGroup;

    public SchoolTermBaseAdapter(Context context, SemesterData schoolTermGroup) {
        this.context = context;
        this.schoolTermGroup = schoolTermGroup;
    }

    public Context getContext() {
        return context;
    }

    public SemesterData getSchoolTermGroup() {
        return schoolTermGroup;
    }

    @Override
    public int getItemViewType(int position) {
        // A single fixed type, so every position gets a SchoolTermBaseViewHolder from
        // onCreateViewHolder.
        return 1;
    }

    @Override
    public int getItemCount() {
        return schoolTermGroup.getOverviews().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SchoolTermBaseViewHolder(LayoutInflater.from(getContext()).inflate(
                R.layout.adapter_school_term_base, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupOverview overview = getSchoolTermGroup().getOverviews().get(position);
        // The instanceof check lets a holder of another type pass through without a cast failure;
        // the overview is still looked up first.
        if (holder instanceof SchoolTermBaseViewHolder) {
            ((SchoolTermBaseViewHolder)holder).bind(overview);
        }
    }

    class SchoolTermBaseViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView titleView;
        private LinearLayout addContainer;

        public SchoolTermBaseViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.adapter_school_term_base_cardView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_school_term_base_title);
            addContainer = (LinearLayout) itemView.findViewById(R.id.adapter_school_term_base_add);
        }

        void bind(Group overview) {
            setTitle(overview.getShortName());
            setTitleColor(overview.getColor());
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        // a color of -1 means no color was set
        void setTitleColor(int color) {
            // With -1 the card stays white and the title keeps the default dark text. Any other
            // value fills the card with that color, and the title turns white to stand out against
            // it.
            titleView.setTextColor(ContextCompat.getColor(SchoolTermBaseAdapter.this.getContext(),
                    color == -1 ? android.R.color.primary_text_light : R.color.white));
            cardView.setCardBackgroundColor(color == -1 ?
                    ContextCompat.getColor(SchoolTermBaseAdapter.this.getContext(), R.color.white) : color);
        }
    }
}
