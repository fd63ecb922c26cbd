/*
 * Shows a searchable list of products with an editable quantity per row and keeps the shared cart
 * in step with what is typed. The constructor keeps the caller's list as the visible rows and
 * copies it into a full backup, which filter() uses to rebuild the visible rows. Each bind tags
 * the quantity field and delete button with the row position, detaches the old watcher, fills the
 * card, then attaches a new watcher. A positive quantity adds the product through the hosting
 * activity; zero, empty or unparsable text removes its first cart entry whose code matches
 * ignoring case.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.layout.AdvanceOrderActivity;
import com.jalsalio.navneet.layout.OrderConformationActivity;
import com.jalsalio.navneet.model.ContactDetails;
import com.jalsalio.navneet.util.CartSession;

import java.util.ArrayList;
import java.util.Locale;

public class AdvanceOrderAdapter extends RecyclerView.Adapter<AdvanceOrderAdapter.AdvanceOrderViewHolder> {

    /**
     * The visible rows; this is the same list object the caller passed in, so filtering and
     * deleting change the caller's list too.
     */
    private ArrayList<ContactDetails> items = new ArrayList<>();
    /**
     * Every product from construction time, used as the source when filter() rebuilds the visible
     * rows.
     */
    private ArrayList<ContactDetails> allItems = new ArrayList<>();
    private Context context;

    public AdvanceOrderAdapter(Context context, ArrayList<ContactDetails> items) {
        this.items = items;
        this.context = context;
        LayoutInflater.from(context);

        allItems.addAll(items);
    }

    /**
     * Keeps products whose label or code contains the text, ignoring case in the default locale;
     * for example "ab" keeps a product with code "XAB1". An empty string restores every product.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // The visible list is emptied and refilled from the backup, so earlier filters do not
        // narrow later ones.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (ContactDetails item : allItems) {
                if (!item.getLabel().toLowerCase(Locale.getDefault()).contains(charText) && !item.getCode().toLowerCase(Locale.getDefault()).contains(charText)) {
                    continue;
                }
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AdvanceOrderViewHolder holder, final int position) {
        ContactDetails item = items.get(position);
        // The position is stored on the views so the listeners created below read the row the
        // holder is bound to when they fire.
        holder.quantityField.setTag(position);
        holder.deleteButton.setTag(position);
        if (holder.quantityWatcher != null) {
            holder.quantityField.removeTextChangedListener(holder.quantityWatcher);
        }

        if (item.getLabel() != null) {
            holder.productName.setText(" - " + item.getLabel());
        }
        if (item.getCode() != null) {
            holder.productId.setText(item.getCode());
        }
        if (item.getName() != null) {
            holder.productPrice.setText(item.getName());
        }
        holder.mrpView.setText("MRP: " + item.getDescription());

        // A null value shows an empty field. The previous quantity watcher is detached above, so
        // setText here does not fire it.
        holder.quantityField.setText(items.get(position).getValue());

        // With the watcher detached, a recycled card is repainted here.
        holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        // A stored quantity marks the card as chosen with the green background.
        if (item.getValue() != null) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#bef2d4"));
            holder.quantityField.setText(item.getValue());
        }
        holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = charSequence.toString();
                // Falls back to row 0 if the field carries no tag.
                int currentProdPos = 0;

                if (holder.quantityField.getTag() != null)
                    currentProdPos = (int) holder.quantityField.getTag();
                // The typed text is written back on every change, so the quantity stays on the
                // product object and reappears after scrolling or filtering.
                items.get(currentProdPos).setValue(holder.quantityField.getText().toString());

                // A positive quantity puts the product in the cart; zero or empty takes it out
                if (!str.equals("")) {
                    // Only plain integers parse; text such as "1.5" or "-" counts as zero.
                    int quantity;
                    try {
                        quantity = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    if (quantity > 0) {
                        // Only an AdvanceOrderActivity host receives added products; under any
                        // other host the card still turns green but nothing is added.
                        if (context instanceof AdvanceOrderActivity)
                            ((AdvanceOrderActivity) context).addToCart(items.get(currentProdPos));
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#bef2d4"));
                    } else {
                        // Only the first cart entry with a matching code is removed; for example
                        // typing "0" for code "P1" drops one "P1" entry.
                        for (int search = 0; search < CartSession.items.size(); search++) {
                            if (items.get(currentProdPos).getCode().equalsIgnoreCase(CartSession.items.get(search).getCode())) {
                                CartSession.items.remove(search);
                                break;
                            }
                        }
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                    }
                } else {
                    for (int search = 0; search < CartSession.items.size(); search++) {
                        if (items.get(currentProdPos).getCode().equalsIgnoreCase(CartSession.items.get(search).getCode())) {
                            CartSession.items.remove(search);
                            break;
                        }
                    }
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        holder.quantityField.addTextChangedListener(holder.quantityWatcher);

        // The delete button appears only when the host is OrderConformationActivity.
        if (context instanceof OrderConformationActivity) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);

        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.deleteButton.getTag() != null) {
                    // The row is removed from the visible list only; the backup still holds it, so
                    // a later filter() can show it again.
                    int tag = (int) holder.deleteButton.getTag();
                    items.get(tag).setValue(null);
                    items.remove(tag);
                    // A full refresh is used so every remaining row is rebound and its tags match
                    // the shifted positions.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public AdvanceOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advance_order_layout, viewGroup, false);
        return new AdvanceOrderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AdvanceOrderViewHolder extends RecyclerView.ViewHolder {
        EditText quantityField;
        TextView productName;
        TextView productId;
        TextView productPrice;
        TextView mrpView;
        ImageButton deleteButton;
        CardView cardView;
        /**
         * The watcher attached during the last bind, kept so the next bind can detach it before
         * reusing the field.
         */
        TextWatcher quantityWatcher;

        public AdvanceOrderViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardAdvanceOrderRow);
            productName = (TextView) itemView.findViewById(R.id.tvProductName);
            productPrice = (TextView) itemView.findViewById(R.id.tvProductPrice);
            quantityField = (EditText) itemView.findViewById(R.id.etProductQuantity);
            productId = (TextView) itemView.findViewById(R.id.tvProductId);
            mrpView = (TextView) itemView.findViewById(R.id.mrpView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ivDelete);
        }
    }
}
