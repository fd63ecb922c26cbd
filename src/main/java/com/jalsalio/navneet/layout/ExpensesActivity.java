/*
 * Shows a form of expense types loaded from the server, with one amount field and one comment
 * field per type, and posts the filled-in entries for a chosen date. onCreate asks for the type
 * list, and onResult parses the reply into expenseIds and expenseNames. It then calls
 * buildExpenseRows, which creates the input views. The header's Submit button runs
 * submitClickListener, which gathers non-empty amounts into '#'-joined fields of a '^'-delimited
 * request, and onResult reports the outcome. The date button opens a picker whose choice becomes
 * the date that is sent.
 */
package com.jalsalio.navneet.layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ExpensesActivity extends DrawerBaseActivity implements ResponseCallback<String> {
	/**
	 * Parent layout to which buildExpenseRows appends each expense type's label, amount row and
	 * comment row.
	 */
	private LinearLayout expenseContainer = null;
	private Button dateButton = null;
	
	/**
	 * Parallel lists filled from the server reply: index i of expenseIds and expenseNames describe
	 * the same expense type. buildExpenseRows adds the i-th amount and comment fields in the same
	 * order, so all four lists share indices.
	 */
	private ArrayList<String> expenseIds = new ArrayList<String>();
	private ArrayList<String> expenseNames = new ArrayList<String>();
	private ArrayList<EditText> amountEditTexts = new ArrayList<EditText>();
    private ArrayList<EditText> commentEditTexts = new ArrayList<EditText>();
    
    /**
     * Hold only the entries whose amount is not empty; the three lists stay index-aligned and are
     * cleared at the start of each submit.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private ArrayList<String> selectedAmounts = new ArrayList<String>();
    private ArrayList<String> selectedComments = new ArrayList<String>();
    
    
    /**
     * Opens the date picker only for the date button; the switch ignores clicks from any other
     * view.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("ExpensesActivity", "btnClickListener...");
			switch(v.getId()) {
				case R.id.btnExpenseDate:
					onCreateDialog(1).show();
					break;
				
			}			
		}
	};
	
	/**
	 * Runs from the header's right button, which onCreate wires through attachActivity.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			Log.e("ExpensesActivity", "btnHeaderClickListener...");
			
			// start each submission from the current input only
			selectedIds.clear();
			selectedAmounts.clear();
			selectedComments.clear();
			
			EditText tempEditText;
	
			boolean response = false;
			// Only rows with a typed amount are sent. The id comes from the tag buildExpenseRows
			// set on the amount field, so it matches that row's expense type.
			for(int i = 0; i < amountEditTexts.size(); i++) {
				tempEditText = amountEditTexts.get(i);
				String strVal = tempEditText.getText().toString();
				if(strVal.length() > 0) {
					response = true;
					selectedIds.add(tempEditText.getTag() + "");
					selectedAmounts.add(tempEditText.getText().toString());
					// '#' and '^' separate values and fields in the request, so they become spaces
					// in comments. An empty comment is sent as the text "null" so each amount
					// keeps a comment at the same position.
					if(commentEditTexts.get(i).getText().toString().length() > 0)
						selectedComments.add(commentEditTexts.get(i).getText().toString().replace('#', ' ').replace('^', ' '));
					else
						selectedComments.add("null");
				}
			}
			
			// Nothing is sent when every amount field is empty.
			if(response) {			
				String amount, strExId, strEpRemark;
				
				// Joins each list with '#' in row order. Example: amounts 50 and 20 typed for ids
				// 3 and 7 give exid:3#7 and amt:50#20, and msg holds the two comments in the same
				// order.
				amount = selectedAmounts.get(0);
				strExId = selectedIds.get(0);
				strEpRemark = selectedComments.get(0);
				for(int i = 1; i < selectedIds.size(); i++) {				
					amount += "#" + selectedAmounts.get(i);
					strExId += "#" + selectedIds.get(i);
					strEpRemark += "#" + selectedComments.get(i);
				}
				
				String url = AppConstants.baseUrl +  AppConstants.expenseAllPage;
				// The date is the date button's text: either today's date set in onCreate or the
				// last date picked through dateSetListener.
				String dtExp = dateButton.getText().toString();
				String userName = SessionPreferences.getUserName();
				
				// Request 35 is sent as '^'-separated key:value fields; the "Submit" tag below
				// selects the confirmation branch in onResult.
				String postData = "^req:35^" +
								  "un:" + userName + "^" +								  
								  "dtex:" + dtExp + "^" +
								  "exid:" + strExId + "^" +
								  "amt:" + amount + "^" +
								  "msg:" + strEpRemark + "^";
				
				new HttpPostTask(ExpensesActivity.this, ExpensesActivity.this, "Submit").execute(url, postData);
			}
		}
	};
	
	/**
	 * Builds a name label, an amount row and a comment row for every loaded expense type. Each
	 * amount field is tagged with its expense id, and both fields go into amountEditTexts and
	 * commentEditTexts. submitClickListener relies on this to map input back to ids. Views are
	 * appended, not replaced.
	 */
	public void buildExpenseRows(){
		for(int i = 0; i < expenseIds.size(); i++){
			TextView txtExName = new TextView(this);
			txtExName.setTextColor(Color.BLACK);
			txtExName.setText(expenseNames.get(i));
			
			LinearLayout.LayoutParams txtExNameParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                		LinearLayout.LayoutParams.WRAP_CONTENT);
			txtExNameParams.topMargin = 10;
			
			expenseContainer.addView(txtExName, txtExNameParams);
			
			LinearLayout linAmount = new LinearLayout(this);
			linAmount.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linAmountParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			TextView txtAmount = new TextView(this);
			txtAmount.setTextColor(Color.BLACK);
			txtAmount.setText("Amount(Rs):   ");
			LinearLayout.LayoutParams txtAmountParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                		LinearLayout.LayoutParams.MATCH_PARENT);
			txtAmountParams.topMargin = 5;
			
			EditText txtAmountEdit = new EditText(this);
			txtAmountEdit.setTag(expenseIds.get(i));
			txtAmountEdit.setBackgroundResource(R.drawable.editbg);
			txtAmountEdit.setPadding(2,0,2,0);
			// Restricts the amount field to numeric input.
			txtAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout.LayoutParams body00Params = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                		LinearLayout.LayoutParams.WRAP_CONTENT);			
			
			linAmount.addView(txtAmount, txtAmountParams);
			linAmount.addView(txtAmountEdit, body00Params);
			
			amountEditTexts.add(txtAmountEdit);
			
			expenseContainer.addView(linAmount, linAmountParams);
			
			LinearLayout linComments = new LinearLayout(this);
			linComments.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linCommentParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linCommentParams.topMargin = 5;
			
			TextView txtComments = new TextView(this);
			txtComments.setTextColor(Color.BLACK);
			txtComments.setText("Comments:    ");
						
			EditText txtCommentsEditText = new EditText(this);
			
			txtCommentsEditText.setBackgroundResource(R.drawable.editbg);
			txtCommentsEditText.setPadding(2,0,2,0);
			
			// The comment row reuses the amount row's LayoutParams objects for its label and
			// field.
			linComments.addView(txtComments, txtAmountParams);
			linComments.addView(txtCommentsEditText, body00Params);
			
			commentEditTexts.add(txtCommentsEditText);
			
			expenseContainer.addView(linComments, linCommentParams);
		}
	}
	
	/**
	 * Handles both server replies. The status is the single character right after the first ':';
	 * "1" means success, and anything else shows a server-error alert. Example: in a reply
	 * starting "x:1^…" that character is '1', so the tag decides what follows.
	 */
	@Override
	public void onResult(String result, String strCMethodName) {
		Log.e("ExpensesActivity", "onTaskComplete > webserviceCb : " + strCMethodName + ", result : " + result);

		String temp = result.substring(result.indexOf(":") + 1, result.indexOf(":") + 2);
		Log.e("ExpensesActivity", "onTaskComplete > temp: " + temp);
		if(temp.equals("1")){			
			// The "Submit" tag comes from submitClickListener; on success it only shows a
			// confirmation alert.
			if(strCMethodName.equalsIgnoreCase("Submit")){
				NoOpClickListener listener = new NoOpClickListener(1);
				DialogUtil.showAlert(ExpensesActivity.this, "Expense", "Expense submited succesfully.",
												"OK", null, null, listener);
				
			}
			else if(strCMethodName.equalsIgnoreCase("Expense")) {				
				ArrayList<String> arCBTTList = new ArrayList<String>();				
				
				// Splits the type-list reply on '^'. StringTokenizer skips empty tokens, so a
				// leading '^' does not produce an empty first entry.
				StringTokenizer stDataToken = new StringTokenizer(result, "^");
				
				int i = 0;
				while(stDataToken.hasMoreTokens()) {					
					arCBTTList.add(stDataToken.nextToken());
					Log.e("ExpensesActivity", "resultarr > Token : " + arCBTTList.get(i));
					i++;
				}
				
				String strExID, strExNm;
				
				Log.e("ExpensesActivity", "onTaskComplete > else > resultarr.size : " + arCBTTList.size());
				
				// Token 1 carries the ids and token 2 the names, each as '#'-joined text after its
				// first ':'. Example: tokens [a:1, b:3#7, c:Fuel#Food] give ids 3 and 7 with names
				// Fuel and Food.
				strExID = arCBTTList.get(1);
				strExNm = arCBTTList.get(2);			
				
				strExID = strExID.substring(strExID.indexOf(":") + 1);
				strExNm = strExNm.substring(strExNm.indexOf(":") + 1);
				
				Log.e("ExpensesActivity", "onTaskComplete > strExID : " + strExID);
				Log.e("ExpensesActivity", "onTaskComplete > strExNm : " + strExNm);
				
				StringTokenizer stId1 = new StringTokenizer(strExID, "#");
				StringTokenizer stNm1 = new StringTokenizer(strExNm, "#");
				
				i = 0;
				// Ids and names are read in step, one name per id, keeping the two lists
				// index-aligned for buildExpenseRows.
				while(stId1.hasMoreTokens()) {
					expenseIds.add(stId1.nextToken());					
					expenseNames.add(stNm1.nextToken());
					Log.e("ExpensesActivity", "stId > Token :" + expenseIds.get(i));
					Log.e("ExpensesActivity", "stNm > Token :" + expenseNames.get(i));
					i++;
				}
				
				// No views are built when the reply lists no ids.
				if(expenseIds.size() > 0)
					buildExpenseRows();
			}
		} else {
			Log.e("ExpensesActivity", "onTaskComplete > else...");
			NoOpClickListener listener = new NoOpClickListener(1);
			DialogUtil.showAlert(ExpensesActivity.this, "Expense", "server error! try later.",
											"OK", null, null, listener);
		}
	}
	
	/**
	 * Sets Submit as the header's right button, shows today's date and requests the expense type
	 * list (request 8). The reply arrives in onResult under the "Expense" tag, which builds the
	 * rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 

		 setContentView(R.layout.expensesactivity);
	    
	    header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
	    header.attachActivity(this,submitClickListener,"Back","Submit","Expenses");
	    
	    
	    expenseContainer = (LinearLayout)findViewById(R.id.linExpLayout);
	    dateButton = (Button)findViewById(R.id.btnExpenseDate);
	    
	    dateButton.setOnClickListener(dateClickListener);
	    dateButton.setText(NavneetApp.getCurrentDate());
	    
		String url = AppConstants.baseUrl + AppConstants.updateExpenseTypePage;
		
		Log.e("ExpensesActivity", "onCreate > mainUrl : " + url);
		Log.e("ExpensesActivity", "onCreate > url : " + "^req:8^");
        new HttpPostTask(ExpensesActivity.this, ExpensesActivity.this, "Expense").execute(url, "^req:8^");

	}
	
	/**
	 * Every call builds a new picker set to today's date, whatever the id, not to the date the
	 * button currently shows.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, R.style.AppDialogTheme, dateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            @Override
	            public void onDateSet(DatePicker view, int year, 
	            	int monthOfYear,int dayOfMonth) {	               
	            	// The picked date replaces the button text, which submitClickListener sends as
	            	// the expense date.
	            	String strCurDate = NavneetApp.formatDate(dayOfMonth, monthOfYear, year);

	            	dateButton.setText(strCurDate);
	            }
	        };

			    
    /**
     * Alert button listener with an empty handler, so OK only closes the alert.
     */
    private class NoOpClickListener implements DialogInterface.OnClickListener {
    	public NoOpClickListener(int i) {
		}
    	@Override
    	public void onClick(DialogInterface dialog, int which) {}
    }		
}
