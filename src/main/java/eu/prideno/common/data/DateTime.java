/*
 * Holds a date and time as seven immutable int fields and converts it to and from java.util.Date,
 * GregorianCalendar, digit strings and file timestamps. Constructors that read a calendar shift
 * its zero-based month to 1..12, while the field constructors and the string parser store numbers
 * as given. add, getDate and nextMinimum subtract one from the month when they build a
 * GregorianCalendar in the default time zone, and they return new objects built back from that
 * calendar. Equality goes through the second-precision text of toString, and hashCode leaves out
 * milliseconds to match. Static helpers format Dates and calendars as zero-padded text, measure
 * gaps through epoch milliseconds and derive file names from the current time.
 */
package eu.prideno.common.data;

import java.util.Calendar;

/**
 * Basic immutable date and time class supporting milisecond precision.
 * <p>
 * The noticable independant additional feature is the determination if two objects are in the same day of passing to it. 
 * The second one is comprison based on milisecond precision.
 * <p>
 * The class stores only basic information about date and time: year, month, day, hour, minute, second and milisecond.
 * It does not store any information about time zone.
 * <p>
 * Class allows for direct comparison between objects of the same class and conversion from built-in Java 'Date'.
 */
public final class DateTime
{
	/** Constant for day of year. */
	public static final int DAY = java.util.GregorianCalendar.DAY_OF_YEAR;
	/** Constant for month of year. */
	public static final int MONTH = java.util.GregorianCalendar.MONTH;
	/** Constant for year. */
	public static final int YEAR = java.util.GregorianCalendar.YEAR;
	/** Constant for hour. */
	public static final int HOUR = java.util.GregorianCalendar.HOUR_OF_DAY;
	/** Constant for minute. */
	public static final int MINUTE = java.util.GregorianCalendar.MINUTE;
	/** Constant for second. */
	public static final int SECOND = java.util.GregorianCalendar.SECOND;
	/** Constant for milisecond. */
	public static final int MILLISECOND = java.util.GregorianCalendar.MILLISECOND;
    /**
     * Time in the past.
     * @see DateTime#FUTURE
     */
	public final static DateTime PAST = new DateTime(1800, 0, 1);
    /**
     * Time in the future.
     * @see DateTime#PAST
     */
	public final static DateTime FUTURE = new DateTime(9999,0,1);
    /** Milisiconds per day equals one: 1000*60*60*24 = 86400000. */
	public static final int MSEC_PER_DAY = 86400000;

	
    /**
     * Check if two Java dates lie on the same day (time is ignored).
     * @param a First standard Java Date.
     * @param b Second standard Java Date.
     * @return True if both are null or both fall on the same year, month and day. 
     */
    public static boolean sameDate(java.util.Date a, java.util.Date b) 
    {
        // Holds the difference between the two dates, each packed as year*10000 + month*100 + day;
        // it is zero only when all three parts match.
        int difference = 0;

        // Two nulls count as the same date and a single null as a different one, before any
        // calendar is touched.
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
    
        // One calendar in the default time zone reads both dates, so day boundaries are local
        // ones.
        java.util.GregorianCalendar tmpgc = new java.util.GregorianCalendar();

        tmpgc.setTime(a);
        // Example: 7 March 2015 packs to 20150000 + 200 + 7 = 20150207, since Calendar.MONTH is
        // zero-based.
        difference += (tmpgc.get(java.util.Calendar.YEAR) * 10000);
        difference += (tmpgc.get(java.util.Calendar.MONTH) * 100);
        difference += tmpgc.get(java.util.Calendar.DAY_OF_MONTH) ;

        tmpgc.setTime(b);
        difference -= (tmpgc.get(java.util.Calendar.YEAR) * 10000);
        difference -= (tmpgc.get(java.util.Calendar.MONTH) * 100);
        difference -= tmpgc.get(java.util.Calendar.DAY_OF_MONTH);
        
        return difference == 0;
    }

	/**
	 * get a tmp filename based on the current timestamp. Note that the directory where the file will end
	 * at is created as a side effect.
	 * 
	 * @param ext file extension.
	 * @return Path of the file inside "./temp/".
	 */
	@Deprecated
	public static String getTimeBasedUniqueFileName(String ext)
	{
		// The directory is created relative to the working directory before the name is built;
		// only a name is returned and no file is made.
		String path = "./temp/";
		java.io.File dir = new java.io.File(path);
		dir.mkdirs();
		
		// Strips every separator from the millisecond timestamp, so 2013-01-01 11:16:20.960
		// becomes 20130101111620960, followed by a dot and the extension.
		path = path + getDateTimeToString(true).replace(" ", "").replace("-", "").replace(":", "").replace(".", "").replace(",", "") + "." + ext;
		return path;
	}
	
