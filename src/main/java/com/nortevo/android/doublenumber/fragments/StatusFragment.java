/*
 * Shows the user's subscription status and lets them change it through server requests. Each
 * button and switch calls performRestOperation, which starts a RestendFacade request; its reply
 * comes back to OnRestReceive through the IRestBase callback. onCreateView also asks for "status"
 * once. OnRestReceive fills the number, expiry, schedule text, switches and button visibility from
 * a StatusResponse, and after a "sub" or "unsub" reply it asks for status again. The schedule
 * strings are kept in fields so ScheduleActivity can be opened with the current values and its
 * result written back.
 */
package com.nortevo.android.doublenumber.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.IRestBase;
import com.nortevo.android.doublenumber.R;
import com.nortevo.android.doublenumber.ScheduleActivity;
import com.nortevo.android.doublenumber.models.BaseModel;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.ErrorModel;
import com.nortevo.android.doublenumber.models.GenericResponse;
import com.nortevo.android.doublenumber.models.RestendFacade;
import com.nortevo.android.doublenumber.models.StatusResponse;

import java.util.ArrayList;

public class StatusFragment extends RoboSherlockFragment implements IRestBase {


    /**
     * Static, so it is shared by every instance of the fragment. When it is false, the switch
     * listeners skip their server calls. OnRestReceive clears it while it sets the switches from
     * server data, so those programmatic changes are not sent back as requests.
     */
    private static boolean bChangeListener;
    /**
     * Schedule state handed to ScheduleActivity. "deactivated" with 00:00 times means no schedule;
     * OnRestReceive and onActivityResult overwrite these fields.
     */
    private String schStatus = "deactivated";
    private String schFromTime = "00:00";
    private String schToTime = "00:00";

    /**
     * Each new instance turns the shared listener flag back on.
     */
    public StatusFragment() {
        bChangeListener = true;
    }


