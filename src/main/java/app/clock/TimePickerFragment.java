/*
 * Shows a title-less dialog built from the time_picker layout, set to 24-hour mode and preset from
 * the "hour" and "minute" arguments. The chosen time is reported through an OnTimeSetListener. OK
 * reads the picker when clicked, calls the listener if one was set, and dismisses; Cancel only
 * dismisses.
 */
package app.clock;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.melmerel.clockinfo.R;

/**
 * Dialog fragment showing a 24-hour time picker.
 */
public class TimePickerFragment extends DialogFragment 
    {
    //=========================================================================

    private TimePicker timePicker;
    /**
     * This is set through setOnTimeSetListener and may stay null, in which case OK just closes the
     * dialog.
     */
    private TimePickerDialog.OnTimeSetListener listener;


    //=========================================================================


    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) 
        {
        this.listener = listener;        
        }
    //-------------------------------------------------------------------------


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
        {        
        // Arguments must be supplied before the dialog is created; a key that is absent makes
        // getInt return 0.
        final int hour = getArguments().getInt("hour");
        final int minute = getArguments().getInt("minute");

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.time_picker);

        // The picker is kept in a field so the OK handler reads the values the user chose, not the
        // preset ones.
        this.timePicker = dialog.findViewById(R.id.time_picker);
        this.timePicker.setIs24HourView(true);    
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);

        dialog.findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) 
                        {
                        if(listener != null)
                            {
                            // The picker itself is passed as the view argument required by the
                            // OnTimeSetListener signature.
                            listener.onTimeSet(timePicker, timePicker.getCurrentHour(), 
                                    timePicker.getCurrentMinute());
                            }

                        dismiss();
                        }
                    });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) 
                        {
                        dismiss();
                        }
                    });        

        return dialog;        
        }
    //=========================================================================

}
