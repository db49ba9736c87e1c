/*
 * Gives each thread its own SimpleDateFormat built from one pattern, so format and parse calls
 * from different threads never share a formatter.
 */
package jp.co.cyberagent.notification.gcm.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * DateFormatはスレッドセーフではないので、ラッパーを用意
 */
public class SafeDateFormat {

	private final ThreadLocal<DateFormat> formatter;

	private final String pattern;

	public SafeDateFormat(String pattern) {
		// initialValue runs lazily on a thread's first get, after the constructor has set pattern.
		formatter = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat(SafeDateFormat.this.pattern);
			}
		};
		this.pattern = pattern;
	}

	public String format(Date date) {
		return formatter.get().format(date);
	}

	public Date parse(String value) throws ParseException {
		return formatter.get().parse(value);
	}

	/**
	 * Changes only the calling thread's formatter.
	 */
	public void setTimeZone(TimeZone zone) {
		formatter.get().setTimeZone(zone);
	}
}
