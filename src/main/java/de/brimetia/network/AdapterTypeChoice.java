/*
 * Lists the fixed choices from the add_choices string array resource as tappable rows and reports
 * which index was tapped. The row count is the array length, and each bound row shows the title at
 * its position. The holder keeps that position so its click handler can pass it to the listener.
 */
package de.brimetia.network;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class AdapterTypeChoice extends RecyclerView.Adapter {

    private OnItemClickListener mClickListener;
    private String[] titles;
    private Context mContext;


    AdapterTypeChoice(Context context, OnItemClickListener listener) {
        mClickListener = listener;
        mContext = context;

        titles = context.getResources().getStringArray(R.array.add_choices);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_type_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TypeViewHolder) holder).setPosition(position);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    interface OnItemClickListener {
        void onItemClick(int position);
    }


    private class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView title;

        private int mPosition;

        TypeViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.title = (TextView) view.findViewById(R.id.adapter_type_choice_title);
        }

        private void setPosition(int position) {
            this.title.setText(titles[position]);
            // Kept per holder because a recycled holder is rebound to another position; onClick
            // reports the position from the most recent bind.
            mPosition = position;
        }

        public void onClick(View view) {
            // Without a listener, taps do nothing.
            if (mClickListener != null) {
                mClickListener.onItemClick(mPosition);
            }
        }
    }
}
