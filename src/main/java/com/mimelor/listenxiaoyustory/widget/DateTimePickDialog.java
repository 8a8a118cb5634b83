/*
 * Lets the user pick a day in the platform date dialog and writes it back into a text field.
 * show() chooses the starting day: the constructor's string if it is set, otherwise the field's
 * current text, otherwise today. It then opens the dialog with this object as its listener, and
 * onDateSet formats the chosen day into the field. Parsing and formatting share one pattern and
 * Locale.US, so text written by onDateSet can always be read back by the next show().
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birthday picker: shows a DatePickerDialog and writes the chosen date into the target EditText as
 * "yyyy-MM-dd", the format the server stores and TimeUtil.getAgeFromBirthTime reads.
 */
public class DateTimePickDialog implements DatePickerDialog.OnDateSetListener {

    /**
     * Used both to read the starting text in show() and to write the result in onDateSet, so
     * changing it changes what is accepted and what is produced.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Context mContext = null;
    private String mInitDateTime = null;
    /**
     * Replaced on every show() call, so onDateSet writes into the field most recently passed to
     * show(), not necessarily the one given to the constructor.
     */
    private EditText mTargetEdit = null;

    /**
     * @param initDateTime date to start from as "yyyy-MM-dd"; null starts from the target's text
     *                     or, failing that, from today
     * @param targetEdit   field that receives the chosen date
     */
    public DateTimePickDialog(Context context, String initDateTime, EditText targetEdit) {
        mContext = context;
        mInitDateTime = initDateTime;
        mTargetEdit = targetEdit;
    }

    /**
     * Opens the picker; the chosen date is written into the given field.
     */
    public void show(EditText targetEdit) {
        mTargetEdit = targetEdit;
        Calendar calendar = Calendar.getInstance();
        // A non-null constructor string always wins, even after the user has already picked a
        // different date into the field.
        String initDate = mInitDateTime != null ? mInitDateTime : targetEdit.getText().toString();
        try {
            // SimpleDateFormat is lenient by default and reads only a leading date, so
            // out-of-range parts roll over and trailing text is ignored rather than rejected.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(initDate));
        } catch (ParseException e) {
            // Text that is not a date (an empty field, for example) starts the picker at today.
        }
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so it is
        // passed without adjustment.
        new DatePickerDialog(mContext, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is already zero-based; the time-of-day left over from now is dropped
        // by the date-only pattern.
        calendar.set(year, month, dayOfMonth);
        mTargetEdit.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime()));
    }
}
