/*
 * Dialog with a NumberPicker whose bounds and starting value come from the constructor. Cancel
 * closes it, while the OK button does nothing until the caller attaches a listener through
 * setButton. The caller reads the chosen number with getValue and is responsible for dismissing
 * the dialog.
 */
package com.telmelix.telmelixEnglish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class RangeDialog extends Dialog implements DialogInterface.OnClickListener 
{ 
    NumberPicker picker;
    Button buttonOK, buttonC;
    /**
     * These defaults are replaced by the constructor arguments.
     */
    int vmax = 0, vmin = 100, value=50, step=1;

    public RangeDialog(Context context, String tit, int vmx, int vmn, int stp, int val)
    {
        super(context);
        setContentView(R.layout.range_dialog);
        vmax = vmx;
        vmin = vmn;
        value = val;
        step = stp;
        
        setTitle(tit);

        buttonOK = (Button) findViewById(R.id.ok);
        buttonC = (Button) findViewById(R.id.cancel);
        buttonC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        
        });

        picker = (NumberPicker) findViewById(R.id.min);
        picker.setMaxValue(vmax);
        picker.setMinValue(vmin);
        picker.setValue(value);
    }
    
    /**
     * The OK listener has to call dismiss itself, since nothing else closes the dialog on OK.
     */
    void setButton(View.OnClickListener ck) {
    	buttonOK.setOnClickListener(ck);
    }
    
    
    int getValue() {
        return picker.getValue();
    	
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { 
        this.dismiss();

    }

}