	/**
	 * Make a unique file name based on the current date and time.
	 * @return File name made of the current date and time.
	 */
	public static String makeFileName()
	{
		// 2013-01-01 11:16:20,960  -> 2013-01-01-111620-960 
		return getDateTimeToString(true).replace(" ", "-").replace(":", "").replace(",", "-").replace(".", "-");
	}
	
    /**
     * Calculates how many days we have between one date and second date. The counting is inclusive and
     * <b>one day without time should always return the same value</b> (because day is 24 hours as always)
     * <pre>
     * 1-1-2015 5pm to 2-1-2015 5pm equals to 2 days
     * or
     * 1-1-2015 12pm to 2-1-2015 5am equals to 1 day
     * </pre>
     * <p>Note that function will return absolute difference. Order of parameters has no impact on the result.</p>
     * @param start first date to measure.
     * @param until second day to measure.
     * @return Returns the count of days inclusive between dates.
     */
    public static int daysBetween(DateTime start, DateTime until)
    {
        // The calendar turns each Date back into epoch milliseconds and adds the default time
        // zone's offset at that instant, so days are counted on the wall clock and a 23- or
        // 25-hour day across a daylight-saving change still counts as one day.
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();

        gc.setTime(start.getDate());
        long a = gc.getTimeInMillis() + gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);

