/*
 * Keeps an EditText's text in the shape of a serial of four-character groups joined by dashes, 24
 * characters at most, such as ABCD-EFGH-IJKL-MNOP-QRST. afterTextChanged compares the new length
 * with the length it last wrote to tell typing from deleting, asks formatSerial for the new text,
 * writes it back upper-cased and moves the cursor to the end. That setText fires afterTextChanged
 * again, and the ignoreChanges flag turns the nested call into a step that only clears the flag.
 */
package com.pelrotro.divineliturgy.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class SerialNumberFormatter implements TextWatcher {

    private static final String TAG = "SerialFormatter";
    private boolean ignoreChanges = false;
    /**
     * Five groups of four plus four dashes make 24.
     */
    int desiredSerialLength = 24;

    /**the target EditText field to reformat*/
    private EditText targetEditText;

    /**character count before any changes*/
    private int lengthBefore;

    public SerialNumberFormatter(EditText targetEditText) {
        //set field
        this.targetEditText = targetEditText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.v(TAG,"Compare current length: "+s.length()+" to previous length: "+lengthBefore);
        // lengthBefore holds the length of the last text this watcher wrote and starts at 0, so
        // the first change always counts as typing.
        boolean deleting = s.length()<lengthBefore;

        if (!this.ignoreChanges)
        {
            this.ignoreChanges = true;

            String filtered = formatSerial(s, deleting);

            this.targetEditText.setText(filtered.toUpperCase());
            lengthBefore = filtered.length();

            this.targetEditText.setSelection(filtered.length());
        }
        else
            this.ignoreChanges = false;
    }

    private String formatSerial(CharSequence s, boolean deleting) {
        Log.v(TAG,"start of formatSerial method");
        StringBuilder ret = new StringBuilder();
        String inputText = s.toString();
        int l = inputText.length();
        Log.v(TAG,"Total characters: "+l+ " ---> "+inputText);
        if (!deleting) {
            Log.v(TAG,"User is adding text");
            // Dashes are added only when the length is exactly 4, 9, 14 or 19, where l+1 is a
            // multiple of 5 and a group has just been completed: ABCD becomes ABCD-, and ABCD-EFGH
            // becomes ABCD-EFGH-.
            if(l==4 || (l+1)%5==0){
                if(l==4){ // we insert a dash after the fourth number
                    ret.append(inputText.substring(0, 4) + "-");
                }
                else if(l<desiredSerialLength){
                    // The second substring starts at the end and is always empty, so this amounts
                    // to appending a dash.
                    String currentPositionSubstring = inputText.substring(0, l); // text before position of entering'; position of entering
                    String nextPositionSubstring = inputText.substring(l); // text after position of entering
                    ret.append(currentPositionSubstring + "-" + nextPositionSubstring); // add new text after dash in
                                                                                        // right position
                }
                else{ // format fine, so no need to add another dash
                    // At length 24 the serial is complete, so no dash follows.
                    ret.append(inputText);
                }
            }
            else {
                ret.append(inputText);// format is correct
            }
        }
        else {
            Log.v(TAG,"User is deleting");
            // Deleted text is left as it is, so a trailing dash stays until the user removes it
            // too.
            ret.append(inputText); // simply append received string
        }

        // One character is dropped from the end, so typing a 25th character leaves the text at 24.
        if(inputText.length()>desiredSerialLength){
            String cleaned = removeLastChar(ret.toString());
            ret.setLength(0); // clear values
            ret.append(cleaned);
            Log.v(TAG,"Text is now enough. New text will be: "+ret.toString());
        }
        else{
            Log.v(TAG,"New text will be: "+ret.toString());
        }

        Log.v(TAG,"to return: "+ret);
        return ret.toString();
    }

    private String removeLastChar(String s) {
        return s.substring(0,s.length()-1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

}
