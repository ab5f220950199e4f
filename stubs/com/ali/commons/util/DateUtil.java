// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.util;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateUtil
{
	/**
	 * Whole calendar days from one date to another, in the default time zone.
	 */
	public static int getDaysBetween(Date from, Date to)
	{
		ZoneId zone = ZoneId.systemDefault();
		return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(), to.toInstant().atZone(zone).toLocalDate());
	}
}
