/*
 * Callback the clock panels implement to receive the Date they display.
 */
package app.clock;

import java.util.Date;

public interface DateListener {
    public void setDate(Date d);
}