    /**
     * Inflates the layout, ties each control to a server operation and starts the first "status"
     * request before returning the view. The status data reaches the screen later through
     * OnRestReceive. Only an immediate ErrorModel, such as the offline case, shows the generic
     * network error dialog here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_status, container, false);
        CompoundButton service = (CompoundButton) res.findViewById(R.id.servicecheckbox);
        CompoundButton mcn = (CompoundButton) res.findViewById(R.id.mcncheckbox);
        Button btnSub = (Button) res.findViewById(R.id.subbutton);
        Button btnUnsub = (Button) res.findViewById(R.id.unsubbutton);
        Button btnRenew = (Button) res.findViewById(R.id.renewbutton);
        Button btnSch = (Button) res.findViewById(R.id.btnSch);

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRestOperation("sub", "id=" + DNCompanionSharedPreferences.uuid);
            }
        });
        btnUnsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRestOperation("unsub", "id=" + DNCompanionSharedPreferences.uuid);
            }
        });
        // Renew sends the same "sub" operation as subscribe, so its reply also triggers a status
        // refresh in OnRestReceive.
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRestOperation("sub", "id=" + DNCompanionSharedPreferences.uuid);
            }
        });


        // Fires on user taps and also on setChecked calls; the flag check keeps the second kind
        // from sending "on" or "off".
        service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (bChangeListener) {
                    performRestOperation(isChecked ? "on" : "off", "id=" + DNCompanionSharedPreferences.uuid);
                }
            }
        });

        mcn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (bChangeListener) {
                    performRestOperation(isChecked ? "mcn_on" : "mcn_off", "id=" + DNCompanionSharedPreferences.uuid);
                }
            }
        });

        // Opens the schedule editor with the current schedule as extras; request code 1 and its
        // result are handled in onActivityResult.
        btnSch.setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View v) {
                Intent schIntent = new Intent(getActivity(), ScheduleActivity.class);
                schIntent.putExtra("schStatus", schStatus);
                schIntent.putExtra("schFrom", schFromTime);
                schIntent.putExtra("schTo", schToTime);
                startActivityForResult(schIntent, 1);
            }
        });
        BaseModel bm = new RestendFacade(this, getActivity(), "status", null, "id=" + DNCompanionSharedPreferences.uuid, StatusResponse.class).getModel();
        if (bm instanceof ErrorModel) {
            DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
        }
        return res;
    }

    /**
     * Receives every reply started by this fragment, keyed by the operation id string: "status",
     * "sub", "unsub", "on", "off", "mcn_on" or "mcn_off". Returns early when the fragment has no
     * view, for example after the view has been destroyed.
     */
    @Override
    public void OnRestReceive(Object id, Object data) {
        if (getView() == null) return;
        View switches = getView().findViewById(R.id.switches);
        Button btnSub = (Button) getView().findViewById(R.id.subbutton);
        Button btnUnsub = (Button) getView().findViewById(R.id.unsubbutton);
        Button btnRenew = (Button) getView().findViewById(R.id.renewbutton);
        // Replies arrive as a list of models, and only the first element is used.
        if (data instanceof ArrayList) {
            data = ((ArrayList) data).get(0);
        }
        if (((String) id).equalsIgnoreCase("status")) {
            if (data instanceof StatusResponse) {
                // A status other than OK is shown as a forced exit: the dialog's OK button clears
                // stored settings and reopens registration.
                if (!((StatusResponse) data).getStatus().equalsIgnoreCase("OK")) {
                    DNCompanionSharedPreferences.showErrorDialog("Invalid Device", "You have registered Double Number Companion on another device, please uninstall and install application again to make this your primary device.", getActivity(), true);
                    return;
                } else {
                    Log.d("DNCOMP", "status received");
                    ((TextView) getView().findViewById(R.id.phnum)).setText(((StatusResponse) data).getVirtualnum());
                    ((TextView) getView().findViewById(R.id.expiry)).setText(((StatusResponse) data).getExpiry_date());
                    // An empty start time means no schedule is set, so the stored schedule goes
                    // back to its defaults.
                    if (((StatusResponse) data).getStartTimeOfDay().equalsIgnoreCase("")) {
                        schStatus = "deactivated";
                        schToTime = "00:00";
                        schFromTime = "00:00";
                        ((TextView) getView().findViewById(R.id.txtScheduleStatus)).setText(getString(R.string.sch_deactive));
                        ((TextView) getView().findViewById(R.id.txtFromTo)).setText("");
                    } else {
                        schStatus = "activated";
                        schToTime = ((StatusResponse) data).getEndTimeOfDay();
                        schFromTime = ((StatusResponse) data).getStartTimeOfDay();
                        // Only the hour before the colon is used, so minutes are not shown. For
                        // example, "15:30" gives 15; 15 % 12 = 3, and since 15 >= 12 the text is
                        // "3:00 PM".
                        int fromTimeHour = Integer.parseInt(((StatusResponse) data).getStartTimeOfDay().split(":")[0]);
                        int toTimeHour = Integer.parseInt(((StatusResponse) data).getEndTimeOfDay().split(":")[0]);
                        String fromTime;

                        // Hours 0 and 12 both give 0 modulo 12 and are shown as 12, split by the <
                        // 12 test: 0 becomes "12:00 AM" and 12 becomes "12:00 PM".
                        if (fromTimeHour % 12 == 0) fromTime = fromTimeHour < 12 ? "12:00 AM" : "12:00 PM";

                        else fromTime = "" + (fromTimeHour % 12) + ((fromTimeHour < 12) ? ":00 AM" : ":00 PM");

                        String toTime;

                        if (toTimeHour % 12 == 0) toTime = toTimeHour < 12 ? "12:00 AM" : "12:00 PM";

                        else toTime = "" + (toTimeHour % 12) + ((toTimeHour < 12) ? ":00 AM" : ":00 PM");

                        ((TextView) getView().findViewById(R.id.txtScheduleStatus)).setText(getString(R.string.sch_active));
                        ((TextView) getView().findViewById(R.id.txtFromTo)).setText("From " + fromTime + " to " + toTime);
                    }


                    boolean bServiceStatus, bMcnStatus;

                    // The server sends 1 for enabled; any other value counts as off.
                    if (((StatusResponse) data).getNumeric() == 1) bServiceStatus = true;

                    else bServiceStatus = false;

                    if (((StatusResponse) data).getMcn() == 1) bMcnStatus = true;

                    else bMcnStatus = false;

                    CompoundButton service = (CompoundButton) getView().findViewById(R.id.servicecheckbox);
                    CompoundButton mcn = (CompoundButton) getView().findViewById(R.id.mcncheckbox);
                    // The flag is cleared around setChecked so the listeners do not echo the
                    // server's state back as "on"/"off" or "mcn_on"/"mcn_off" requests.
                    bChangeListener = false;
                    service.setChecked(bServiceStatus);
                    mcn.setChecked(bMcnStatus);
                    bChangeListener = true;
                    // Set subscribe button visibility
                    if (bServiceStatus) {
                        // While the service is on, subscribe is hidden and unsubscribe, renew and
                        // the switches are shown; the else branch is the exact reverse.
                        btnSub.setVisibility(View.GONE);
                        btnUnsub.setVisibility(View.VISIBLE);
                        btnRenew.setVisibility(View.VISIBLE);
                        switches.setVisibility(View.VISIBLE);
                    } else {
                        btnSub.setVisibility(View.VISIBLE);
                        btnUnsub.setVisibility(View.GONE);
                        btnRenew.setVisibility(View.GONE);
                        switches.setVisibility(View.GONE);
                    }


                }
            } else {
                // A status reply that is not a StatusResponse, such as an ErrorModel from a failed
                // request, shows the generic error.
                DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
            }
        }
        // Replies to the switch and subscription operations come back as GenericResponse; an ERROR
        // status shows the generic error dialog.
        if (data instanceof GenericResponse && ((GenericResponse) data).getStatus().equalsIgnoreCase("ERROR")) {
            DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
        }
        // if subscribe or unsubscribe, do a status request again.
        if (((String) id).equalsIgnoreCase("sub") || ((String) id).equalsIgnoreCase("unsub")) {
            // A new facade is built because an AsyncTask can be executed only once. Unless the
            // response type reports itself mandatory, a recent cached status can be delivered
            // without a network call.
            BaseModel bm = new RestendFacade(StatusFragment.this, getActivity(), "status", null, "id=" + DNCompanionSharedPreferences.uuid, StatusResponse.class).getModel();
            if (bm instanceof ErrorModel) {
                DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
            }
        }
    }

