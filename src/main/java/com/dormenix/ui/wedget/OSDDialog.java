/*
 * Dialog for the drone's on-screen display: an on/off switch plus a text field with a send button,
 * both reporting to the host's OnOSDListener. The host may call setOSDInfo before the dialog is
 * shown and setSwitch at any time. The values are kept in fields and applied when onCreateView
 * builds the views. A user switch change becomes onOSDStateChange with 1 or 0, while a state set
 * from code reaches the switch without calling the listener.
 */
package com.dormenix.ui.wedget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.rt_ufo_together.R;

/**
 * The drone's on-screen display: a switch that turns it on or off and the text it shows.
 */
public class OSDDialog extends DialogFragment {

    /**
     * Callbacks for the host; the state is 1 for on and 0 for off.
     */
    public interface OnOSDListener {
        void onOSDStateChange(int isOpen);

        void onOSDSetString(String osdString);
    }

    private int osd;
    private String text = "";
    private OnOSDListener listener;
    private Switch osdSwitch;

    public void setOSDInfo(int osd, String text) {
        this.osd = osd;
        this.text = text;
    }

    public void setOnOSDListener(OnOSDListener listener) {
        this.listener = listener;
    }

    /** Shows the state the drone reports. */
    public void setSwitch(int status) {
        osd = status;
        // Before onCreateView the switch is null, so only the stored value is kept for later.
        if (osdSwitch != null) {
            // The listener is detached while the switch is set, so showing the drone's state is
            // not sent back as a user change; only 1 counts as on.
            osdSwitch.setOnCheckedChangeListener(null);
            osdSwitch.setChecked(status == 1);
            osdSwitch.setOnCheckedChangeListener(switchListener);
        }
    }

    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.onOSDStateChange(isChecked ? 1 : 0);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_osd, container, false);
        osdSwitch = (Switch) view.findViewById(R.id.osd_switch);
        final EditText osdText = (EditText) view.findViewById(R.id.osd_text);
        // The text from setOSDInfo fills the field each time the view is built.
        osdText.setText(text);
        // Applies the stored state through setSwitch, which also attaches switchListener for the
        // first time.
        setSwitch(osd);
        ((Button) view.findViewById(R.id.osd_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field's current text at the moment of the click, which may be empty.
                if (listener != null) {
                    listener.onOSDSetString(osdText.getText().toString());
                }
            }
        });
        return view;
    }
}