        gc.setTime(until.getDate());
        long b = gc.getTimeInMillis() + gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);

        // Whole days come from truncating division of the absolute gap, and one is then added to
        // make the count inclusive. For example, 17:00 on 1 Jan to 17:00 on 2 Jan is 86400000 ms,
        // giving 1 + 1 = 2, and two equal instants give 1.
        return (int) (Math.abs(b - a) / MSEC_PER_DAY) + 1;
    }
    
    /**
     * Calculates how many seconds we have between one date and second date. The counting is absolute.
     * Always rounds the valuue up means values like 2.5 will be countes as 3.
     * @param start Same as ''until'' date comaring.
     * @param until Same as ''start'' date comparing.
     * @return The difference rounded upper. 
     */
    public static int secondsBetween(DateTime start, DateTime until)
    {
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();

        gc.setTime(start.getDate());
        long a = gc.getTimeInMillis();

        gc.setTime(until.getDate());
        long b = gc.getTimeInMillis();

        // The gap is truncated to whole seconds and one is then added: 2500 ms gives 2 + 1 = 3,
        // exactly 2000 ms also gives 3, and equal instants give 1.
        return (int) (Math.abs(b - a) / 1000) + 1;
    }
    
    /**
     * Calculates how many milliseconds we have between one date and second date. The counting is absolute.
     * The value is rounded up so for example 2.00001 will show up as 3 milliseconds.
     * @param start Same as ''until'' date comaring.
     * @param until Same as ''start'' date comparing.
     * @return The difference rounded upper. 
     */
    public static int millisecondsBetween(DateTime start, DateTime until)
    {
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();

        gc.setTime(start.getDate());
        long a = gc.getTimeInMillis();

        gc.setTime(until.getDate());
        long b = gc.getTimeInMillis();
        // Adds one to the exact gap, so equal instants give 1 and a 5 ms gap gives 6. A gap beyond
        // Integer.MAX_VALUE ms, about 24.8 days, does not fit the int cast.
        return (int) (Math.abs(b - a)) + 1;
    }

   /**
     * Create class with manually provided parameters.
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param millisecond 
     */
    public DateTime(int year,int month, int day, int hour, int minute, int second, int millisecond)
    {
		// Values are stored exactly as passed, with no range check, so the month keeps whatever
		// numbering the caller uses.
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
    }

    /**
     * Create class with manually provided parameters, milisecond will be set to default to 0.
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     */
    public DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        // Millisecond defaults to 0, and the other fields are not range-checked.
        this.millisecond = 0;
    }

    /**
     * Create date only object without time.
     *
     * @param year
     * @param month
     * @param day
     */
    public DateTime(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        // All time parts are zero, so trimTime returns such an object unchanged.
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
        this.millisecond = 0;
    }
    
    /**
     * Returns day object for tomorrow at 00:00:00.000 so only day of the next day.
     *
     * @return Tomorrow.
     */
    public static DateTime tomorrow()
    {
        // The current instant is cut to midnight, and add then steps one day forward through a
        // calendar that rolls over month and year ends, so 31 December becomes 1 January of the
        // next year.
        return new DateTime().trimTime().add(java.util.Calendar.DAY_OF_YEAR, 1);
    }

    /**
     * Returns today without any time part so only day.
     *
     * @return Today at 00:00:00.
     */
    public static DateTime today()
    {
        // Built from the clock in the default time zone, so the day is the local one.
        return new DateTime().trimTime();
    }

    /**
     * Returns yesterday at 00:00:00.
     *
     * @return Yesterday.
     */
    public static DateTime yesterday()
    {
        // Works like tomorrow but steps one day back, so 1 March becomes the last day of February.
        return new DateTime().trimTime().add(java.util.Calendar.DAY_OF_YEAR, -1);
    }

    /**
     * Compare two date times using single argument date time in various encodings. String representation of this object is
     * compared with the string passed. Built-in Java ''Date'' class is not allowed as a compare type since it lacks the 
     * millisecond resolution comparison. Apply a ''DateTime'' cast first.
     *
     * @param obj String or DateTime to compare with.
     * @return true if same.
     */
    @Override
    public boolean equals(Object obj)
    {
    	// same strings
        if(obj instanceof String)
        {
        	// A String matches only the exact second-precision text such as "2015-03-07 12:00:00";
        	// other separators or an appended millisecond part make it unequal.
        	String other = (String) obj;
            return other.equals(toString());
        }
        
        // same class comparing date strings
        if(obj instanceof DateTime)
        {
        	DateTime dt = (DateTime)obj;
            // Comparing toString texts ignores milliseconds, so two values that differ only in
            // that field are equal.
            return dt.toString().equals(toString());
        }

        return false;
    }

    /**
     * Get hash code of this date-time.
     * @return Value representing this date-time without milliseconds.
     */
    @Override
    public int hashCode()
    {
        // Millisecond is left out so that values which equals treats as the same, ignoring
        // milliseconds, also get the same hash.
        int hash = 3;
        hash = 73 * hash + this.year;
        hash = 73 * hash + this.month;
        hash = 73 * hash + this.day;
        hash = 73 * hash + this.hour;
        hash = 73 * hash + this.minute;
        hash = 73 * hash + this.second;
        return hash;
    }

    /**
     * Trim and return date as a date without time (day).
     * 
     * @param date	Java date.
     * @return Date without time.
     */
    public static java.util.Date trimDate( java.util.Date date )
    {
        // Works in the default time zone: the four time fields are zeroed and the date is kept,
        // giving local midnight of the same day.
        java.util.GregorianCalendar tmpgc = new java.util.GregorianCalendar();
        tmpgc.setTime(date);
        tmpgc.set(java.util.GregorianCalendar.MILLISECOND, 0);
        tmpgc.set(java.util.GregorianCalendar.SECOND, 0);
        tmpgc.set(java.util.GregorianCalendar.MINUTE, 0);
        tmpgc.set(java.util.GregorianCalendar.HOUR_OF_DAY, 0);

        return tmpgc.getTime();
    }
    
    /**
     * Get Gregorian date and time as a string in one of formats depending on the parameter.
     * @param gc DateTime.
     * @param milis Should milisecond field be displayed. If yes time format is HH:MM:SS.MMM, if no, HH:MM:SS.
     * @return Either "yyyy-mm-dd HH:MM:SS.MMM" or "yyyy-mm-dd HH:MM:SS" date and time string depending on the second parameter.
     */
    public static String getDateTimeToString(java.util.GregorianCalendar gc, boolean milis)
    {
        // Fields are read from the given calendar in its own zone and padded to two digits, so
        // 9:05:03 prints as 09:05:03.
        int h = gc.get(java.util.Calendar.HOUR_OF_DAY);
        int m = gc.get(java.util.Calendar.MINUTE);
        int s = gc.get(java.util.Calendar.SECOND);

        String sh = String.valueOf(h);
        String sm = String.valueOf(m);
        String ss = String.valueOf(s);
        
        while(sh.length() < 2)  sh = "0" + sh;
        while(sm.length() < 2)  sm = "0" + sm;
        while(ss.length() < 2)  ss = "0" + ss;

        if(milis){
        	// Milliseconds are padded to three digits, so 7 prints as 007.
        	int ms = gc.get(java.util.Calendar.MILLISECOND);
        	String sms = String.valueOf(ms);
            while(sms.length() < 3)  sms = "0" + sms;
            return getDateToString(gc) + " " + sh + ':' + sm + ':' + ss + "." + sms;
        }else
            return getDateToString(gc) + " " + sh + ':' + sm + ':' + ss;
    }
    
    /**
     * Get only date in "yyyy-mm-dd" format.
     * @param gc date and time.
     * @return String with date.
     */
    public static String getDateToString(java.util.GregorianCalendar gc)
    {
        int y = gc.get(java.util.Calendar.YEAR);
        // Calendar months run 0..11, so one is added to print January as 01.
        int m = gc.get(java.util.Calendar.MONTH) + 1;
        int d = gc.get(java.util.Calendar.DAY_OF_MONTH);

        String sy = String.valueOf(y);
        String sm = String.valueOf(m);
        String sd = String.valueOf(d);
        
        while(sy.length() < 4) sy = "0" + sy;
        while(sm.length() < 2) sm = "0" + sm;
        while(sd.length() < 2) sd = "0" + sd;

        return sy + '-' + sm + '-' + sd;
    }

    /**
     * Get the current date as a string using "yyyy-mm-dd" format.
     * @return "yyyy-mm-dd" format.
     */
    public static String getDateToString()
    {
        // The cast selects the Date overload, because a bare null would also fit the
        // GregorianCalendar one and would not compile; that overload turns null into the current
        // time.
        return getDateToString((java.util.Date)null);
    }

    /**
     * Get the current date and time string in format: "yyyy-mm-dd HH:MM:SS".
     * 
     * @param milisecond true the milisecond will be present in returned string otherwise milisecond will be skipped.
     * 
     * @return "yyyy-mm-dd HH:MM:SS" or "yyyy-mm-dd HH:MM:SS.MMM" format.
     */
    public static String getDateTimeToString(boolean milisecond)
    {
        // The cast is needed for the same reason: it selects the Date, boolean overload, which
        // treats null as now.
        return getDateTimeToString((java.util.Date)null, milisecond);
    }

    /**
     * Get date string in format: "yyyy-mm-dd".
     * @param dt date to get string from, null means now.
     * @return "yyyy-mm-dd"
     */
    public static String getDateToString(java.util.Date dt)
    {
        java.util.GregorianCalendar tmpgc = new java.util.GregorianCalendar();

        // A null date means the current instant, read in the default time zone.
        if( dt == null )
            tmpgc.setTime(new java.util.Date());
        else
            tmpgc.setTime(dt);

        return getDateToString(tmpgc);
    }
    
    /**
     * Get date and time string in one of two formats depending on client parameter.
     * @param dt		Java date, null means now.
     * @param milis		If yes time format is HH:MM:SS.MMM, if no, HH:MM:SS.
     * @return 			"yyyy-mm-dd HH:MM:SS.MMM" or "yyyy-mm-dd HH:MM:SS" formated date and time.
     */
    public static String getDateTimeToString(java.util.Date dt, boolean milis)
    {
    	java.util.GregorianCalendar tmpgc = new java.util.GregorianCalendar();
    	if( dt == null )
    		tmpgc.setTime(new java.util.Date());
    	else
    		tmpgc.setTime(dt);

    	return getDateTimeToString(tmpgc, milis);
    }

    /**
     * Create DateTime from Gregorian date.
     * @param gc A Gregorian date. 
     */
    public DateTime(java.util.GregorianCalendar gc)
    {
        // All seven fields are read in the calendar's own time zone.
        year = gc.get(java.util.Calendar.YEAR);
        // The stored month is 1..12 here, unlike Calendar.MONTH.
        month = gc.get(java.util.Calendar.MONTH) + 1;
        day = gc.get(java.util.Calendar.DAY_OF_MONTH);
        hour = gc.get(java.util.Calendar.HOUR_OF_DAY);
        minute = gc.get(java.util.Calendar.MINUTE);
        second = gc.get(java.util.Calendar.SECOND);
        millisecond = gc.get(java.util.Calendar.MILLISECOND);
    }

    /**
     * Convert Date to Calendar.
     * @param date A Java Date.
     * @return New Gregorian Calendar.
     */
    private static java.util.GregorianCalendar getCalendarOfDate(java.util.Date date) {
        // A static helper is needed because the Date constructor must call this(...) as its first
        // statement and cannot build a calendar before it.
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
        gc.setTime(date);
        return gc;
    }

    /**
     * Create DateTime from Java Date object.
     * @param date Importing Java date.
     */
    public DateTime(java.util.Date date)
    {
        this( getCalendarOfDate(date) );
    }

    /**
     * Create DateTime from current date and time.
     */
    public DateTime()
    {
        // Reads the clock once, so all seven fields describe the same moment.
        this(new java.util.Date());
    }

    /**
     * Formats a date as "yyyyMMddHHmmss".
     * Milisecond is skipped.
     */
    static java.text.SimpleDateFormat convertDateFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Create DateTime from raw file date. The method that returns raw long date is {@link java.io.File#lastModified()}.
     * @param fileDate See {@link java.io.File#lastModified()}.
     */
    public DateTime(long fileDate){
        // The millisecond count is formatted as a 14-digit local time string and handed to the
        // String constructor, so millisecond is always 0; 2013-01-01 11:16:20 becomes
        // 20130101111620.
        this(convertDateFormat.format(fileDate));
    }

    /**
     * Returns a DateTime object for current date and time.
     * @return Current date and time.
     */
    public static DateTime now()
    {
        // Same as the no-argument constructor, and each call reads the clock again.
        return new DateTime();
    }

    /**
     * Copy constructor.
     * @param source Source date and tme to copy from.
     */
    public DateTime(DateTime source)
    {
        // Fields are copied straight across with no calendar round trip, so milliseconds and any
        // out-of-range values carry over.
        this.year = source.year;
        this.month = source.month;
        this.day = source.day;
        this.hour = source.hour;
        this.minute = source.minute;
        this.second = source.second;
        this.millisecond = source.millisecond;
    }

    /**
     * <b>Import a date from a string using simple cleaning mechanism.</b>
     * <p>
     * We are trying naievely to determine which bytes in a string are responsible for which part of the date,
     * since a person is writting a date using specific format. Below you can find examples of possible date variants:
     * </p><p>
     * <pre>
     * 1. "2013 11 14 12 45" = 2013-11-14 12:45:0.0      // year month day hour minute
     * 2. "2013 11 14 12"    = 2013-11-14 12:0:0.0       // year month day hour
     * 3. "2013 11 14"       = 2013-11-14 0:0:0.0        // year month day
     * 4. "2013 11"          = 2013-11-0 0:0:0.0         // year and month
     * 5. "2013"             = 2013-0-0 0:0:0.0          // year
     * 6. "2013 11 14 12 45 12 14" = 2013-11-14 12:45:12.14 // with second and two digits of milisecond
     * </pre>
     * </p>
     * <p>There are three layers of tolerance in decoding date:</p>
     * <ul><li>Characters removed before decoding: "-", " ", "T", "Z", ":", "."</li>
     * <li>Accepted formats see ^^^ </li>
     * <li>Acceptance of a layer is any characters beyond the minimal length the format of the layer requires.</li>
     * </ul><p>
     * If any of these layers will show wrong behaviour of some kind and if the minimal length is
     * greater then zero it will generate wrong parts and thus the date - it will be partial and it will provide
     * partial part of the date. In other words the date is meanigfull only in subsets of layers. It is currently
     * not deterministic and it is user responsibilty to write a day using one of available formats, same content cannot
     * be expected from all four inputs.
    *  </p>
     *
     * @param value A date in the string format.
     */
    public DateTime(String value)
    {
        // Separators are stripped first so that only digits remain for the fixed-width slices.
        // Letters other than T and Z stay in the text and make Integer.valueOf throw
        // NumberFormatException.
        value = value.replace("-", "");
        value = value.replace(" ", "");
        value = value.replace("T", "");
        value = value.replace("Z", "");
        value = value.replace(":", "");
        value = value.replace(".", "");

        // Each part is read only when the cleaned text is long enough, otherwise it is 0. Months
        // and days are stored as written, so 2013-11-14 gives month 11.
        if (value.length() >= 4) { year = Integer.valueOf(value.substring(0, 4)); }
        else {year = 0;}

        if (value.length() >= 6) { month = Integer.valueOf(value.substring(4, 6)); }
        else {month = 0;}

        if (value.length() >= 8) { day = Integer.valueOf(value.substring(6, 8)); }
        else {day = 0;}

        if (value.length() >= 10) { hour = Integer.valueOf(value.substring(8, 10)); }
        else {hour = 0;}

        if (value.length() >= 12) { minute = Integer.valueOf(value.substring(10, 12)); }
        else {minute = 0;}

        if (value.length() >= 14) { second = Integer.valueOf(value.substring(12, 14)); }
        else {second = 0;}

        // Only two digits are read for milliseconds: 2013-11-14T12:45:30.125 cleans to
        // 20131114124530125, giving second 30 and millisecond 12.
        if (value.length() >= 16) { millisecond = Integer.valueOf(value.substring(14, 16)); }
        else {millisecond = 0;}
    }

    /**
     * Manual adjusting a date.
     * 
     * @param part Which part of the date should be adjusted.
     * @param value How much to adjust.
     * @return Adjusted date.
     */
    public DateTime add(int part, int value)
    {
        // The stored 1..12 month is shifted to the calendar's 0..11. The calendar constructor
        // takes no millisecond argument, so the result always carries millisecond 0.
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar(year, month - 1, day, hour, minute, second);
        // part is a Calendar field id such as DAY or MONTH from this class. The calendar
        // normalises overflow, so 31 January plus one DAY gives 1 February.
        gc.add(part, value);
        // The calendar constructor shifts the month back to 1..12.
        return new DateTime(gc);
    }

    /**
     * Get string representation of the date and time in format "yyyy-mm-dd HH:MM:SS".
     * This means milisecond resolution isskipped and a user must call {@link DateTime#toString(boolean)} or {@link DateTime#toString(boolean)}.
     * @return String with the representation of the date and time.
     */
    @Override
    public String toString()
    {
    	// Second precision, and both equals and hashCode depend on this text.
    	return toString(false);
    }

    /**
     * Translate DateTime to string format.
     * 
     * @param milisecond If false the miliseconds are skipped and typical 'toString' is provided.
     * @return "yyyy-mm-dd HH:MM:SS" or, with miliseconds, "yyyy-mm-dd HH:MM:SS.MMM".
     */
    public String toString(boolean milisecond)
    {
        // toDateString and toTimeString print the stored fields directly, with no calendar
        // conversion.
        return toDateString() + ' ' + toTimeString(milisecond);
    }

    /**
     * Get a float representation of the date that can be used to sort data or to check if one date
     * is set between two other dates without checking real date value.
     *
     * @return float representation of the date.
     */
    public float getFloat()
    {
        // months are weighted by 32 and years by 400 since months are not equally sized.
        return (this.second / 86400f) + (this.minute / 1440f) + (this.hour / 24f) + day
                + (this.month * 32f) + ((this.year - 1900) * 400f);
    }

    /**
     * Returns true if this date is between start and end.
     * 
     * @param a This date start.
     * @param b This date end.
     * @return True if between dates.
     */
    public boolean between(DateTime a, DateTime b) 
    {
        // getFloat weights a day as 1, a month as 32 and a year as 400 counted from 1900, so
        // 2015-03-07 12:00 maps to 46000 + 96 + 7 + 0.5 = 46103.5. Both ends are inclusive, and a
        // start later than the end never matches. Near such values the float spacing is about
        // 1/256 of a day, so times a few minutes apart can compare as equal, and milliseconds are
        // not weighed.
        return (getFloat() >= a.getFloat()) && (getFloat() <= b.getFloat());
    }

    /**
     * True if the dates are laying in the same 'day of month'.
     * @param a
     * @return True if year-month-day are identical
     */
    public boolean sameday(DateTime a)
    {
        // Only the stored date fields are compared, so the time of day is ignored.
        return (year == a.year) && (month == a.month) && (day == a.day);
    }

    /**
     * Get time part of the date as a float value.
     * @return Float time expressed in hours, for example 12:30 is 12.5f
     */
    public float getTimeOffset()
    {
        // Minutes and seconds become fractions of an hour: 12:30:36 gives 12 + 0.5 + 0.01 = 12.51,
        // and milliseconds are ignored.
        return hour + (minute / 60f) + (second / 3600f);
    }

    /**
     * Clone this date and time.
     *
     * @return Exact direct copy.
     */
    @Override
    public DateTime clone()
    {
        // Returns a new object through the copy constructor, so all seven fields are kept,
        // milliseconds included.
        return new DateTime(this);
    }

    /**
     * Keep the date and set the time to the given hour with zero minutes and seconds.
     * @param hour 0..24
     * @return Same day at the given hour.
     */
    public DateTime trimTime(int hour)
    {
        // hour is not range-checked, and the six-field constructor sets millisecond to 0.
        return new DateTime(this.year, this.month, this.day, hour, 0, 0);
    }

    /**
     * Remove time from a date. Time is set to 0:0:0.0
     *
     * @return exact copy of current date excluding time.
     */
    public DateTime trimTime()
    {
        // Any non-zero time part produces a new midnight object; otherwise this same instance
        // comes back, so callers cannot count on a distinct object.
        if (this.hour != 0 || this.minute != 0 || this.second != 0 || this.millisecond !=0 ){
            return new DateTime(this.year, this.month, this.day);
        }else{
            return this;
        }// alreay is midnight, return same thing, no need to clone.
    }

    /**
     * Change the time to new time while keeping the same date.
     *
     * @param hours 0..23.9999
     * @return Current day with time replaced.
     */
    public DateTime setTime(float hours)
    {
        // Splits the fraction step by step: 12.75 gives hour 12, then 0.75*60 = 45 minutes, then 0
        // seconds and 0 ms.
        int newHour = (int)Math.floor(hours);
        hours -= newHour;

        hours *= 60;
        int newMinute = (int)Math.floor(hours);
        hours -= newMinute;

        hours *= 60;
        int newSecond = (int)Math.floor(hours);
        hours -= newSecond;

        hours *= 1000;
        int newMillisecond = (int)Math.floor(hours);

        // Values are not range-checked, so hours of 24 or more give an hour field above 23.
        return new DateTime(this.year, this.month, this.day, newHour, newMinute, newSecond, newMillisecond);
    }

    /**
     * Convert back to a Date.
     *
     * @return Java date with this date and time.
     */
    public java.util.Date getDate()
    {
    	java.util.GregorianCalendar tmpgc = new java.util.GregorianCalendar();
    	// set takes the month as 0..11, so one is subtracted, and the result is read in the
    	// default time zone.
    	tmpgc.set(year, month - 1, day, hour, minute, second);
    	tmpgc.set(java.util.Calendar.MILLISECOND, millisecond);
    	return tmpgc.getTime();
    }

    /**
     * Check if paased date is before current date.
     * @param dateTime Date to compare with.
     * @return If null is passed the 'true' is returned. Otherwise it counts if this date and time are after the passed date time.
     */
    public boolean after( DateTime dateTime )
    {
    	// A null argument counts as earlier, so this value is after it.
    	if(dateTime == null) return true;

        // Fields are compared from year down to millisecond, and the first larger field decides
        // the result.
        if ( this.year > dateTime.year )
            return true;
        
        if ( this.year == dateTime.year ) {
            if ( this.month > dateTime.month )
                return true;

            if ( this.month == dateTime.month ) {
                if ( this.day > dateTime.day )
                    return true;
                
                if ( this.day == dateTime.day ) {
                    if ( this.hour > dateTime.hour )
                        return true;
                    
                    if ( this.hour == dateTime.hour ) {
                        if ( this.minute > dateTime.minute )
                            return true;
                        
                        if ( this.minute == dateTime.minute ) {
                            if ( this.second > dateTime.second )
                                return true;

                            if ( this.second == dateTime.second )
                                if ( this.millisecond > dateTime.millisecond )
                                    return true;
                        }
                    }
                }
            }
        }
        
        // Reached when this value is earlier than the argument or exactly equal to it.
        return false;
    }
    
    /**
     * Return month part of the date [1..12].
     * @return Month part of the date as a number.
     */
    public int getMonth()
    {
        // The range follows the constructor used: 1..12 when built from a calendar, otherwise the
        // number as given.
        return this.month;
    }

    /**
     * Return year part of the date.
     * @return Year part of the date.
     */
    public int getYear()
    {
        return this.year;
    }

    /**
     * Return day of the month part of the date.
     * @return Day of the month part of the date.
     */
    public int getDayOfMonth()
    {
        return this.day;
    }

    /**
     * Return hour based on the 24 hour clock.
     * @return Hour of the current date and time.
     */
    public int getHour()
    {
        return this.hour;
    }

    /**
     * Return minute.
     * @return Minute part of the date and time.
     */
    public int getMinute()
    {
        return this.minute;
    }

    /**
     * Return seconds.
     * @return Second part of the date.
     */
    public int getSecond()
    {
        return this.second;
    }

    /**
     * Return mili second.
     * @return Mili second part of the date.
     */
    public int getMillisecond()
    {
        return this.millisecond;
    }

    /**
     * Return date in format yyyy-mm-dd.
     * @return Date formatted as yyyy-mm-dd.
     */
    public String toDateString()
    {
        // The stored month is printed as it is, without the +1 that getDateToString applies to a
        // raw calendar. Year 15 pads to 0015.
        String y = String.valueOf(year);
        String m = String.valueOf(month);
        String d = String.valueOf(day);
        while(y.length() < 4) y = "0" + y;
        while(m.length() < 2) m = "0" + m;
        while(d.length() < 2) d = "0" + d;
        return "" + y + "-" + m + "-" + d;
    }

    /**
     * Return time of the current date in format hh:mm:ss
     *
     * @param milisecond Flag used to append the miliseconds after a dot following the seconds.
     * @return Time formatted as hh:mm:ss or hh:mm:ss.mmm
     */
    public String toTimeString(boolean milisecond)
    {
    	String h = String.valueOf(hour);
        String n = String.valueOf(minute);
        String s = String.valueOf(second);

        // A single if pads hour, minute and second to two digits, which covers values below 100.
        if(h.length() < 2) h = "0" + h;
        if(n.length() < 2) n = "0" + n;
        if(s.length() < 2) s = "0" + s;

        if( milisecond ){
        	// Milliseconds pad to three digits, so 7 prints as 007.
        	String ms = String.valueOf(millisecond);
        	while(ms.length() < 3) ms = "0" + ms;
        	return "" + h + ":" + n + ":" + s + "." + ms;
        }else
        	return "" + h + ":" + n + ":" + s;
    }

    /**
     * Get month as a text.
     * 
     * @return String with month text.
     */
    public String getMonthText()
    {
        // Expects month 1..12; any other stored value, such as 0 from parsing "2013", gives an
        // empty string.
        switch (month) 
        {
            case 1: return "January";
            case 2: return "February";
            case 3: return "March";
            case 4: return "April";
            case 5: return "May";
            case 6: return "June";
            case 7: return "July";
            case 8: return "August";
            case 9: return "September";
            case 10: return "October";
            case 11: return "November";
            case 12: return "December";
        }
        
        return "";
    }

    /**
     * Return the start of the period lying the given number of periods after the current one.
     * Supported parts are YEAR, MONTH, WEEK_OF_YEAR and WEEK_OF_MONTH (weeks start on Sunday).
     * 
     * @param part Calendar part defining the period.
     * @param value Number of periods to move.
     * @return First day of the resulting period.
     */
    public DateTime nextMinimum(int part, int value) 
    {
        // The calendar keeps this value's time of day, so only the date moves, and millisecond
        // becomes 0.
        java.util.GregorianCalendar gc = new java.util.GregorianCalendar(year, month - 1, day, hour, minute, second);

        switch(part) 
        {
            // next years
            case YEAR:
                // first day of the year
                gc.set(java.util.Calendar.MONTH, java.util.Calendar.JANUARY);
                // Moves to 1 January of the current year before whole years are added.
                gc.set(java.util.Calendar.DAY_OF_MONTH, 1);
            
                gc.add(part, value);
                break;
            // next months 
            case MONTH:
                // first day of the month
                gc.set(java.util.Calendar.DAY_OF_MONTH, 1);
            
                // Starting from day 1 means the added months always land on the first of a month,
                // even when the original day was 31.
                gc.add(part, value);
                break;
            // next weeks
            case Calendar.WEEK_OF_YEAR:
            // WEEK_OF_YEAR and WEEK_OF_MONTH are handled the same way and give the same result.
            case Calendar.WEEK_OF_MONTH:
                // timed set on first week day
                {
                    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting it and adding
                    // one lands on a Sunday. From Wednesday (4) with value 1 the shift is 7 - 4 +
                    // 1 = 4 days, to the following Sunday; value 0 gives the Sunday that starts
                    // this week.
                    int toSub = gc.get(java.util.Calendar.DAY_OF_WEEK);
                    gc.add(java.util.Calendar.DAY_OF_MONTH, (value * 7) - toSub + 1);
                    gc.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
                    break;
                }
            default:
                // DAY, HOUR and every other part are refused.
                throw new UnsupportedOperationException("Date part not supported for 'nextMinimum'");
        }

        return new DateTime(gc);
    }

    /**
     * Get the last day of the period lying the given number of periods after the current one.
     * 
     * @param part	Calendar part defining the period.
     * @param value	Number of periods to move.
     * @return Day before the start of the following period.
     */
    public DateTime nextMaximum(int part, int value)  
    {
        // The end of a period is the start of the next one minus one day: MONTH with value 0 on
        // 2015-02-10 gives 2015-03-01, then 2015-02-28, keeping the time of day.
        DateTime nextMinimum = this.nextMinimum(part, value + 1);
        DateTime datBefore = nextMinimum.add(Calendar.DAY_OF_MONTH, - 1);
        return datBefore;
    }

    /**
     * Check if the date for the period inspected is in the past at the moment of call.
     * @return True if current time is after a instantized DateTime object.
     */
    public boolean isInThePast(){
        // The check is strict, so a value equal to the current time down to the millisecond is not
        // in the past.
        return new DateTime().after(this);
    }

    /** Date part: year. */
    final int year;

    /** Date part: month. */
    final int month;

    /** Date part: day. */
    final int day;

    /** Date part: hour. */
    final int hour;

    /** Date part: minute. */
    final int minute;

    /** Date part: second. */
    final int second;

    /** Date part: milisecond. */
    final int millisecond;
}