    /**
     * Starts one named operation on the server, using the stored device uuid as the query and
     * expecting a GenericResponse. The reply arrives in OnRestReceive under the same id.
     */
    private void performRestOperation(String id, String params) {
        BaseModel bm = new RestendFacade(StatusFragment.this, getActivity(), id, null, "id=" + DNCompanionSharedPreferences.uuid, GenericResponse.class).getModel();
        if (bm instanceof ErrorModel) {
            DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
        }
    }

    /**
     * RESULT_FIRST_USER is the result that carries a saved schedule; any other result leaves the
     * fields and labels unchanged. The raw start and end times are kept for the next launch of
     * ScheduleActivity, while the From/To label uses the display text it returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_FIRST_USER) {
            schStatus = data.getStringExtra("schResStatus");
            String schFromText = data.getStringExtra("schResFrom");
            String schToText = data.getStringExtra("schResTo");
            schFromTime = data.getStringExtra("schResStartTime");
            schToTime = data.getStringExtra("schResEndTime");
            if (schStatus.equals("deactivated")) {
                ((TextView) getActivity().findViewById(R.id.txtScheduleStatus)).setText(getString(R.string.sch_deactive));
                ((TextView) getActivity().findViewById(R.id.txtFromTo)).setText("");
            } else {
                ((TextView) getActivity().findViewById(R.id.txtScheduleStatus)).setText(getString(R.string.sch_active));
                ((TextView) getActivity().findViewById(R.id.txtFromTo)).setText("From " + schFromText + " to " + schToText);
            }
        }
    }


}
