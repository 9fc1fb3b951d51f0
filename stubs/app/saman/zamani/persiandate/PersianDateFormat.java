/* Stand-in for saman.zamani persiandate (stubs/), which no registry serves: Jalali calendar conversion. */
package saman.zamani.persiandate;

/** Formats a PersianDate: Y year, m/n month, F month name, d/j day, l weekday name; other characters stay. */
public class PersianDateFormat {
    private static final String[] WEEKDAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    private final String pattern;

    public PersianDateFormat(String pattern) { this.pattern = pattern; }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case 'Y': out.append(date.getShYear()); break;
                case 'm': out.append(String.format("%02d", date.getShMonth())); break;
                case 'n': out.append(date.getShMonth()); break;
                case 'F': out.append(date.monthName()); break;
                case 'd': out.append(String.format("%02d", date.getShDay())); break;
                case 'j': out.append(date.getShDay()); break;
                case 'l': out.append(WEEKDAYS[date.dayOfWeek()]); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
