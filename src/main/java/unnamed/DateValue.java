package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * A date field of a message: milliseconds since the epoch, 0 meaning "no date" (getDay() 0).
 * The parts are in the phone's local time zone; months count from 1.
 */
public class DateValue extends DateParts {

  private int day;
  private int month;
  private int year;
  private int hour;
  private int minute;
  private int second;

  public DateValue(long millis) {
    if (millis != 0L) {
      Calendar c = Calendar.getInstance();
      c.setTime(new Date(millis));
      day = c.get(Calendar.DAY_OF_MONTH);
      month = c.get(Calendar.MONTH) + 1;
      year = c.get(Calendar.YEAR);
      hour = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
      second = c.get(Calendar.SECOND);
    }
  }

  public int getDay() {
    return day;
  }

  public int getMonth() {
    return month;
  }

  public int getYear() {
    return year;
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  public int getSecond() {
    return second;
  }
}
