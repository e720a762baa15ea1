/*
 * Exercises ConsumerDAO on the app's own database through a Robolectric application. Each test
 * builds consumers with consumer(), saves them and checks what the DAO returns. The exact size
 * checks assume the table starts empty for every test. The Session locale is set before the DAO is
 * built, so date formatting is the same on every machine.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConsumerDAOTest {

    private ConsumerDAO dao;

    @Before
    public void setUp() {
        Session.setLocaleSettings(Locale.ENGLISH);
        dao = new ConsumerDAO(RuntimeEnvironment.getApplication());
    }

    /**
     * The password is derived from the user name ("hash-" plus the name), so the credential test
     * can pair each name with its own password and with another consumer's.
     */
    static ConsumerDTO consumer(int consumerId, String userName, int rememberMe) {
        ConsumerDTO dto = new ConsumerDTO();
        dto.setConsumerId(consumerId);
        dto.setUserName(userName);
        dto.setPassword("hash-" + userName);
        dto.setName("Name " + userName);
        dto.setBreaker("15");
        dto.setInstallationDate("2019/04/23 10:15:00");
        dto.setRememberMe(rememberMe);
        dto.setBillingDate(5);
        // Month and day are written without leading zeros; the read-back below gets them
        // zero-padded by its pattern.
        dto.setImplementationDate("2026/3/7");
        return dto;
    }

    @Test
    public void savesUpdatesAndListsConsumers() {
        ConsumerDTO dto = consumer(41, "bilal", 1);
        // Existence is checked before saving, so the true result after save shows that save
        // created the row.
        assertFalse(dao.isConsumerExist(dto));
        // save gives a positive number when a row was inserted.
        assertTrue(dao.save(dto) > 0);
        assertTrue(dao.isConsumerExist(dto));

        dto.setBillingDate(12);
        dto.setTariff("A-1");
        // update reports one changed row; the new billing date and tariff are what the read-back
        // checks.
        assertEquals(1, dao.update(dto));

        ArrayList<ConsumerDTO> all = dao.getAllUsers();
        assertEquals(1, all.size());
        ConsumerDTO read = all.get(0);
        assertEquals(41, read.getConsumerId());
        assertEquals("Name bilal", read.getName());
        assertEquals("A-1", read.getTariff());
        assertEquals(12, read.getBillingDate());
        // Dates are stored as text and reformatted with the pattern passed in.
        assertEquals("2019/04/23 10:15:00", read.getInstallationDate("yyyy/MM/dd HH:mm:ss"));
        assertEquals("2026/03/07", read.getImplementationDate("yyyy/MM/dd"));
    }

    @Test
    public void rememberedConsumerIsTheOneMarkedUntilLogout() {
        dao.save(consumer(1, "first", 0));
        ConsumerDTO remembered = consumer(2, "second", 1);
        dao.save(remembered);

        // Two consumers exist, but only the one saved with rememberMe 1 is returned, even though
        // it was saved second.
        assertEquals(2, dao.getConsumer().getConsumerId());

        dao.logout(remembered);
        // logout clears the remembered mark without deleting anything: both rows remain.
        assertNull(dao.getConsumer());
        assertEquals(2, dao.getAllUsers().size());
    }

    @Test
    public void credentialsMustMatchNameAndPasswordOfOneConsumer() {
        dao.save(consumer(1, "first", 0));
        dao.save(consumer(2, "second", 0));

        assertEquals(2, dao.isVerifiedUserCred("second", "hash-second").getConsumerId());
        // A password belonging to another consumer fails, and so does a name that was never saved.
        assertNull(dao.isVerifiedUserCred("second", "hash-first"));
        assertNull(dao.isVerifiedUserCred("third", "hash-second"));
    }
}
