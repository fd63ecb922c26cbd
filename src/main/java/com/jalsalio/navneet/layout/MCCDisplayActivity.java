/*
 * Opens either the MCC request list or the MCC actual list for the retailer this screen was
 * started with. It forwards that retailer's id and name under the same "RetailerId" and
 * "RetailerName" keys it received.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalsalio.navneet.R;

public class MCCDisplayActivity extends Activity {
    private Header header = null;
    String retailerId = "";
    String retailerName = "";

    /**
     * Takes the clicked view; any view other than the two known buttons returns early, so intent
     * is never null when the extras are added.
     */
    public void btnClicked(View v){
        Intent intent = null;
        if(v.getId() == R.id.btnMCCRequest){
            intent = new Intent(MCCDisplayActivity.this,MCCRequestListActivity.class);
        }
        else if(v.getId() == R.id.btnMCCActual){
            intent = new Intent(MCCDisplayActivity.this,MCCActualListActivity.class);
        }
        else {
            return;
        }

        intent.putExtra("RetailerId",retailerId);
        intent.putExtra("RetailerName",retailerName);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mccdisplayactivity);

        header = (Header)this.findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(MCCDisplayActivity.this,null,"Back","Submit","Display");
        // If the launching intent has no extras, getExtras returns null and the resulting
        // exception is only logged; both fields then stay empty strings and are forwarded as such.
        try{
            Bundle extras = getIntent().getExtras();
            retailerId = extras.getString("RetailerId");
            retailerName = extras.getString("RetailerName");
        }catch (Exception e){
            Log.e("MCCDisplayActivity", "onCreate > Exception : " + e);
        }


    }
}
