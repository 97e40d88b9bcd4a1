package com.telmelix.telmelixEnglish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class RangeDialog extends Dialog implements android.content.DialogInterface.OnClickListener 
{ 
    NumberPicker min;
    Button buttonOK, buttonC;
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

        min = (NumberPicker) findViewById(R.id.min);
        min.setMaxValue(vmax);
        min.setMinValue(vmin);
        min.setValue(value);
    }
    
    void setButton(View.OnClickListener ck) {
    	buttonOK.setOnClickListener(ck);
    }
    
    
    int getValue() {
        return min.getValue();
    	
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { 
        this.dismiss();

    }

}
