/*
 * Lists NamedValue entries for the selection dialog in one of two modes. With checkboxes, any
 * number of entries can be flagged; without them, a checked text row acts as a single choice that
 * can also be cleared. The choice lives in each entry's flag rather than in the adapter, and the
 * entries are the caller's own objects, so the dialog reads the selection by scanning getItems()
 * for flags. Every row inflates one layout holding both widgets and shows only the one its mode
 * needs.
 */
package com.jalsalio.navneet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View inflatedView;
    private List<NamedValue> items = new ArrayList<NamedValue>();

    public List<NamedValue> getItems() {
        return items;
    }

    private List<NamedValue> allItems = new ArrayList<NamedValue>();
    private boolean checkboxVisible;

    /**
     * addAll copies references only, so flag changes made here show in the caller's list, and the
     * reverse is also true.
     */
    public SpinnerAdapter(Context context, List<NamedValue> data, boolean isCheckBoxVisible) {
        this.items.addAll(data);
        this.allItems.addAll(data);
        this.checkboxVisible = isCheckBoxVisible;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NamedValue item = items.get(position);
        final SpinnerItemHolder holder1 = (SpinnerItemHolder) holder;
        // The mode picks which widget is filled and shown; the other is hidden.
        if(checkboxVisible){
            holder1.checkBox.setTag(item);
            holder1.checkBox.setChecked(item.isFlag());
            holder1.checkBox.setText(item.getValue());
            holder1.container.setVisibility(View.VISIBLE);
            holder1.checkedText.setVisibility(View.GONE);
        }else{
            holder1.checkedText.setChecked(items.get(position).isFlag());
            holder1.checkedText.setTag(items.get(position));
            holder1.checkedText.setText(item.getValue());
            holder1.container.setVisibility(View.GONE);
            holder1.checkedText.setVisibility(View.VISIBLE);
        }
        // Writes the box's new checked state into the tagged entry and into the entry at the bound
        // position, which are the same object after a checkbox-mode bind.
        holder1.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                NamedValue l = (NamedValue) cb.getTag();
                l.setFlag(cb.isChecked());
                items.get(position).setFlag(cb.isChecked());
            }
        });

        holder1.checkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the entry bound to this row in single mode.
                if(v.getTag() != null){
                    SpinnerAdapter.this.toggleItem(holder1,(NamedValue)v.getTag());
                }
            }
        });
    }

    /**
     * Single-choice toggle. Tapping the chosen entry clears it and leaves nothing chosen; tapping
     * another clears every flag and then sets this one. With A chosen, tapping B leaves only B,
     * and tapping B again leaves none. The full rebind redraws the rows whose flags were cleared.
     */
    private void toggleItem(SpinnerItemHolder holder1, NamedValue item) {
        if(item.isFlag()){
            item.setFlag(false);
            holder1.checkedText.setChecked(false);
        }else{
            for(NamedValue namedValue : items){
                namedValue.setFlag(false);
            }
            item.setFlag(true);
            holder1.checkedText.setChecked(true);
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_dialog_for_spinner, parent, false);
        SpinnerItemHolder spinnerItemHolder = new SpinnerItemHolder(inflatedView);
        return spinnerItemHolder;
    }

    /**
     * Non-static holder with both mode widgets and the container shown in checkbox mode.
     */
    public final class SpinnerItemHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private CheckedTextView checkedText;
        private RelativeLayout container;
        public SpinnerItemHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxButton);
            container = (RelativeLayout) itemView.findViewById(R.id.routMultiSelect);
            checkedText = (CheckedTextView) itemView.findViewById(R.id.chkSingleSelect);
        }
    }
}
