/*
 * Shows a date picker dialog that starts on a given or current UTC date and rejects picks before a
 * minimum date. newInstance stores the optional dates in the fragment arguments, onCreateDialog
 * reads them back with today as the fallback, and onDateSet checks each pick before calling the
 * listener.
 */
package com.telrivik.ski2themoon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String FRAG_TAG = DatePickerFragment.class.getName();
	private static final String LOG_TAG = "DatePickerFrag";

	private static final String MIN_DAY = "minimum_day";
	private static final String MIN_MONTH = "minimum_month";
	private static final String MIN_YEAR = "minimum_year";
	private static final String SELECTED_DAY = "selected_day";
	private static final String SELECTED_MONTH = "selected_month";
	private static final String SELECTED_YEAR = "selected_year";

	/**
	 * Receives every pick from onDateSet, so setListener has to be called before the user can
	 * confirm a date.
	 */
	private DatePickerListener mListener;
    /**
     * Minimum date with a 1-based month, rebuilt from the arguments each time onCreateDialog runs.
     */
    private int mMinDay;
	private int mMinMonth;
	private int mMinYear;

	public interface DatePickerListener
	{
		void datePicked(int day, int month, int year);
		void invalidDatePicked(String errorMessage, int day, int month, int year);
	}

	/**
	 * Each triple is stored only when its day is non-null, and its month and year are then unboxed
	 * alongside it; months are 1-based here.
	 */
	public static DatePickerFragment newInstance(Integer minDay, Integer minMonth, Integer minYear, Integer selectedDay, Integer selectedMonth, Integer selectedYear) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle args = new Bundle();
		if (minDay != null) {
			args.putInt(MIN_DAY, minDay);
			args.putInt(MIN_MONTH, minMonth);
			args.putInt(MIN_YEAR, minYear);
		}
		if (selectedDay != null) {
			args.putInt(SELECTED_DAY, selectedDay);
			args.putInt(SELECTED_MONTH, selectedMonth);
			args.putInt(SELECTED_YEAR, selectedYear);
		}
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(DatePickerListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		DateTime now = DateTime.now(DateTimeZone.UTC);
		int currentDay = now.getDayOfMonth();
		int currentMonth = now.getMonthOfYear();
		int currentYear = now.getYear();
		int year, month, day;

		if (args != null && args.containsKey(SELECTED_DAY)) {
			year = args.getInt(SELECTED_YEAR);
			month = args.getInt(SELECTED_MONTH);
			day = args.getInt(SELECTED_DAY);
		} else {
			year = currentYear;
			month = currentMonth;
			day = currentDay;
		}

		if (args != null && args.containsKey(MIN_DAY)) {
			mMinYear = args.getInt(MIN_YEAR);
			mMinMonth = args.getInt(MIN_MONTH);
			mMinDay = args.getInt(MIN_DAY);
		} else {
			mMinYear = currentYear;
			mMinMonth = currentMonth;
			mMinDay = currentDay;
		}

		// DatePickerDialog counts months from 0, so the stored month is lowered by one here and
		// raised again in onDateSet.
		return new DatePickerDialog(getActivity(), this, year, month-1, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (!view.isShown()) {
			return;
		}

		//Create a DateTime object to cover the end of the day,
		//so that it may be selected even if the current time
		//is later that the time of the minimum date.
		DateTime chosenDate = new DateTime(year, (monthOfYear+1), dayOfMonth, 23, 59, DateTimeZone.UTC);
		DateTime minDate = null;

		// A stored minimum year of 0 or less turns the check off; without arguments the minimum is
		// today.
		if (mMinYear > 0) {
			minDate = new DateTime(mMinYear, mMinMonth, mMinDay, 0, 0, DateTimeZone.UTC);
		}

		// The pick at 23:59 is compared with the minimum at 00:00, so with a minimum of day 5,
		// month 3, that same day passes while day 4 is rejected.
		if ((minDate != null) && (minDate.isAfter (chosenDate))) {
			mListener.invalidDatePicked("You must choose a date on or after " + mMinDay + "/" + mMinMonth + "/" + mMinYear, mMinDay, mMinMonth, mMinYear);
		} else {
			mListener.datePicked(dayOfMonth, monthOfYear + 1, year);
		}
	}

}
