/*
 * Holds the app's in-memory state: session, profile, stats, site list, current selections, AED
 * lists per dashboard filter, AEDs to inspect and consumables per AED id. The site, inspect and
 * filtered lists are created once, and the setters refill them in place. As a result, lists
 * already returned by the getters see later updates. clearModel empties these lists without
 * replacing them and leaves the session untouched. markAedStatus changes the shared Aed objects
 * themselves, so every list holding an object sees the new status.
 */
package com.telmevia.inspectaed.Models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentModel {

    private Session _session;
    private Stats _stats;
    private Profile _profile;
    private ArrayList<Site> _sites = new ArrayList<Site>();
    private Site _currentSite;
    private Aed _currentSiteAed;


    /**
     * Holds one list for each filter except None. set_aeds and clearModel depend on all five keys
     * existing.
     */
    private Map<DashboardFilter, ArrayList<Aed>> _aedsByFilter;

    private DashboardFilter _currentFilter;
    private Aed _currentDashboardDevice;

    private ArrayList<Aed> _inspectAeds;

    private Map<String, ArrayList<Consumable>> _consumables;

    /**
     * Only the session is created here; profile, stats and the current selections start as null.
     */
    public CurrentModel(){
        _aedsByFilter = new HashMap<>();
        _currentFilter = DashboardFilter.None;
        _currentDashboardDevice = null;

        _inspectAeds = new ArrayList<Aed>();

        _consumables = new HashMap<String, ArrayList<Consumable>>();

        _session = new Session();

        _aedsByFilter.put(DashboardFilter.AedsWithExpiredBatteries, new ArrayList<Aed>());
        _aedsByFilter.put(DashboardFilter.AedsFailedInspection, new ArrayList<Aed>());
        _aedsByFilter.put(DashboardFilter.AedsMissedInspection, new ArrayList<Aed>());
        _aedsByFilter.put(DashboardFilter.AedsPassingInspection, new ArrayList<Aed>());
        _aedsByFilter.put(DashboardFilter.AedsWithExpiredElectrodePads, new ArrayList<Aed>());

    }

    /**
     * The session is not reset, so it outlives a cleared model.
     */
    public void clearModel(){
        _profile = null;
        _stats = null;
        _sites.clear();
        _currentSite = null;
        _currentSiteAed = null;

        // Each list is emptied in place, so its map entry and any reference to it stay valid.
        _aedsByFilter.get(DashboardFilter.AedsWithExpiredBatteries).clear();
        _aedsByFilter.get(DashboardFilter.AedsFailedInspection).clear();
        _aedsByFilter.get(DashboardFilter.AedsMissedInspection).clear();
        _aedsByFilter.get(DashboardFilter.AedsPassingInspection).clear();
        _aedsByFilter.get(DashboardFilter.AedsWithExpiredElectrodePads).clear();

        _currentFilter = DashboardFilter.None;
        _currentDashboardDevice = null;

        _inspectAeds.clear();

        _consumables.clear();
    }

    public  Session get_session() {
        return _session;
    }

    public  void set_session(Session session) {
        _session = session;
    }

    public Stats get_stats() {
        return _stats;
    }

    public void set_stats(Stats stats) {
        _stats = stats;
    }

    public Profile get_profile() {
        return _profile;
    }

    public void set_profile(Profile prof) {
        _profile = prof;
    }

    /**
     * Clears the list first, so a null or empty argument leaves it empty.
     */
    public void set_inspectAeds(List<Aed> aeds){
        _inspectAeds.clear();
        if(aeds == null || aeds.size() == 0)
            return;

        _inspectAeds.addAll(aeds);
    }

    public ArrayList<Aed> get_inspectAeds(){
        return _inspectAeds;
    }

    /**
     * filter must be one of the five filters given a list in the constructor. None has no entry,
     * so get would return null here.
     */
    public void set_aeds(DashboardFilter filter, List<Aed> aeds){

        _aedsByFilter.get(filter).clear();
        if(aeds == null || aeds.size() == 0)
            return;

        _aedsByFilter.get(filter).addAll(aeds);
    }

    /**
     * Returns the selected site's own list when a site is set. Otherwise it returns a new empty
     * list that nothing else holds.
     */
    public ArrayList<Aed> get_aedsBySelectedSite(){

        if( _currentSite != null ) {
            return _currentSite.get_aeds();
        }

        return new ArrayList<Aed>();
    }

    public ArrayList<Site> get_sites() {
        return _sites;
    }

    public void set_sites(List<Site> sites) {
        _sites.clear();
        if(sites != null)
            _sites.addAll(sites);
    }

    public Site get_currentSite() {
        return _currentSite;
    }

    public void set_currentSite(Site site) {
        _currentSite = site;
    }

    public Aed get_currentSiteAed() {
        return _currentSiteAed;
    }

    public void set_currentSiteAed(Aed anAed) {
        _currentSiteAed = anAed;
    }

    /**
     * Unlike set_aeds, this method tolerates None and returns a new empty list, so anything added
     * to that list is lost.
     */
    public ArrayList<Aed> get_aeds(DashboardFilter filter){

        if(_aedsByFilter.containsKey(filter)){
            return _aedsByFilter.get(filter);
        }

        return new ArrayList<Aed>();
    }

    public DashboardFilter get_currentFilter() {
        return _currentFilter;
    }

    public void set_currentFilter(DashboardFilter aFilter){
        _currentFilter = aFilter;
    }

    public Aed get_currentDashboardDevice() {
        return _currentDashboardDevice;
    }

    public void set_currentDashboardDevice(Aed anAed) {
        _currentDashboardDevice = anAed;
    }

    /**
     * Sets the inspection status on every AED object with this id that the model holds: the
     * inspect list, the filtered lists and the selected site's AEDs.
     */
    public void markAedStatus(String id, boolean pass){
        // Gathers the inspect list, all five filtered lists and the selected site's AEDs into one
        // working list. The same object may appear more than once, which only sets its status
        // again.
        List<Aed> aeds = new ArrayList<Aed>(_inspectAeds);
        for (ArrayList<Aed> filtered : _aedsByFilter.values()) {
            aeds.addAll(filtered);
        }
        aeds.addAll(get_aedsBySelectedSite());

        for (Aed aed : aeds) {
            if (aed.get_id().equals(id)) {
                // Because the status is set on the shared object, the change shows through every
                // list that holds this instance.
                aed.set_inspectionStatus(pass ? InspectionStatus.Pass : InspectionStatus.Fail);
            }
        }
    }

    /**
     * Returns null, not an empty list, for an AED id that was never set. An id set with an empty
     * list returns an empty list.
     */
    public ArrayList<Consumable> get_consumables(String aedId){

        if( _consumables.containsKey(aedId) ) {
            return _consumables.get(aedId);
        }

        return null;
    }

    /**
     * Creates the entry on first use, so afterwards get_consumables returns a non-null list even
     * when the argument was null or empty.
     */
    public void set_consumables(String aedId, List<Consumable> consumables){

        if(!_consumables.containsKey(aedId)){
            _consumables.put(aedId, new ArrayList<Consumable>());
        }

        _consumables.get(aedId).clear();

        if(consumables == null || consumables.size() <= 0){
            return;
        }

        _consumables.get(aedId).addAll(consumables);
    }

}
