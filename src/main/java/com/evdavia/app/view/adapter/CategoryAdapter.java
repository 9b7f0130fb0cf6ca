/*
 * Lists document categories in a RecyclerView, each row showing the localized name and the total.
 * The list starts null and shows zero rows until loadCategories supplies one. Short and long taps
 * on a row go to one OnCategoryListItemListener with the row position and a flag telling which
 * kind. Each ViewHolder captures the listener when it is created, so setCategoryListItemListener
 * has to be called before the RecyclerView builds its rows.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.view.dto.DocumentCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private List<DocumentCategory> mcvCategories;
    private OnCategoryListItemListener listener;

    /**
     * longClick is false for a short tap and true for a long press, so one callback serves both.
     */
    public interface OnCategoryListItemListener {
        void onItemClick(View view, int position, boolean longClick);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView itemName;
        public TextView itemTotal;
        private OnCategoryListItemListener clickListener;

        public ViewHolder(View itemView, OnCategoryListItemListener clickListener) {
            super(itemView);

            this.itemName = (TextView) itemView.findViewById(R.id.item_name);
            this.itemTotal = (TextView) itemView.findViewById(R.id.item_total);
            this.clickListener = clickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's current position, which the owner can pass to
            // getItem.
            this.clickListener.onItemClick(view, getLayoutPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            this.clickListener.onItemClick(view, getLayoutPosition(), true);
            // Returning true consumes the long press, so no short click fires after it.
            return true;
        }
    }


    @Override
    public int getItemCount() {
        return this.mcvCategories == null ? 0 : this.mcvCategories.size();
    }

    /**
     * Expects loadCategories to have run and position to be below getItemCount().
     */
    public DocumentCategory getItem(int position) {
        return this.mcvCategories.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.evdavia_category_item, viewGroup, false);

        return new ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        DocumentCategory mcvCategory = this.mcvCategories.get(i);

        viewHolder.itemName.setText(mcvCategory.getLocalizedName());
        // The total is turned into text first, e.g. a total of 12 shows as "12".
        viewHolder.itemTotal.setText(Long.toString(mcvCategory.getTotal()));
    }

    /**
     * Replaces the list reference and redraws every row; passing null leaves an empty list.
     */
    public void loadCategories(List<DocumentCategory> mcvCategories) {
        this.mcvCategories = mcvCategories;
        this.notifyDataSetChanged();
    }

    public void setCategoryListItemListener(OnCategoryListItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays with the slot, not with the category, if the list is
        // reordered.
        return position;
    }
}
