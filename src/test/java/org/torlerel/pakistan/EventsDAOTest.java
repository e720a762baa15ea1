/*
 * Covers EventsDAO storage, EventsDTO parcelling and EventsListAdapter rows. event() builds an
 * EventsDTO from a JSON object with the server's keys for one consumer. getAllEvents returns a
 * consumer's events in the order they were saved, which the update test relies on when it takes
 * index 1 as the second event. update and delete are always given events read back from the DAO,
 * not the ones built for saving.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsDAOTest {

    private EventsDAO dao;

    @Before
    public void setUp() {
        Session.setLocaleSettings(Locale.ENGLISH);
        dao = new EventsDAO(RuntimeEnvironment.getApplication());
    }

    private static EventsDTO event(int consumerId, String label) throws Exception {
        // ArrivalTime is month/day/year with a 24-hour time; the adapter test shows it
        // reformatted.
        return new EventsDTO(new JSONObject()
                .put("CustomerId", consumerId)
                .put("Msn", "MSN-1")
                .put("ArrivalTime", "12/16/2026 10:15:30")
                .put("Label", label));
    }

    @Test
    public void savesListsUpdatesAndDeletesEvents() throws Exception {
        dao.save(event(3, "Power failure"));
        // Events are listed by consumer id, here 3.
        ArrayList<EventsDTO> events = dao.getAllEvents(3);
        assertEquals(1, events.size());
        assertEquals("Power failure", events.get(0).getLabel());
        assertEquals("12/16/2026 10:15:30", events.get(0).getArrivalTime());

        EventsDTO saved = events.get(0);
        saved.setLabel("Power restored");
        // One row is changed, and a fresh read shows the new label.
        assertEquals(1, dao.update(saved));
        assertEquals("Power restored", dao.getAllEvents(3).get(0).getLabel());

        assertEquals(1, dao.delete(saved));
        // The deleted row is gone from the consumer's list.
        assertEquals(0, dao.getAllEvents(3).size());
    }

    @Test
    public void updateChangesThatEventAlone() throws Exception {
        dao.save(event(3, "first"));
        dao.save(event(3, "second"));
        // Index 1 is the second event saved, given that listing follows save order.
        EventsDTO second = dao.getAllEvents(3).get(1);

        second.setLabel("changed");
        assertEquals(1, dao.update(second));

        ArrayList<EventsDTO> events = dao.getAllEvents(3);
        assertEquals("first", events.get(0).getLabel());
        // The first event's label is untouched, so update changed only the row of the event passed
        // in.
        assertEquals("changed", events.get(1).getLabel());
    }

    @Test
    public void parcelReadsBackWhatWasWritten() throws Exception {
        EventsDTO dto = event(3, "Cover opened");
        // The JSON has neither key, so both are set directly to check that they survive parcelling
        // too.
        dto.setId(9);
        dto.setLastUpdated("2026/12/16 11:00:00");
        Parcel parcel = Parcel.obtain();
        dto.writeToParcel(parcel, 0);
        // Rewinds before reading; without this, the read would start past the written data.
        parcel.setDataPosition(0);

        // CREATOR must read the fields in the order writeToParcel wrote them, or values land in
        // the wrong fields.
        EventsDTO read = EventsDTO.CREATOR.createFromParcel(parcel);
        assertEquals(9, read.getId());
        assertEquals(3, read.getConsumerId());
        assertEquals("Cover opened", read.getLabel());
        assertEquals("12/16/2026 10:15:30", read.getArrivalTime());
        assertEquals("2026/12/16 11:00:00", read.getLastUpdated());
    }

    @Test
    public void adapterShowsLabelAndFormattedArrivalTime() throws Exception {
        List<EventsDTO> list = new ArrayList<>(Collections.singletonList(event(3, "Tamper")));
        // A mutable copy, since add and remove below change the list's contents.
        EventsListAdapter adapter = new EventsListAdapter(RuntimeEnvironment.getApplication(), list);

        // A null convertView with a throwaway parent makes the adapter inflate a new row.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Tamper", ((TextView) row.findViewById(R.id.events_desc)).getText().toString());
        // The arrival time is shown as day, abbreviated month, two-digit year and the unchanged
        // time.
        assertEquals("16 Dec, 26 10:15:30", ((TextView) row.findViewById(R.id.event_date)).getText().toString());

        adapter.add(event(3, "Cover opened"));
        assertEquals(2, adapter.getCount());
        // This removes a freshly built event with the same fields, not the object added, yet one
        // row goes.
        adapter.remove(event(3, "Tamper"));
        assertEquals(1, adapter.getCount());
    }
}
