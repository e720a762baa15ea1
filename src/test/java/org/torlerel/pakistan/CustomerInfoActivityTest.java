/*
 * Checks that CustomerInfoActivity fills its fields from the consumer held in Session. The
 * consumer is set before the activity is built, and the values are already in place once setup()
 * returns.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest {

    @Test
    public void showsTheSessionConsumer() {
        ConsumerDTO consumer = new ConsumerDTO();
        consumer.setName("Ayesha Khan");
        consumer.setBreaker("15");
        consumer.setInstallationDate("2019/04/23 10:15:00");
        Session.setConsumerDTO(consumer);

        CustomerInfoActivity activity = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();

        assertEquals("Ayesha Khan", text(activity, R.id.txt_customer_name_value));
        // The breaker value is shown with " kW" appended.
        assertEquals("15 kW", text(activity, R.id.txt_customer_bc_value));
        // The installation date is shown exactly as stored, not reformatted.
        assertEquals("2019/04/23 10:15:00", text(activity, R.id.txt_installation_date_value));
    }

    private static String text(CustomerInfoActivity activity, int id) {
        // These fields are EditTexts, hence the cast.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
