/*
 * Time-picker dialog whose minute spinner steps in 30-minute slots. The picker holds a slot index
 * (0 or 1) rather than minutes, and the class converts at both ends. The constructor turns minutes
 * into a slot, onAttachedToWindow relabels the platform minute spinner, and onClick turns the slot
 * back into minutes. onTimeChanged keeps the last hour and slot so it can undo hour changes caused
 * by the minute spinner wrapping.
 */
package com.ixrinia.liberty.online.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimePickerDialogs extends TimePickerDialog
{

	private static final int TIME_PICKER_INTERVAL = 30;
	private final OnTimeSetListener mTimeSetListener;
	private TimePicker mTimePicker;
	private int lastHour, lastMinute;

	public TimePickerDialogs(Context context, OnTimeSetListener cb,
	                         int hours, int minutes,
	                         boolean is24HourView)
	{
		// Theme id 3 is passed as is; minutes become a slot index by integer division, e.g. 45 /
		// 30 = 1, so 45 opens showing 30.
		super(context, 3, cb, hours, minutes / TIME_PICKER_INTERVAL, is24HourView);
		this.lastHour = hours;
		this.lastMinute = minutes / TIME_PICKER_INTERVAL;
		mTimeSetListener = cb;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		try
		{
			// Finds the platform's internal views by id name; a failed lookup or cast is caught
			// below, and the spinner then keeps its normal range.
			mTimePicker = (TimePicker) findViewById(
					Resources.getSystem().getIdentifier("timePicker", "id", "android"));

			mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			NumberPicker mMinutePicker = (NumberPicker) mTimePicker.findViewById(
					Resources.getSystem().getIdentifier("minute", "id", "android"));

			mMinutePicker.setMinValue(0);
			// Gives a range of 0..1 for a 30-minute interval, matching the two labels 00 and 30
			// built next.
			mMinutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);

			List<String> displayedValues = new ArrayList<>();
			for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL)
			{
				displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
			}
			mMinutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				if (mTimeSetListener != null)
				{
					// Converts the slot back to minutes, e.g. slot 1 gives 30.
					mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(),
							mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		super.onTimeChanged(view, hourOfDay, minute);

		// A minute wrap-around also moves the hour; keep the previous hour in that case
		if (lastHour != hourOfDay && lastMinute != minute)
		{
			view.setHour(lastHour);
		} else
		{
			lastHour = hourOfDay;
		}
		lastMinute = minute;
	}

}
