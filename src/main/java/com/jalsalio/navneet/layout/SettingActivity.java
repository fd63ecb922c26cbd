/*
 * Settings screen: each button posts a caret-delimited request string through HttpPostTask, and
 * onResult parses the caret-delimited reply into the preferences file named by
 * AppConstants.settingKey. The tag given to each task ("Expense", "Scheme" or "Category") comes
 * back as webserviceCb and decides which tokens are read and which keys are written. A fourth
 * button stores the product selection mode from a single-choice dialog. btnActionClicked is wired
 * from the layout and branches on the clicked view's id.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.util.HttpPostTask;
import com.jalsalio.navneet.util.ResponseCallback;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SettingActivity extends Activity implements
		ResponseCallback<String> {

	private Header	header	= null;

	@Override
	public void onResult(String result, String webserviceCb) {

		ArrayList<String> resultarr = null;
		Log.e("SettingActivity", "onTaskComplete > webserviceCb : " + webserviceCb + ", result : " + result);

		// The status is the single character right after the first colon, so "^s:1^..." gives "1".
		// With no colon, indexOf returns -1 and the first character is read instead.
		int ind = result.indexOf(":");
		String resId = result.substring(ind + 1, ind + 2);
		Log.e("SettingActivity", "onTaskComplete > resId: " + resId);

		if (resId.equals("1")) {

			if (webserviceCb.equalsIgnoreCase("Expense")) {

				resultarr = new ArrayList<String>();
				int cnt = 0;

				// StringTokenizer skips empty tokens, so the leading caret adds nothing. For
				// "^s:1^i:3#5^n:A#B^" the tokens are "s:1", "i:3#5", "n:A#B", and index 0 is the
				// status token.
				StringTokenizer stk = new StringTokenizer(result, "^");
				while (stk.hasMoreTokens()) {
					resultarr.add(stk.nextToken());
					Log.e("SettingActivity", "resultarr > Token : " + resultarr.get(cnt));
					cnt++;
				}

				Log.e("SettingActivity", "onTaskComplete > else > resultarr.size : " + resultarr.size());

				// The expense reply must have at least three tokens, otherwise get throws
				// IndexOutOfBoundsException.
				String ex_id = resultarr.get(1);
				String ex_name = resultarr.get(2);
				// Keeps the text after the first colon, so "i:3#5" becomes "3#5"; a token with no
				// colon is kept whole.
				String strExID = ex_id.substring(ex_id.indexOf(":") + 1);
				String strExNm = ex_name.substring(ex_name.indexOf(":") + 1);
				Log.e("SettingActivity", "onTaskComplete > strExID : " + strExID);
				Log.e("SettingActivity", "onTaskComplete > strExNm : " + strExNm);

				SharedPreferences settings = getSharedPreferences(AppConstants.settingKey, MODE_PRIVATE);
				SharedPreferences.Editor spe = settings.edit();
				spe.putString("ExpenseId", strExID);
				spe.putString("ExpenseName", strExNm);
				spe.commit();

				// Ids and names are split on "#" and read in pairs. The names string therefore
				// needs at least as many parts as the ids, or nextToken throws
				// NoSuchElementException.
				StringTokenizer stId = new StringTokenizer(strExID, "#");
				StringTokenizer stNm = new StringTokenizer(strExNm, "#");

				ArrayList<String> arr = new ArrayList<String>();
				ArrayList<String> arrNm = new ArrayList<String>();
				cnt = 0;
				while (stId.hasMoreTokens()) {
					arr.add(stId.nextToken());
					arrNm.add(stNm.nextToken());
					Log.e("SettingActivity", "stId > Token :" + arr.get(cnt));
					Log.e("SettingActivity", "stNm > Token :" + arrNm.get(cnt));
					cnt++;
				}

				// Get Expense type
				strExID = settings.getString("ExpenseId", "");
				strExNm = settings.getString("ExpenseName", "");

				Log.e("SettingActivity", "onCreate > strExID2  :" + strExID);
				Log.e("SettingActivity", "onCreate > strExNm2  :" + strExNm);

			} else if (webserviceCb.equalsIgnoreCase("Category")) {

				resultarr = new ArrayList<String>();
				int cnt = 0;

				StringTokenizer stk = new StringTokenizer(result, "^");
				while (stk.hasMoreTokens()) {
					resultarr.add(stk.nextToken());
					Log.e("SettingActivity", "resultarr > Token : " + resultarr.get(cnt));
					cnt++;
				}

				Log.e("SettingActivity", "onTaskComplete > Category > resultarr.size : " + resultarr.size());

				// The category reply must have at least six tokens. The amount at index 5 is
				// stored whole, prefix included, while id and name are cut after their colon.
				String ex_id = resultarr.get(3);
				String ex_name = resultarr.get(4);
				String ex_Amt = resultarr.get(5);
				String strProID = ex_id.substring(ex_id.indexOf(":") + 1);
				String strProNm = ex_name.substring(ex_name.indexOf(":") + 1);
				String strProAmt = ex_Amt;

				Log.e("SettingActivity", "onTaskComplete > strProID : " + strProID);
				Log.e("SettingActivity", "onTaskComplete > strProNm : " + strProNm);
				Log.e("SettingActivity", "onTaskComplete > strProAmt : " + strProAmt);

				SharedPreferences proSettings = getSharedPreferences(AppConstants.settingKey, MODE_PRIVATE);
				SharedPreferences.Editor pspe = proSettings.edit();
				pspe.putString("ProductId", strProID);
				pspe.putString("ProductName", strProNm);
				pspe.putString("ProductAmt", strProAmt);
				pspe.commit();

			} else if (webserviceCb.equalsIgnoreCase("Scheme")) {

				resultarr = new ArrayList<String>();
				int cnt = 0;

				StringTokenizer stk = new StringTokenizer(result, "^");
				while (stk.hasMoreTokens()) {
					resultarr.add(stk.nextToken());
					Log.e("SettingActivity", "resultarr > Token : " + resultarr.get(cnt));
					cnt++;
				}

				Log.e("SettingActivity", "onTaskComplete > else > resultarr.size : " + resultarr.size());

				// Scheme replies follow the same layout as expense replies: id at token 1 and name
				// at token 2.
				String sch_id = resultarr.get(1);
				String sch_name = resultarr.get(2);
				String strSchId = sch_id.substring(sch_id.indexOf(":") + 1);
				String strSchNm = sch_name.substring(sch_name.indexOf(":") + 1);

				Log.e("SettingActivity", "onTaskComplete > strSchId : " + strSchId);
				Log.e("SettingActivity", "onTaskComplete > strSchNm : " + strSchNm);

				SharedPreferences settings = getSharedPreferences(AppConstants.settingKey, MODE_PRIVATE);
				SharedPreferences.Editor spe = settings.edit();
				spe.putString("SchemeId", strSchId);
				spe.putString("SchemeName", strSchNm);
				spe.commit();

			}

		} else {
			// Any status other than "1" is only logged, and the stored preferences stay unchanged.
			Log.e("SettingActivity", "onTaskComplete > else...");
		}

	}


	// Function that will be called by the button in xml
	public void btnActionClicked(View v) {
		Log.e("SettingActivity", "btnActionClicked...");

		String url = "";
		String mainurl = "";

		mainurl = AppConstants.baseUrl;
		if (v.getId() == R.id.btnUpdateExpenseType) {
			mainurl = mainurl + AppConstants.updateExpenseTypePage;
			Log.e("SettingActivity", "btnClickListener > mainUrl : " + mainurl);
			url = "^req:8^";
			Log.e("SettingActivity", "btnClickListener > url : " + url);

			HttpPostTask task = new HttpPostTask(SettingActivity.this, SettingActivity.this, "Expense");
			task.execute(mainurl, url);

		} else if (v.getId() == R.id.btnUpdateSchema) {

			mainurl = mainurl + AppConstants.updateSchemePage;
			url = "^req:6^un:" + SessionPreferences.getUserName() + "^";

			Log.e("SettingActivity", "btnClickListener > mainUrl : " + mainurl);
			Log.e("SettingActivity", "btnClickListener > url : " + url);

			HttpPostTask task = new HttpPostTask(SettingActivity.this, SettingActivity.this, "Scheme");
			task.execute(mainurl, url);

		} else if (v.getId() == R.id.btnUpdateProduct) {

			mainurl = mainurl + AppConstants.updateCategoryProductPage;
			url = "^req:16^un:" + SessionPreferences.getUserName() + "^";

			Log.e("SettingActivity", "btnClickListener > mainUrl : " + mainurl);
			Log.e("SettingActivity", "btnClickListener > url : " + url);

			HttpPostTask task = new HttpPostTask(SettingActivity.this, SettingActivity.this, "Category");
			task.execute(mainurl, url);

		} else if (v.getId() == R.id.btnProductSelectioMode) {

			// Index 0 maps to idKey and index 1 to nameKey, and the result is stored under
			// "ModeOfSelection".
			final CharSequence[] modes = {"Product Id", "Product Name"};

			AlertDialog.Builder sb = new AlertDialog.Builder(this);
			sb.setTitle("Mode of product selection.");
			// The -1 means nothing is pre-checked, so the currently stored mode is not shown. Each
			// tap writes its choice at once; no confirm button is set.
			sb.setSingleChoiceItems(modes, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {

							Toast.makeText(getApplicationContext(),
									modes[item], Toast.LENGTH_SHORT).show();

							String mod = "";

							switch (item) {
								case 0:
									mod = AppConstants.idKey;
									break;
								case 1:
									mod = AppConstants.nameKey;
									break;
							}

							Log.e("SettingActivity", "btnProductSelectioMode > modeOfSel :" + mod);

							SharedPreferences bc_settings = getSharedPreferences(AppConstants.settingKey, MODE_PRIVATE);
							SharedPreferences.Editor modspe = bc_settings.edit();
							modspe.putString("ModeOfSelection", mod);
							modspe.commit();

						}
					});
			AlertDialog alertDialog = sb.create();
			alertDialog.show();

		}

	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);

		// The header shows only its left button, labelled "Back".
		header = (Header) findViewById(R.id.headerSetting);
		header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
		header.attachActivity(SettingActivity.this, null, "Back", "", " Setting ");

	}
}
