/*
 * Lists expense transactions in a ListView, one row per entry of items, showing date, amount,
 * category and subcategory with view, edit and delete icons. Each icon carries its row position as
 * a tag, and the click listeners read that tag back. Viewing opens AddExpenseActivity with that
 * position. Deleting asks for confirmation, then deleteExpense posts the transaction id through
 * Retrofit; when the server answers "1", it removes that position from CommonUtils.productItems
 * and redraws the list. A loading dialog covers the request from the call until a callback runs.
 */
package com.jalsalio.navneet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.layout.AddExpenseActivity;
import com.jalsalio.navneet.model.MessageResponse;
import com.jalsalio.navneet.model.TransactionDetailsResponse;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CommonUtils;
import com.jalsalio.navneet.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpenseListAdapter extends BaseAdapter {
    /**
     * Row positions are indexes into this list; getCount and getView read it directly.
     */
    private ArrayList<TransactionDetailsResponse.TransactionDetail> items;
    private Context context;
    private LayoutInflater inflater;
    public ExpenseListAdapter(Context context, ArrayList<TransactionDetailsResponse.TransactionDetail> items){
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ExpenseViewHolder {
        TextView date,amount,category,subCategory;
        ImageView viewButton,deleteButton,editButton;

    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, not the transaction at that position.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // This new holder is used only for a freshly inflated row; a recycled view brings back the
        // holder saved in its tag.
        ExpenseViewHolder holder = new ExpenseViewHolder();
        if(view == null){
            // With a null parent, the row root's layout_ attributes are ignored, since no parent
            // supplies layout params.
            view = inflater.inflate(R.layout.expense_list_row, null);
            holder.date = (TextView) view.findViewById(R.id.txtExpDate);
            holder.amount = (TextView) view.findViewById(R.id.txtExpAmount);
            holder.category = (TextView) view.findViewById(R.id.txtCate);
            holder.subCategory = (TextView) view.findViewById(R.id.txtSubCate);
            holder.viewButton = (ImageView) view.findViewById(R.id.viewExp);
            holder.deleteButton = (ImageView) view.findViewById(R.id.deleteExp);
            holder.editButton = (ImageView) view.findViewById(R.id.editExp);
            view.setTag(holder);

        } else {
            holder = (ExpenseViewHolder) view.getTag();

        }
        // Tags are rewritten on every bind, so a recycled row's buttons report the position it now
        // shows rather than the one it showed before.
        holder.deleteButton.setTag(position);
        holder.editButton.setTag(position);
        holder.viewButton.setTag(position);
        final TransactionDetailsResponse.TransactionDetail data = items.get(position);
        // Only a flag equal to "Yes", ignoring case, shows the icon; anything else hides it with
        // GONE, and a null flag throws NullPointerException.
        if(data.getEditFlagVisible().equalsIgnoreCase("Yes"))
            holder.editButton.setVisibility(View.VISIBLE);
        else
            holder.editButton.setVisibility(View.GONE);
        if(data.getDeleteFlagVisible().equalsIgnoreCase("Yes"))
            holder.deleteButton.setVisibility(View.VISIBLE);
        else
            holder.deleteButton.setVisibility(View.GONE);
        holder.date.setText(data.getExpenseDate());
        holder.amount.setText(data.getExpenseAmount());
        holder.category.setText(data.getCategoryName());
        holder.subCategory.setText(data.getSubCategoryName());
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (Integer) view.getTag();
                // Only the index travels in the intent, with Type "View"; the transaction itself
                // is not passed.
                Intent i = new Intent(context, AddExpenseActivity.class);
                i.putExtra("Position",index);
                i.putExtra("Type","View");
                context.startActivity(i);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (Integer) view.getTag();
                TransactionDetailsResponse.TransactionDetail expenseByPos = items.get(index);
                final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppDialogTheme).create();
                dialog.setTitle("Alert !");
                dialog.setMessage("Are you sure want to Delete..!");
                dialog.setIcon(R.drawable.ic_launcher);
                // "No" sits on the neutral button and only dismisses the dialog.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Copy captured by the Yes listener; the transaction to delete is already fixed in
                // expenseByPos.
                final int finalIndex = index;
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExpense(finalIndex,expenseByPos.getExpenseTransId());
                    }
                });
                dialog.show();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (Integer) view.getTag();

            }
        });


        return view;
    }

    /**
     * The loading dialog is not cancelable, so it stays until a callback cancels it: the null-body
     * path, the end of onResponse and onFailure each do so.
     */
    private void deleteExpense(final int position, String expenseTransId) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...please wait.");
        loadingDialog.show();

        HashMap<String, Object> postData = new HashMap<>();
        postData.put("req", AppConstants.screenCode149);
        postData.put("un", SessionPreferences.getUserNameValue());
        postData.put("exp_trans_id", expenseTransId);

        final LoadingDialog finalLoadingDialog = loadingDialog;
        RetrofitClient.getClient().create(ApiService.class)
                .deleteTransactionDetails(postData)
                .enqueue(new Callback<MessageResponse>() {
                    @Override
                    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                        MessageResponse result = response.body();
                        // Retrofit gives a null body for a non-2xx status, so the dialog closes
                        // with no message shown.
                        if (result == null) {
                            finalLoadingDialog.cancel();
                            return;
                        }
                        // Only "1" removes the entry; the server message below is shown for
                        // success and failure alike. position is the index captured when the
                        // delete icon was tapped.
                        if (result.getResponse().equalsIgnoreCase("1")) {
                            CommonUtils.productItems.remove(position);
                            notifyDataSetChanged();
                        }

                        DialogUtil.showAlert(context, "Alert !", result.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                        finalLoadingDialog.cancel();
                    }

                    @Override
                    public void onFailure(Call<MessageResponse> call, Throwable t) {
                        // With a connection, the throwable's localized message is shown as a
                        // toast; without one, a fixed no-internet alert is shown instead.
                        if(NavneetApp.isNetworkConnected())
                            Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        else
                            DialogUtil.showAlert(context, "Alert !",
                                    "No internet connection available.",
                                    AppConstants.ALERT_BUTTON, null, null, null);
                        finalLoadingDialog.cancel();
                    }
                });
    }


}
