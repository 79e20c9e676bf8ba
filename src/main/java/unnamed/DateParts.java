package unnamed;

/**
 * A date as the map screen reads it (mail dates, item expiry): day() is 0 when there is no date;
 * the fields are shown unpadded, as the callers build "d/m/y - h:m:s". DateValue, the date field
 * of a message, is one.
 */
public abstract class DateParts {

	public abstract int getDay();

	public abstract int getMonth();

	public abstract int getYear();

	public abstract int getHour();

	public abstract int getMinute();

	public abstract int getSecond();

	public final int day() {
		return getDay();
	}

	public final int month() {
		return getMonth();
	}

	public final int year() {
		return getYear();
	}

	public final int hour() {
		return getHour();
	}

	public final int minute() {
		return getMinute();
	}

	public final int second() {
		return getSecond();
	}
}
