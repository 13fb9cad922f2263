/*
 * Handles school-day times stored as HHMM integers, where 1345 means 13:45. It formats them as
 * localized clock strings, subtracts two of them in minutes, and reads the current time in the
 * same encoding. It also maps timetable state keywords to localized labels with a trailing space.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.text.format.DateFormat;

import de.brimetia.network.R;

import java.util.Calendar;

public class Backend 
{		
	public static String getHourMinute(Context context, int time)
	{		
		// Splits HHMM into parts: for 1345, minute is 45 and hour is (1345 - 45) / 100 = 13.
		int minute = time % 100;
		int hour = (time-minute) / 100;	
	
		// The calendar keeps today's date and current seconds; only hour and minute are set, since
		// the time format shows nothing else.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		
		java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);				
		return dateFormat.format(cal.getTime());
	}	

	public static int getTimeDif(int startTime, int endTime) 
	{		
		// Converts both hour parts to minutes and adds the minute parts: start 945, end 1110 gives
		// (11 - 9) * 60 + 10 - 45 = 85 minutes.
		return (Div(endTime, 100) - Div(startTime, 100)) * 60 + endTime % 100 - startTime % 100;
	}

	public static int Div(int total, int div) 
	{
		// Removes the remainder before dividing, so for 1345 and 100 the result is 13.
		return (total - (total % div)) / div;
	}

	public static int getDatabaseTimestampHHMM() 
	{
		Calendar cal = Calendar.getInstance();
		
		return cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);
	}
	
	public static String getChangedState(Context c, String state)
	{
		String change = "";
		
		if(state != null && state.trim().length() >= 1)
		{
			// An unrecognized non-blank state is returned as given, plus the trailing space.
			change = state;
			
			if(state.equalsIgnoreCase("irregular")) change = c.getString(R.string.timetable_status_added);
			if(state.equalsIgnoreCase("changed")) change = c.getString(R.string.timetable_status_changed);
			if(state.equalsIgnoreCase("cancelled")) change = c.getString(R.string.timetable_status_dropped);
			if(state.equalsIgnoreCase("changed_teacher")) change = c.getString(R.string.timetable_status_changed_teacher);			
			if(state.equalsIgnoreCase("changed_room")) change = c.getString(R.string.timetable_status_changed_room);
			
			change = change +  " ";
		}
		
		return change;
	}
}
