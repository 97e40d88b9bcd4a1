/*
 * Integer preference whose value is chosen in a RangeDialog. Maximum, minimum, interval and units
 * come from the RangePreference XML attributes, and units becomes the dialog title. oldValue holds
 * the current number: it is set from storage or the default in onSetInitialValue and passed to the
 * dialog as its starting value. When OK is tapped, the picked value replaces oldValue and is
 * written under this preference's key.
 */
package com.telmelix.telmelixEnglish;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class RangePreference extends Preference  {
    int maximum = 100;
    int minimum = 0;
    int interval = 1;
    String units = "";
    private int oldValue = 1;

    public RangePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangePreference);
        maximum =  typedArray.getInteger(R.styleable.RangePreference_maximum, 100);
        minimum =  typedArray.getInteger(R.styleable.RangePreference_minimum, 0);
        interval =  typedArray.getInteger(R.styleable.RangePreference_interval, 1);
        // getString returns null when the attribute is absent.
        units =  typedArray.getString(R.styleable.RangePreference_units);
        typedArray.recycle();
    }

    @Override
    protected void onClick() {
        final RangeDialog myDialog = new RangeDialog(getContext(), units, maximum, minimum, interval, oldValue);
        myDialog.setButton(new View.OnClickListener() {
            public void onClick(View v) {
            	// If reading the picker throws, the dialog stays open and oldValue keeps its
            	// previous number.
            	try {
                    oldValue = myDialog.getValue();
            	}
            	catch (Exception e) {
            		return;
            	}
            	
                updatePreference(oldValue);                
                myDialog.dismiss();                
            }
        });
        myDialog.show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // An XML default that is not given falls back to 50.
        return ta.getInt(index, 50);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue) {
            // With nothing stored yet, 50 is used.
            oldValue = getPersistedInt(50);
        } else {
            // The cast holds because onGetDefaultValue returns an Integer.
            oldValue = (Integer) defaultValue;
        }
        if(!restoreValue) {
            // Stores the default at once so that later restores find a value.
            persistInt(oldValue);
        }

    }

    private void updatePreference(int newValue) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), newValue);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

}
