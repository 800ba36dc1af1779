/*
 * Pushes locally saved inspections and tickets to the server, and pre-fetches server data into the
 * local cache. The sync path reads each queued record from the local database and hands it to the
 * Mediator with RequestTaskType.Sync. A record is removed locally only when its send reports pass,
 * so failed sends stay queued for a later sync. The cache path fetches the profile first, then
 * stats, sites and five filtered AED lists. Each AED list that loads is read back from the
 * database, and the images and consumables of every AED in it are then fetched.
 */
package com.telmevia.inspectaed.Controllers;

import android.graphics.Bitmap;
import android.util.Log;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.Models.Inspection;
import com.telmevia.inspectaed.Models.OnImageResultListener;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Ticket;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeServerController {
    /**
     * Cache is the log tag for every message this class writes, sync failures included; Pass and
     * Fail are the outcome labels appended to cache log lines.
     */
    private final String Cache = "Cache";
    private final String Pass = "Pass";
    private final String Fail = "Fail";
    private enum CommunicationStatus {
        SENT, SUCCESS, ERROR
    }
    /**
     * Both syncs run on every call, because each is evaluated in its own statement before the OR.
     * The result is true when at least one queued inspection or ticket was handed off while
     * online, whatever those sends later report.
     */
    public boolean syncAll() {
        boolean inspectionsSynced = syncInspections();
        boolean ticketsSynced = syncTickets();

        if(inspectionsSynced || ticketsSynced) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Does nothing while offline. The profile comes first: its lookup tries each backend in turn
     * and leaves Configurations on the one that accepts the token, so the stats, sites and AEDs
     * are requested from that one once it has answered, without waiting for each other.
     */
    public void cacheAll() {
        if(Mediator.getInstance().getNetworkAvailable()) {
            cacheProfile(new Runnable() {
                @Override
                public void run() {
                    cacheStats();
                    cacheSites();
                    cacheAeds();
                }
            });
        }
    }

    /**
     * Runs then once the profile request answers, whether it passed or failed, so a failed profile
     * still lets the follow-up requests go out; then must not be null, since it is run
     * unconditionally.
     */
    public void cacheProfile(final Runnable then) {
        Mediator.getInstance().retrieveProfile(RequestTaskType.Cache, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                    Log.d(Cache, "Profile: " + (pass ? Pass : Fail));
                    then.run();
            }
        });
    }

    public void cacheStats() {
        Mediator.getInstance().retrieveStats(RequestTaskType.Cache, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "Stats: " + (pass ? Pass : Fail));
            }
        });
    }

    public void cacheSites() {
        Mediator.getInstance().retrieveSites(RequestTaskType.Cache, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "Sites: " + (pass ? Pass : Fail));
            }
        });
    }

    public void cacheAeds() {
        // The five filtered lists are requested back to back without waiting for each other. Each
        // one that passes calls retrieveAeds with a path whose last segment names the same filter,
        // so images and consumables are only fetched for lists that loaded.
        Mediator.getInstance().retrieveAeds(RequestTaskType.Cache, DashboardFilter.AedsFailedInspection, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "AedsFailedInspection: " + (pass ? Pass : Fail));
                if(pass) {
                    retrieveAeds("api/v1/aeds/failed_inspection");
                }
            }
        });
        Mediator.getInstance().retrieveAeds(RequestTaskType.Cache, DashboardFilter.AedsMissedInspection, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "AedsMissedInspection: " + (pass ? Pass : Fail));
                if(pass) {
                    retrieveAeds("api/v1/aeds/missed_inspection");
                }
            }
        });
        Mediator.getInstance().retrieveAeds(RequestTaskType.Cache, DashboardFilter.AedsPassingInspection, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "AedsPassingInspection: " + (pass ? Pass : Fail));
                if(pass) {
                    retrieveAeds("api/v1/aeds/passing_inspection");
                }
            }
        });
        Mediator.getInstance().retrieveAeds(RequestTaskType.Cache, DashboardFilter.AedsWithExpiredBatteries, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "AedsWithExpiredBatteries: " + (pass ? Pass : Fail));
                if(pass) {
                    retrieveAeds("api/v1/aeds/with_expired_batteries");
                }
            }
        });
        Mediator.getInstance().retrieveAeds(RequestTaskType.Cache, DashboardFilter.AedsWithExpiredElectrodePads, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "AedsWithExpiredElectrodePads: " + (pass ? Pass : Fail));
                if(pass) {
                    retrieveAeds("api/v1/aeds/with_expired_electrode_pads");
                }
            }
        });
    }

    public void retrieveAeds(String path) {
        // Keeps only the text after the last slash, e.g. api/v1/aeds/failed_inspection gives
        // failed_inspection, which is passed as the value for the "filter" key of the local AED
        // lookup.
        String filter = path.substring(path.lastIndexOf("/") + 1);
        Log.d(Cache, "Filter: " + path);
        List<Aed> aeds = Aed.fromDatabase("filter", filter);

        // This loop reads from the local database, not the server, so it sees whatever the local
        // store holds for that filter. Each AED found gets its three images and its consumables
        // requested.
        for (Aed aed : aeds) {
            cacheImages(aed);
            cacheConsumables(aed.get_id());
        }
    }

    /**
     * Requests the fail photo, the pass photo and the main photo of one AED, with one getImage
     * call each; the callback only logs and does not look at the bitmap it receives.
     */
    public void cacheImages(Aed aed) {
        List<String> urls = new ArrayList<String>();
        urls.add(aed.get_checkFailPhotoUrl());
        urls.add(aed.get_checkPassPhotoUrl());
        urls.add(aed.get_photoPath());

        for (String url : urls) {
            Mediator.getInstance().getImage(url, new OnImageResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    Log.d(Cache, "Image: " + Pass);
                }
            });
        }
    }

    /**
     * Called once per AED for each filter list that returns it, so an AED returned for several
     * filters has its consumables requested once for each.
     */
    public void cacheConsumables(String aedId) {
        Mediator.getInstance().retrieveConsumables(RequestTaskType.Cache, aedId, new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                Log.d(Cache, "Consumables: " + (pass ? Pass : Fail));
            }
        });
    }

    /**
     * Returns false without reading the database when offline. Otherwise it submits every stored
     * ticket and returns true whenever at least one existed, regardless of how the submissions
     * turn out.
     */
    public boolean syncTickets() {
        boolean result = false;
        if(Mediator.getInstance().getNetworkAvailable()){
            List<Ticket> tickets = Ticket.fromDatabase();
            for (Ticket ticket : tickets) {
                submitTicket(ticket);
            }
            if(tickets.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Follows the same pattern as syncTickets for stored inspections: false when offline or when
     * none are queued, and true once any were handed off, whatever their outcome.
     */
    public boolean syncInspections() {
        boolean result = false;
        if(Mediator.getInstance().getNetworkAvailable()) {
            List<Inspection> inspections = Inspection.fromDatabase();
            for (Inspection inspection : inspections) {
                submitInspection(inspection);
            }
            if(inspections.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends the stored id, pass flag and description. Only a passing reply removes the local
     * record, so a failed send stays in the database and is resent by the next syncInspections.
     */
    private void submitInspection(final Inspection inspection) {
        Mediator.getInstance().sendInspectionResult(RequestTaskType.Sync, inspection.get_id(), inspection.get_pass(), inspection.get_description(), new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                if(pass) {
                    inspection.remove();
                }
                else {
                    // A failure may arrive without a message; only non-null messages are logged,
                    // under the Cache tag.
                    if (message != null) {
                        Log.d(Cache, message);
                    }
                }
            }
        });
    }
    /**
     * Follows the same remove-on-pass rule as submitInspection, except that the removal goes
     * through the ticket's document handle.
     */
    private void submitTicket(final Ticket ticket) {
        Mediator.getInstance().submitTicket(RequestTaskType.Sync, ticket.get_subject(), ticket.get_description(), new OnResultListener() {
            @Override
            public void onResult(boolean pass, boolean isAuthorizationError, String message) {
                if(pass) {
                    ticket.remove(ticket.get_document());
                }
                else {
                    if (message != null) {
                        Log.d(Cache, message);
                    }
                }
            }
        });
    }


}
