package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.CategoryItem;

import java.util.ArrayList;

/**
 * One row per potential type, where the user types the potential amount. Typing stores the
 * amount on the item, so the list handed back by getSelectedItems carries what was entered.
 */
public class PotentialAdapter extends RecyclerView.Adapter<PotentialAdapter.PotentialViewHolder> {

    private ArrayList<CategoryItem> items = new ArrayList<>();
    private Context context;

    public PotentialAdapter(Context context, ArrayList<CategoryItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public PotentialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.potential_item, parent, false);
        return new PotentialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PotentialViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        holder.nameText.setText(item.getName());
        // The watcher writes this text back to the item at the holder's current position, which
        // is this item, so rebinding a recycled row does not move an amount to another item.
        holder.amountField.setText(item.getAmount());
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Every item, each with the amount typed for it ("" when none was typed).
     */
    public ArrayList<CategoryItem> getSelectedItems() {
        return items;
    }

    public class PotentialViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        EditText amountField;

        public PotentialViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_potential_name);
            amountField = (EditText) itemView.findViewById(R.id.et_potential_amount);
            amountField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        items.get(position).setAmount(s.toString());
                }
            });
        }
    }
}
