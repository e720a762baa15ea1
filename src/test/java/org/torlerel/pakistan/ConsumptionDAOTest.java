/*
 * Checks ConsumptionDAO's save, filtered read, update and delete. fromServer builds a row from a
 * JSON object the way the app does, then sets the consumer id and status that getConsumption
 * filters on. With the locale fixed to English, month names in formatted dates come out in
 * English.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionDAOTest {

    private ConsumptionDAO dao;

    @Before
    public void setUp() {
        Session.setLocaleSettings(Locale.ENGLISH);
        dao = new ConsumptionDAO(RuntimeEnvironment.getApplication());
    }

    private static CurrentMonthCosumption fromServer(int consumerId, int status, double kwh) throws Exception {
        // The keys are the server's: DeltakWh becomes getKwh, and BillPrice stays a string.
        CurrentMonthCosumption c = new CurrentMonthCosumption(new JSONObject()
                .put("kWhDateTime", "2026/12/15 23:00:00")
                .put("DeltakWh", kwh)
                .put("BillPrice", "1520.50")
                .put("FromDateTime", "2026/12/01 00:00:00"));
        c.setConsumerId(consumerId);
        c.setStatus(status);
        return c;
    }

    @Test
    public void savesReadsUpdatesAndDeletesConsumption() throws Exception {
        CurrentMonthCosumption c = fromServer(7, 1, 212.5);
        // Both getters reformat the stored date strings with the given pattern; the second pattern
        // has no year, so the year is dropped.
        assertEquals("15 Dec 2026", c.getFormattedkWhDate("dd MMM yyyy"));
        assertEquals("01 Dec", c.getFormatedFromDate("dd MMM"));
        dao.save(c);

        // getConsumption takes a whole object but uses only its consumer and status to choose
        // rows.
        CurrentMonthCosumption read = dao.getConsumption(c).get(0);
        assertEquals(212.5, read.getKwh(), 0.0);
        assertEquals("1520.50", read.getBillPrice());
        assertEquals("2026/12/15 23:00:00", read.getKwhDateTime());
        assertEquals("01 Dec", read.getFormatedFromDate("dd MMM"));

        read.setKwh(230.0);
        // Updating the row read back reports one changed row, and the next read shows the new kWh.
        assertEquals(1, dao.update(read));
        assertEquals(230.0, dao.getConsumption(c).get(0).getKwh(), 0.0);

        // One row is deleted; reading with the same filter then finds none.
        assertEquals(1, dao.deleteConsumption(c));
        assertEquals(0, dao.getConsumption(c).size());
    }

    @Test
    public void filterKeepsOnlyRowsOfThatStatusAndConsumer() throws Exception {
        dao.save(fromServer(7, 1, 1.0));
        dao.save(fromServer(7, 2, 2.0));
        dao.save(fromServer(8, 1, 3.0));

        // The query object's kWh of 0 plays no part. Of the three rows, only consumer 7 with
        // status 1 matches, hence kWh 1.0.
        ArrayList<CurrentMonthCosumption> rows = dao.getConsumption(fromServer(7, 1, 0));
        assertEquals(1, rows.size());
        assertEquals(1.0, rows.get(0).getKwh(), 0.0);
    }
}
