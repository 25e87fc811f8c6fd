/*
 * Edits an hourly service schedule and sends it to the server. A spinner picks activated (position
 * 0) or deactivated (other positions); two image buttons open time pickers for the start and end
 * hours. The fields hold two forms of each time: startTime/endTime are 24-hour "H:00" strings used
 * in requests and results, while timeFrom/timeTo are padded 12-hour strings for display. Done
 * sends "hr_on" with the id and both times, or "hr_off" with only the id. OnRestReceive then
 * either returns the chosen values to the caller with RESULT_FIRST_USER and finishes, or shows an
 * error. The caller must supply the schStatus, schFrom and schTo extras.
 */
package com.nortevo.android.doublenumber;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.ErrorModel;
import com.nortevo.android.doublenumber.models.GenericResponse;
import com.nortevo.android.doublenumber.models.RestendFacade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleActivity extends RoboSherlockFragmentActivity implements
        TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, IRestBase {

    private Spinner schSpinner;
    /**
     * Either "activated" or "deactivated". It controls which request Done sends and which text the
     * summaries show.
     */
    private String status = "activated";
    private TextView txtFrom, txtTo, txtViewFinal;
    private ImageButton imgBtnFrom, imgBtnTo;
    /**
     * Records which image button opened the time picker, because both pickers share the single
     * onTimeSet callback.
     */
    private int pickerId;
    private String timeFrom = "00:00";
    private String timeTo = "00:00";
    private String startTime = "00:00";
    private String endTime = "00:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        this.txtViewFinal = (TextView) findViewById(R.id.txtFinal);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        txtTo = (TextView) findViewById(R.id.txtTo);
        imgBtnFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgBtnTo = (ImageButton) findViewById(R.id.imgTo);

        schSpinner = (Spinner) findViewById(R.id.schSpinner);
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.schedule_service,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Registering the listener lets spinner selections, including the one made by code with
        // setSelection, update status and the enabled state of the controls.
        schSpinner.setOnItemSelectedListener(this);
        // Apply the adapter to the spinner
        schSpinner.setAdapter(adapter);

        Intent intent = getIntent();
        status = intent.getStringExtra("schStatus");
        timeFrom = intent.getStringExtra("schFrom");
        timeTo = intent.getStringExtra("schTo");
        // The incoming times double as the current 24-hour values. If the user picks nothing, Done
        // sends them back unchanged.
        startTime = timeFrom;
        endTime = timeTo;

        if (status.equals("activated")) {
            // Only the part before ':' is read, so the minutes are dropped and every label shows
            // ":00". Both extras need a numeric hour before the colon, or parseInt throws.
            int t1 = Integer.parseInt(timeFrom.split(":")[0]);
            int t2 = Integer.parseInt(timeTo.split(":")[0]);
            // The hour is converted to a 12-hour label. Worked values: 0 gives "12:00 AM", 12
            // gives "12:00 PM", 15 gives "3:00 PM", 9 gives "9:00 AM".
            String t1s = t1 % 12 == 0 ? (t1 < 12 ? "12:00 AM" : "12:00 PM") : (t1 % 12) + (t1 < 12 ? ":00 AM" : ":00 PM");
            String t2s = t2 % 12 == 0 ? (t2 < 12 ? "12:00 AM" : "12:00 PM") : (t2 % 12) + (t2 < 12 ? ":00 AM" : ":00 PM");
            String strText = getString(R.string.sch_active) + " from " + t1s
                    + " to " + t2s;
            txtFrom.setText(t1s);
            txtTo.setText(t2s);
            txtViewFinal.setText(strText);

        } else {
            // Index 1 of the schedule_service array is the deactivated entry; index 0 is
            // activated.
            schSpinner.setSelection(1);
            txtViewFinal.setText(getString(R.string.sch_deactive));

            txtFrom.setText("");
            txtTo.setText("");
        }

    }

    /**
     * Shared click handler that branches on the id of the tapped view.
     */
    public void btnTap(View w) {
        final Calendar c = Calendar.getInstance();
        final int hour = c.get(Calendar.HOUR_OF_DAY);

        switch (w.getId()) {
            case R.id.imgFrom:
                pickerId = R.id.imgFrom;
                // The picker opens at the current hour with minute 0 in 12-hour mode, because the
                // last argument false turns off 24-hour view.
                new TimePickerDialog(this, this, hour, 0, false).show();
                break;
            case R.id.imgTo:
                pickerId = R.id.imgTo;
                new TimePickerDialog(this, this, hour, 0, false).show();
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnDone:
                // The parameters are joined as plain text with no encoding. For example, start
                // hour 9 and end hour 17 give "id=<uuid>&start_time=9:00&end_time=17:00".
                if (status.equalsIgnoreCase("activated")) {
                    new RestendFacade(
                            this,
                            this,
                            "hr_on",
                            null,
                            "id=" + DNCompanionSharedPreferences.uuid + "&start_time="
                                    + this.startTime + "&end_time="
                                    + this.endTime, GenericResponse.class)
                            .getModel();
                } else {
                    new RestendFacade(this, this, "hr_off", null, "id="
                            + DNCompanionSharedPreferences.uuid, GenericResponse.class).getModel();
                }
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        switch (pickerId) {
            case R.id.imgFrom:
                startTime = hour + ":" + "00";
                timeFrom = new DecimalFormat("00").format(hour % 12 == 0 ? 12
                        : hour % 12) + ":" + "00";
                txtFrom.setText(timeFrom + (hour < 12 ? " AM" : " PM"));
                break;
            case R.id.imgTo:
                endTime = hour + ":" + "00";
                timeTo = new DecimalFormat("00").format(hour % 12 == 0 ? 12
                        : hour % 12) + ":" + "00";
                txtTo.setText(timeTo + (hour < 12 ? " AM" : " PM"));
                break;
        }
        // The summary is built from the current text of both labels, so it shows whatever the
        // other label holds, which is empty if it was cleared in onCreate.
        String strText = "Your service will be " + status + " from " + txtFrom.getText()
                + " to " + txtTo.getText();
        this.txtViewFinal.setText(strText);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int position,
            long id) {
        // Choosing position 0 rebuilds the summary from startTime/endTime, which must still begin
        // with a numeric hour. The from/to labels keep the text they had before.
        if (position == 0) {
            txtFrom.setEnabled(true);
            txtTo.setEnabled(true);
            txtViewFinal.setEnabled(true);
            imgBtnFrom.setEnabled(true);
            imgBtnTo.setEnabled(true);
            status = "activated";
            int t1 = Integer.parseInt(startTime.split(":")[0]);
            int t2 = Integer.parseInt(endTime.split(":")[0]);
            String t1s = t1 % 12 == 0 ? (t1 < 12 ? "12:00 AM" : "12:00 PM") : (t1 % 12) + (t1 < 12 ? ":00 AM" : ":00 PM");
            String t2s = t2 % 12 == 0 ? (t2 < 12 ? "12:00 AM" : "12:00 PM") : (t2 % 12) + (t2 < 12 ? ":00 AM" : ":00 PM");
            String strText = getString(R.string.sch_active) + " from " + t1s
                    + " to " + t2s;
            txtViewFinal.setText(strText);
        } else {
            // The from/to labels keep their text while disabled, and that text is what a later
            // successful reply returns as schResFrom/schResTo.
            txtFrom.setEnabled(false);
            txtTo.setEnabled(false);
            txtViewFinal.setEnabled(false);
            txtViewFinal.setText(getString(R.string.sch_deactive));

            imgBtnFrom.setEnabled(false);
            imgBtnTo.setEnabled(false);
            status = "deactivated";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void OnRestReceive(Object id, Object data) {
        // data is cast to an ArrayList and only its first element is examined. An element of any
        // type other than the two checked below gets no response.
        ArrayList<Object> returnedList = (ArrayList<Object>) data;

        if (returnedList.get(0) instanceof GenericResponse) {
            GenericResponse response = (GenericResponse) returnedList.get(0);

            if (response.getStatus().equalsIgnoreCase("ok")) {
                Intent resultIntent = new Intent();
                // The caller receives the status, the two display labels and the 24-hour times.
                // RESULT_FIRST_USER is the result code it should look for.
                resultIntent.putExtra("schResStatus", this.status);
                resultIntent.putExtra("schResFrom", this.txtFrom.getText().toString());
                resultIntent.putExtra("schResTo", this.txtTo.getText().toString());
                resultIntent.putExtra("schResStartTime", this.startTime);
                resultIntent.putExtra("schResEndTime", this.endTime);
                setResult(RESULT_FIRST_USER, resultIntent);
                finish();
            } else {
                // Showing Alert Message
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(this.getString(R.string.sch_error_title));
                alertDialog.setMessage(this.getString(R.string.sch_error_msg));
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After a rejected update, pressing OK closes the screen without setting a
                        // result.
                        finish();
                    }
                });
                alertDialog.show();
            }
        } else {
            if (returnedList.get(0) instanceof ErrorModel) {
                Log.d("returned", ((ErrorModel) returnedList.get(0)).getException());
                DNCompanionSharedPreferences.showErrorDialog(null, null, this);
            }
        }

    }

}
