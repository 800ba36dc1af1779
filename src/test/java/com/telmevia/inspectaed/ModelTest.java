/*
 * Plain JUnit check of the in-memory CurrentModel. Marking an AED's status by id must reach every
 * copy the model holds: in the inspect list, in a dashboard filter list and in the current site's
 * AEDs.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;

import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.CurrentModel;
import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.Models.InspectionStatus;
import com.telmevia.inspectaed.Models.Site;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The in-memory model's rules. */
public class ModelTest {

    private static Aed aed(String id) {
        Aed aed = new Aed();
        aed.set_id(id);
        return aed;
    }

    @Test
    public void markAedStatusMarksThatAedInEveryListTheModelHolds() {
        CurrentModel model = new CurrentModel();
        // Three separate objects share id 7 and each must change, so the model has to match on id,
        // not on the object itself.
        Aed inInspect = aed("7");
        Aed inFilter = aed("7");
        Aed inSite = aed("7");
        Aed other = aed("8");
        model.set_inspectAeds(Arrays.asList(inInspect, other));
        model.set_aeds(DashboardFilter.AedsFailedInspection, Collections.singletonList(inFilter));
        Site site = new Site();
        site.set_aeds(Collections.singletonList(inSite));
        model.set_currentSite(site);

        model.markAedStatus("7", true);
        assertEquals(InspectionStatus.Pass, inInspect.get_inspectionStatus());
        assertEquals(InspectionStatus.Pass, inFilter.get_inspectionStatus());
        assertEquals(InspectionStatus.Pass, inSite.get_inspectionStatus());
        // The AED with another id stays Unknown. A second mark with false then overwrites Pass
        // with Fail.
        assertEquals(InspectionStatus.Unknown, other.get_inspectionStatus());

        model.markAedStatus("7", false);
        assertEquals(InspectionStatus.Fail, inFilter.get_inspectionStatus());
    }
}
