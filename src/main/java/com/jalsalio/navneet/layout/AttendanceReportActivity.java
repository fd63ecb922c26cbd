/*
 * Shows one employee's attendance for a chosen date. Picking a date clears the old detail and
 * sends request "81" with that date. The reply fills the employee spinner with a "--Select--"
 * entry followed by each employee name. Choosing an employee shows that employee's HQ and month
 * and lists the daily rows through AttendanceAdapter. The reply handler and the selection handler
 * share the employees list, where spinner position p maps to index p - 1.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.network.RequestHelper2;
import com.jalsalio.navneet.network.ResponseListener;
import com.jalsalio.navneet.util.DatePickerHelper;
import com.jalsalio.navneet.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceReportActivity extends DrawerBaseActivity {

    private Spinner employeeSpinner = null;
    /**
     * Raw maps from the reply's "listemp"; each must hold "empnm", "HQ", "month" and "atndslist".
     */
    private ArrayList<HashMap> employees = new ArrayList<HashMap>();

    /**
     * Renders one row per day from maps holding "day", "remark" and a one-letter "atnds" code.
     */
    class AttendanceAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, Object>> items = null;
        private LayoutInflater inflater = null;

        public AttendanceAdapter(Activity a, ArrayList<HashMap<String, Object>> i) {
            activity = a;
            items = i;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the row map, so callers of getItem get an Integer.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class AttendanceViewHolder {
            public TextView dayText;
            public TextView attendanceText;
            public TextView remarkText;
        }

        /**
         * Reuses the recycled row and its holder from the tag when one is passed in, inflating
         * only when convertView is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AttendanceViewHolder attendanceViewHolder = new AttendanceViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.attendance_report_list_item, null);
                attendanceViewHolder.dayText = (TextView) convertView.findViewById(R.id.txtDay);
                attendanceViewHolder.attendanceText = (TextView) convertView.findViewById(R.id.txtAttendance);
                attendanceViewHolder.remarkText = (TextView) convertView.findViewById(R.id.txtRemark);
                convertView.setTag(attendanceViewHolder);
            } else {
                attendanceViewHolder = (AttendanceViewHolder) convertView.getTag();
            }

            // Each row map must hold "day" and "remark"; a missing key throws on toString inside
            // getView.
            attendanceViewHolder.dayText.setText(items.get(position).get("day").toString());
            attendanceViewHolder.remarkText.setText(items.get(position).get("remark").toString());

            // Codes map case-insensitively: P Present, A Absent, L Leave, H Holiday, W Weekend.
            // Any other code, e.g. "X", leaves the attendance cell blank.
            String attendance = items.get(position).get("atnds").toString();
            String attend = "";
            if (attendance != null) {
                if (attendance.equalsIgnoreCase("P")) {
                    attend = "Present";
                }
                else if (attendance.equalsIgnoreCase("A")) {
                    attend = "Absent";
                }
                else if (attendance.equalsIgnoreCase("L")) {
                    attend = "Leave";
                }
                else if (attendance.equalsIgnoreCase("H")) {
                    attend = "Holiday";
                }
                else if (attendance.equalsIgnoreCase("W")) {
                    attend = "Weekend";
                }
            }

            attendanceViewHolder.attendanceText.setText(attend);

            return convertView;
        }
    }

    /**
     * Position 0 is the "--Select--" entry and is ignored, so a real choice at position p reads
     * employees[p - 1]; e.g. the first name sits at position 1 and reads index 0. A missing key or
     * a wrong cast is caught and shown in an alert.
     */
    private AdapterView.OnItemSelectedListener detailSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                try {
                    TextView txtHq = (TextView) findViewById(R.id.txtHq);
                    txtHq.setText(employees.get(position-1).get("HQ").toString());

                    TextView txtMonth = (TextView) findViewById(R.id.txtMonth);
                    txtMonth.setText(employees.get(position-1).get("month").toString());

                    ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>)employees.get(position-1).get("atndslist");
                    AttendanceAdapter adapter = new AttendanceAdapter(AttendanceReportActivity.this, items);
                    ListView list = (ListView) findViewById(R.id.simpleListView);
                    list.setAdapter(adapter);
                }
                catch (Exception e) {
                    Log.e("AttendanceReportAct", "Exception: " + e);
                    DialogUtil.showAlert(AttendanceReportActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Handles the reply to request 81. It shows the detail area again and rebuilds the spinner,
     * leaving position 0 selected, which the selection listener ignores.
     */
    private final ResponseListener employeeResponseListener = new ResponseListener() {
        @Override
        public void onResponse(String action, HashMap response) {
            try {
                if (action.equalsIgnoreCase(AppConstants.attendanceReportPage)) {
                    findViewById(R.id.linAttendanceDetail).setVisibility(View.VISIBLE);
                    // Unchecked cast; if "listemp" is absent the loop throws and the catch shows
                    // the message in an alert.
                    employees = (ArrayList<HashMap>) response.get("listemp");
                    List<String> emps = new ArrayList<String>();
                    emps.add("--Select--");
                    for (int i = 0; i < employees.size(); i++) {
                        emps.add(employees.get(i).get("empnm").toString());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AttendanceReportActivity.this, android.R.layout.simple_spinner_item, emps);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    employeeSpinner.setAdapter(dataAdapter);
                }
            }
            catch (Exception e) {
                Log.e("AttendanceReportAct", "Exception: " + e);
                DialogUtil.showAlert(AttendanceReportActivity.this, AppConstants.appDisplayName, e.getMessage(), AppConstants.ALERT_BUTTON, null, null, null);
            }
        }
    };

    /**
     * Opens the date picker; nothing changes until a date is chosen, and cancelling leaves the
     * current report as it is.
     */
    public void btnClicked(View v) {
        DatePickerHelper.showDatePicker(this, new DatePickerHelper.DateSelectionCallback() {

            @Override
            public void onDateSelected(String date) {
                // The old detail is hidden, and the list and spinner are reset to an empty adapter
                // before the reply lands, so rows from the previous date are not shown against the
                // new one.
                findViewById(R.id.linAttendanceDetail).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btnReportDate)).setText(date);

                HashMap<String, Object> dataSet = new HashMap<String, Object>();
                dataSet.put("req", "81");
                dataSet.put("un", SessionPreferences.getUserName());
                dataSet.put("dt", date);
                RequestHelper2 ajaxHelper = new RequestHelper2(AttendanceReportActivity.this, employeeResponseListener);
                ajaxHelper.sendRequest(AppConstants.attendanceReportPage, dataSet);

                ArrayList<String> items = new ArrayList<String>();
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AttendanceReportActivity.this, android.R.layout.simple_spinner_item, items);
                ListView list = (ListView) findViewById(R.id.simpleListView);
                list.setAdapter(dataAdapter);

                List<String> emps = new ArrayList<String>();
                emps.add("--Select--");
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                employeeSpinner.setAdapter(dataAdapter);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);

        // The listener is attached once here, while the spinner's adapter is replaced on every
        // reply.
        employeeSpinner = (Spinner) findViewById(R.id.spinner);
        employeeSpinner.setOnItemSelectedListener(detailSelectionListener);
        employeeSpinner.setPrompt("Select Employee");

        Header header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        header.attachActivity(this, null, "Back", "Menu", "Attendance Report");
    }
}
