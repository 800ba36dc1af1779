/*
 * Writes each model through its own persist method into the local database and reads it back
 * through the static fromDatabase queries. AEDs are updated by id, and stored data outlives an app
 * restart until the database is deleted and created again. Inspections and tickets stay listed
 * until removed. Images fetched once are cached by URL and served from the database after the
 * backend stops.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmevia.inspectaed.Communications.Communications;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.Consumable;
import com.telmevia.inspectaed.Models.ImageCache;
import com.telmevia.inspectaed.Models.Inspection;
import com.telmevia.inspectaed.Models.Profile;
import com.telmevia.inspectaed.Models.Site;
import com.telmevia.inspectaed.Models.Stats;
import com.telmevia.inspectaed.Models.Ticket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Date;

/** The models store, update, query and delete through the local database, images included. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends AppTestSupport {

    /**
     * Every test starts from the login screen, so the app and its database are up before any model
     * is stored.
     */
    @Before
    public void openApp() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
    }

    /**
     * Every test AED gets the epoch as its last inspection date and the literal text "null" as its
     * location, which reads back as null below.
     */
    private static Aed aed(String id, String siteId, String serial) {
        return new Aed(id, siteId, "null", serial, new Date(0), "Compliant", null, null, null, null);
    }

    @Test
    public void aedsAreUpdatedInPlaceAndQueriedByFilterSiteOrAll() {
        // Aed 1 is stored under the failed filter, aed 2 under passing and aed 3 with no filter.
        // The first two belong to site 10.
        aed("1", "10", "A-1").persist("failed_inspection");
        aed("2", "10", "A-2").persist("passing_inspection");
        aed("3", "20", "A-3").persist(null);
        aed("1", "10", "A-1b").persist(null); // an update keeps the filter it had

        // The null, null query lists three AEDs, not four, because the second write for id 1
        // replaced its row.
        assertEquals(3, Aed.fromDatabase(null, null).size());
        Aed failed = Aed.fromDatabase("filter", "failed_inspection").get(0);
        assertEquals("A-1b", failed.get_serialNumber());
        assertNull(failed.get_locationName());
        assertEquals(new Date(0), failed.get_lastInspectionDate());
        // Site 10 holds ids 1 and 2, and no AED was ever stored under the missed filter.
        assertEquals(2, Aed.fromDatabase("site_id", "10").size());
        assertEquals(0, Aed.fromDatabase("filter", "missed_inspection").size());
    }

    @Test
    public void storedDataSurvivesARestartAndDeletingTheDatabaseEmptiesIt() {
        Site site = new Site();
        site.set_id("10");
        site.set_name("City Hall");
        site.set_aeds_count(4);
        site.persist();
        Stats stats = new Stats();
        stats.set_batteriesExpired(3);
        stats.persist();
        Profile profile = new Profile();
        profile.set_primaryRoleName("Inspector");
        profile.set_notificationEmailDelivery(true);
        profile.persist();
        profile.set_city("Springfield");
        // A second persist of the same profile updates its stored row and reports success. The
        // city read after the restart comes from this write.
        assertTrue(profile.persist());
        Consumable consumable = new Consumable();
        consumable.set_id("5");
        consumable.set_aedId("1");
        consumable.set_name("Battery");
        consumable.set_expirationDate(new Date());
        assertTrue(consumable.persist());

        // restart() brings the app back up, so each value below is read from the database, not
        // from these objects.
        restart();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        assertEquals(4, Site.fromDatabase().get(0).get_aeds_count());
        assertEquals(3, Stats.fromDatabase().get_batteriesExpired());
        assertEquals("Springfield", Profile.fromDatabase().get_city());
        assertEquals(Boolean.TRUE, Profile.fromDatabase().get_notificationEmailDelivery());
        assertEquals("Battery", Consumable.fromDatabase("1").get(0).get_name());
        assertEquals(0, Consumable.fromDatabase("2").size());

        // Deleting the database and initialising it again leaves empty tables. The site list is
        // then empty, and the profile query gives null rather than an empty object.
        Mediator.getInstance().getDbInterface().deleteDatabase();
        try {
            Mediator.getInstance().getDbInterface().initDatabase();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(0, Site.fromDatabase().size());
        assertNull(Profile.fromDatabase());
    }

    @Test
    public void storedInspectionsAndTicketsAreListedUntilRemoved() {
        Inspection inspection = new Inspection();
        inspection.set_id("101");
        inspection.set_pass(true);
        inspection.set_timestamp(new Date());
        assertTrue(inspection.persist());
        Ticket ticket = new Ticket();
        ticket.set_subject("Pads");
        ticket.set_timestamp(new Date());
        ticket.persist();

        Inspection stored = Inspection.fromDatabase().get(0);
        assertEquals("101", stored.get_id());
        assertEquals(Boolean.TRUE, stored.get_pass());
        assertTrue(stored.remove());
        assertEquals(0, Inspection.fromDatabase().size());
        Ticket storedTicket = Ticket.fromDatabase().get(0);
        // A ticket is removed by passing its own document back, whereas an inspection removes
        // itself with no argument.
        assertTrue(storedTicket.remove(storedTicket.get_document()));
        assertEquals(0, Ticket.fromDatabase().size());
    }

    @Test
    public void imagesAreKeptAndServedFromTheDatabaseNextTime() {
        String url = System.getProperty("inspectaed.backend.url") + "domestic/images/aed-101.png";
        assertNull(ImageCache.fromDatabase(url));
        // The first fetch goes to the backend and stores the bytes under the URL. After the
        // backend stops, the same URL still returns an image from the database.
        assertNotNull(Communications.getImage(url));
        assertNotNull(ImageCache.fromDatabase(url));
        backend.stop();
        assertNotNull(Communications.getImage(url));

        // Caching another key adds an entry without evicting the first. A URL that was never
        // cached gives null while the backend is down.
        ImageCache.persist("other", new ByteArrayInputStream(new byte[]{1, 2}));
        assertNotNull(ImageCache.fromDatabase(url));
        assertNull(Communications.getImage(url + "?missing"));
    }
}
