package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstantaneousDAOTest {

    private static InstantaneousDTO reading(int consumerId, double kw) throws Exception {
        InstantaneousDTO dto = new InstantaneousDTO(new JSONObject()
                .put("MeterDateTime", "12/16/2026 10:15:30")
                .put("KW", kw)
                .put("VoltagePhaseA", 231.46).put("VoltagePhaseB", 229.9).put("VoltagePhaseC", 230.0)
                .put("VoltagePhaseTotal", 230.45)
                .put("CurrentPhaseA", 4.27).put("CurrentPhaseB", 3.0).put("CurrentPhaseC", 2.5)
                .put("CurrentPhaseTotal", 9.77));
        dto.setConsumerId(consumerId);
        return dto;
    }

    @Test
    public void savesReadsUpdatesAndDeletesTheLastReading() throws Exception {
        InstantaneousDAO dao = new InstantaneousDAO(RuntimeEnvironment.getApplication());
        dao.save(reading(5, 2.34));

        InstantaneousDTO read = dao.getLastInstantaneous(5);
        assertEquals(2.3, read.getKw(), 0.0);
        assertEquals(231.4, read.getVoltagePhaseA(), 0.0);
        assertEquals(9.7, read.getCurrentPhaseTotal(), 0.0);
        assertEquals("12/16/2026 10:15:30", read.getReadingDateTime());

        assertEquals(1, dao.update(reading(5, 3.5)));
        assertEquals(3.5, dao.getLastInstantaneous(5).getKw(), 0.0);

        assertEquals(1, dao.delete(read));
        assertNull(dao.getLastInstantaneous(5));
    }

    @Test
    public void parcelReadsBackWhatWasWritten() throws Exception {
        InstantaneousDTO dto = reading(5, 2.34);
        dto.setId(4);
        dto.setLastUpdated("2026/12/16 11:00:00");
        Parcel parcel = Parcel.obtain();
        dto.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        InstantaneousDTO read = InstantaneousDTO.CREATOR.createFromParcel(parcel);
        assertEquals(4, read.getId());
        assertEquals(5, read.getConsumerId());
        assertEquals(2.3, read.getKw(), 0.0);
        assertEquals(229.9, read.getVoltagePhaseB(), 0.0);
        assertEquals(2.5, read.getCurrentPhaseC(), 0.0);
        assertEquals("2026/12/16 11:00:00", read.getLastUpdated());
        assertEquals("12/16/2026 10:15:30", read.getReadingDateTime());
    }

    @Test
    public void readingTimeIsFormattedOrLeftEmpty() throws Exception {
        assertEquals("16 Dec, 26 10:15:30", reading(5, 1.0).getMeterDateTimeFormated("dd MMM, yy HH:mm:ss"));
        assertEquals("", new InstantaneousDTO(new JSONObject()).getMeterDateTimeFormated("dd MMM, yy HH:mm:ss"));
    }
}
