/*
 * Shows a titled list dialog of NamedValue entries and reports the flagged ones to the host
 * activity. newInstance packs the title, entries, mode flag and spinner identifier into the
 * arguments bundle. onCreateDialog unpacks them into fields, and onCreateView then builds the
 * list, a select-all box for identifiers 4 and 5, and OK and Cancel buttons. The host must
 * implement OnSelectionListener, which onAttach checks. OK sends the flagged entries and the
 * identifier back, while Cancel only closes the dialog.
 */
package com.jalsalio.navneet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class SpinnerDialogFragment extends androidx.fragment.app.DialogFragment {

    private SpinnerAdapter adapter;

    /**
     * The framework keeps arguments when it recreates the fragment, so all four values travel in
     * the bundle under fixed keys that are read back in onCreateDialog.
     */
    public static SpinnerDialogFragment newInstance(String title, ArrayList<NamedValue> data, boolean isCheckboxVisible, int spinnerIdentifier) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putSerializable("DATA_LIST", data);
        args.putBoolean("IS_CHECKBOX_VISIBLE", isCheckboxVisible);
        args.putInt("SPINNER_IDENTIFIER",spinnerIdentifier);
        SpinnerDialogFragment fragment = new SpinnerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String title;
    private ArrayList<NamedValue> items;
    private OnSelectionListener listener;
    private boolean checkboxVisible;
    private int spinnerIdentifier;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d =  super.onCreateDialog(savedInstanceState);
        // Removes the platform title bar; the layout has its own title view.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DialogFragment builds its dialog before it calls onCreateView, so these fields are set
        // by the time the view is made. Without arguments they keep their defaults: null title and
        // entries, single mode, and identifier 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.title = bundle.getString("TITLE");
            this.items = (ArrayList<NamedValue>) bundle.getSerializable("DATA_LIST");
            this.checkboxVisible = bundle.getBoolean("IS_CHECKBOX_VISIBLE");
            this.spinnerIdentifier = bundle.getInt("SPINNER_IDENTIFIER");
        }
        return d;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is checked, and one that lacks the interface fails at attach time
        // with a ClassCastException; any other context leaves the listener unset.
        if (context instanceof Activity){
            try{
                this.listener = (OnSelectionListener) context;
            }catch (ClassCastException e){
                throw new ClassCastException(context.toString() + " must implement MyInterface ");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_alert_dialog_layout,container,false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewDialog);
        TextView dialogTitle = (TextView) view.findViewById(R.id.title);
        Button okBtn = (Button)view.findViewById(R.id.okButton);
        Button cancelBtn = (Button)view.findViewById(R.id.cancelButton);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxAll);
        // Only spinners 4 and 5 offer the select-all box.
        if(spinnerIdentifier == 5 || spinnerIdentifier == 4){
            checkBox.setVisibility(View.VISIBLE);
        }else {checkBox.setVisibility(View.GONE);
        }

        dialogTitle.setText(title);
        // The adapter copies the list but shares its entries, so the flags set here and in the
        // adapter are the same flags.
        adapter = new SpinnerAdapter(getActivity(), items, checkboxVisible);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects flagged entries in list order, so with A and C flagged among A, B, C
                // the listener gets [A, C]. An empty result is still reported whenever the adapter
                // has entries, and the dialog closes in every case.
                selectedItems = new ArrayList<>();
                if(adapter != null && !adapter.getItems().isEmpty() && adapter.getItems() != null){
                    for(NamedValue namedValue : adapter.getItems()){
                        if(namedValue.isFlag())
                            selectedItems.add(namedValue);
                    }
                    listener.onSelectionChanged(selectedItems,spinnerIdentifier);
                }
                dismiss();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Sets or clears every entry's flag through the shared objects, then rebinds so
                // the rows show the change; unchecking the box also clears choices made row by
                // row.
                for(int i= 0; i<items.size(); i++){
                    NamedValue item = items.get(i);
                    if (b)
                        item.setFlag(true);
                    else
                        item.setFlag(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without reporting, and flags already toggled stay set on the shared
                // entries.
                dismiss();
            }
        });
        return view;
    }

    /**
     * Rebuilt on each OK tap.
     */
    private List<NamedValue> selectedItems;
}
