/*
 * Coordinates the app's server requests and local cache behind one shared instance that Initialize
 * creates and getInstance returns, so getInstance yields null until Initialize has run. Most
 * methods first read the network flag: when online they build a Request from the static
 * Configurations base URL and the session token held in the model, and a RequestTask callback
 * parses the JSON, persists the records, stores them in the shared CurrentModel and reports
 * through an OnResultListener; when offline they read the same records back from local storage.
 * login and retrieveProfile try three backend configurations in turn, and each attempt rewrites
 * the static Configurations values that every later URL is built from, so login has to succeed
 * before token-bearing requests are sent.
 */
package com.telmevia.inspectaed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.couchbase.lite.Database;
import com.telmevia.inspectaed.Communications.OnImageTaskComplete;
import com.telmevia.inspectaed.Communications.OnTaskComplete;
import com.telmevia.inspectaed.Communications.Request;
import com.telmevia.inspectaed.Communications.RequestImageTask;
import com.telmevia.inspectaed.Communications.RequestTask;
import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Communications.Response;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.Consumable;
import com.telmevia.inspectaed.Models.CurrentModel;
import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.Models.Inspection;
import com.telmevia.inspectaed.Models.OnImageResultListener;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Profile;
import com.telmevia.inspectaed.Models.RequestParameter;
import com.telmevia.inspectaed.Models.RestAction;
import com.telmevia.inspectaed.Models.Session;
import com.telmevia.inspectaed.Models.Site;
import com.telmevia.inspectaed.Models.Stats;
import com.telmevia.inspectaed.Models.Ticket;
import com.telmevia.inspectaed.Utilities.IDatabase;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * Mediator is implemented as a singleton pattern.  There can only be one instance of the
 * Mediator at any given time.
 * */

public class Mediator {

    private static Database _database;
    /**
     * Set once by Initialize and never replaced, so every caller of getInstance shares the same
     * model and network flag.
     */
    private static Mediator _theInstance = null;   // ensure singleton
    /**
     * Starts false, so until setNetworkAvailable(true) is called every method takes its offline
     * branch. It must not be set to null, because each if test unboxes it.
     */
    private Boolean _networkAvailable = false;
    private Context _context;
    /**
     * Returned unchanged by getDbInterface for callers that need the storage interface.
     */
    private IDatabase _iDb;
    /**
     * Holds all state that the asynchronous callbacks write and the getters read: session,
     * profile, stats, AED lists per filter, sites, consumables and the current selections.
     */
    private CurrentModel _model;

    /**
     * Private so that the only way to create a Mediator is through Initialize.
     */
    private Mediator(Context context, IDatabase iDb){
        _context = context;
        _iDb = iDb;
        _model = new CurrentModel();
    }

    /**
     * Returns null if Initialize has not been called yet.
     */
    public static Mediator getInstance(){
        return _theInstance;
    }

    public IDatabase getDbInterface(){
        return _iDb;
    }

    /**
     * Only the first call creates the instance; later calls return early and their context and iDb
     * are ignored.
     */
    static void Initialize(Context context, IDatabase iDb){
        if(_theInstance != null){
            return;
        }
        _theInstance = new Mediator(context, iDb);
    }

    /**
     * Delegates to the model, dropping the cached session, profile and lists held there.
     */
    public void clearModel(){
        _model.clearModel();
    }

    public Profile getProfile(){
        return _model.get_profile();
    }

    public Session getSession(){
        return _model.get_session();
    }

    public void setNetworkAvailable(Boolean networkAvailable){
        _networkAvailable = networkAvailable;
    }

    public Boolean getNetworkAvailable(){
        return _networkAvailable;
    }

    /**
     * Loads dashboard statistics. Online, a 200 response with valid JSON is persisted and stored,
     * and the listener gets true. Unparsable JSON falls back to the stored copy but still reports
     * false. Offline, the stored copy is used and counts as success only if it is not null.
     */
    public void retrieveStats(RequestTaskType type, final OnResultListener resultListener){

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    // Any status other than 200 skips parsing and leaves the model's stats
                    // untouched.
                    if(response.get_statusCode() == 200){
                        try{
                            Stats stats = Stats.fromJson(response.get_result());
                            stats.persist();
                            _model.set_stats(stats);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException e){
                            // The cached stats replace the model's value even though the call is
                            // reported as failed, so get_stats still returns the last persisted
                            // data.
                            Stats stats = Stats.fromDatabase();
                            _model.set_stats(stats);
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        // Only 401 is flagged as an authorization error; for example 403 or 500
                        // reports (false, false, null).
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            String url = Configurations.ServerUrl_Base + "api/v1/stats";

            // The token comes from the session stored by login, so a session has to exist before
            // this line runs.
            Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{

            Stats stats = Stats.fromDatabase();

            if(stats != null){
                _model.set_stats(stats);
                resultListener.onResult(true, false, null);
            }
            else {
                resultListener.onResult(false, false, null);
            }
        }
    }

    public Stats get_stats(){
        return _model.get_stats();
    }

    /**
     * Fetches the AED list for one dashboard filter and stores it in the model under that filter.
     * The filter is mapped to an endpoint path whose last segment also serves as the tag under
     * which the AEDs are persisted and later looked up offline.
     */
    public void retrieveAeds(RequestTaskType type, final DashboardFilter filter, final OnResultListener resultListener){

        String url = "";

        // A filter value not named in these cases leaves url as the empty string.
        switch (filter){
            case AedsPassingInspection:
                url = "api/v1/aeds/passing_inspection";
                break;
            case AedsMissedInspection:
                url = "api/v1/aeds/missed_inspection";
                break;
            case AedsFailedInspection:
                url = "api/v1/aeds/failed_inspection";
                break;
            case AedsWithExpiredElectrodePads:
                url = "api/v1/aeds/with_expired_electrode_pads";
                break;
            case AedsWithExpiredBatteries:
                url = "api/v1/aeds/with_expired_batteries";
                break;
        }

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    if(response.get_statusCode() == 200){
                        // The tag is read back from the URI that was actually requested; for
                        // example a path ending in /api/v1/aeds/missed_inspection gives
                        // "missed_inspection", the same value the offline branch derives.
                        String filterName = get_filterFromUrl(response.get_request().getURI());
                        try{
                            List<Aed> aeds = Aed.fromJson(response.get_result());
                            for(Aed aed: aeds)
                            {
                                // Tagging each stored AED with the filter name is what lets
                                // Aed.fromDatabase("filter", name) find it again when the device
                                // is offline.
                                aed.persist(filterName);
                                Log.d("InspectAed", "retrieveAeds");
                            }

                            _model.set_aeds(filter, aeds);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException e){
                            // On malformed JSON the previously cached AEDs for the same filter are
                            // loaded into the model, but the call is still reported as failed.
                            List<Aed> aeds = Aed.fromDatabase("filter", filterName);
                            _model.set_aeds(filter, aeds);
                            resultListener.onResult(false, false, null);
                        }
                        catch (ParseException e){
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            String completeUrl = Configurations.ServerUrl_Base + url;
            Request request = new Request(completeUrl, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{

            // Takes the text after the last slash; for example
            // "api/v1/aeds/with_expired_batteries" gives "with_expired_batteries". If url is
            // empty, lastIndexOf returns -1 and substring(0) yields "".
            String filterName = url.substring(url.lastIndexOf("/") + 1);
            List<Aed> aeds = Aed.fromDatabase("filter", filterName);

            // An empty cached list is treated as failure and does not overwrite the model's list.
            if(aeds.size() > 0){
                _model.set_aeds(filter, aeds);
                resultListener.onResult(true, false, null);
            }
            else{
                resultListener.onResult(false, false, null);
            }
        }
    }

    public ArrayList<Aed> get_aeds(DashboardFilter filter) {
        return _model.get_aeds(filter);
    }

    public DashboardFilter get_currentFilter(){
        return _model.get_currentFilter();
    }

    public void set_currentFilter(DashboardFilter currentFilter){
        _model.set_currentFilter(currentFilter);
    }

    public Aed get_currentDashboardDevice(){
        return _model.get_currentDashboardDevice();
    }

    public void set_currentDashboardDevice(Aed aed) {
        _model.set_currentDashboardDevice(aed);
    }

    /**
     * Returns the last path segment of a request URI. String.split drops trailing empty strings,
     * so both "/api/v1/aeds/failed_inspection" and the same path with a trailing slash give
     * "failed_inspection".
     */
    private String get_filterFromUrl(URI uri){

        String[] urlSegments = uri.getPath().split("/");

        return urlSegments[urlSegments.length - 1];
    }

    /**
     * Loads the site list. Unlike stats and filtered AEDs, a parse failure gets no cache fallback
     * and the model is not changed.
     */
    public void retrieveSites(RequestTaskType type, final OnResultListener resultListener){

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    if(response.get_statusCode() == 200){

                        try{
                            List<Site> sites = Site.fromJson(response.get_result());

                            for(Site site: sites)
                            {
                                // Each site is persisted so that Site.fromDatabase can serve the
                                // offline branch.
                                site.persist();
                                Log.d("InspectAed", "retrieveSites");
                            }

                            _model.set_sites(sites);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException | ParseException e){
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });



            String url = Configurations.ServerUrl_Base + "api/v1/sites";
            Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{
            List<Site> sites = Site.fromDatabase();

            // An empty cache counts as failure, leaving the model's site list as it was.
            if(sites.size() > 0){
                _model.set_sites(sites);
                resultListener.onResult(true, false, null);
            }
            else{
                resultListener.onResult(false, false, null);
            }
        }
    }

    /**
     * Loads the AEDs of the currently selected site, so set_currentSite must have been called
     * first; both the URL and the offline query read that site's id.
     */
    public void retrieveSiteAeds(RequestTaskType type, final OnResultListener resultListener){

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    if(response.get_statusCode() == 200){
                        try{
                            Log.d("InspectAed", response.get_result());
                            List<Aed> aeds = Aed.fromJson(response.get_result());

                            for(Aed aed: aeds)
                            {
                                // Passing null persists these AEDs without a filter tag; the
                                // offline branch finds them by site_id instead.
                                aed.persist(null);
                            }

                            // The current site is read again when the response arrives, so the
                            // list is attached to whichever site is current at that moment.
                            _model.get_currentSite().set_aeds(aeds);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException | ParseException e){
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            // The site id is placed in the path; for example id "7" gives base +
            // "api/v1/sites/7/aeds".
            String url = Configurations.ServerUrl_Base + String.format("api/v1/sites/%s/aeds", _model.get_currentSite().get_id());
            Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{

            List<Aed> aeds = Aed.fromDatabase("site_id", _model.get_currentSite().get_id());

            // Zero cached AEDs for the site is reported as failure and leaves the site's list
            // unchanged.
            if(aeds.size() > 0){
                _model.get_currentSite().set_aeds(aeds);
                resultListener.onResult(true, false, null);
            }
            else{
                resultListener.onResult(false, false, null);
            }
        }
    }

    public ArrayList<Site> get_sites() {
        return _model.get_sites();
    }

    public ArrayList<Aed> get_aedsBySelectedSite(){
        return _model.get_aedsBySelectedSite();
    }

    public Site get_currentSite() {
        return _model.get_currentSite();
    }

    public void set_currentSite(Site site) {
        _model.set_currentSite(site);
    }

    public Aed get_currentSiteAed(){
        return _model.get_currentSiteAed();
    }

    public void set_currentSiteAed(Aed aed){
        _model.set_currentSiteAed(aed);
    }

    /**
     * Loads the full AED list used for inspections from the unfiltered aeds endpoint.
     */
    public void retrieveInspectAeds(RequestTaskType type, final OnResultListener resultListener){

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    if(response.get_statusCode() == 200){
                        try{
                            List<Aed> aeds = Aed.fromJson(response.get_result());

                            for(Aed aed: aeds)
                            {
                                aed.persist(null);
                            }

                            _model.set_inspectAeds(aeds);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException | ParseException e){
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            String url = Configurations.ServerUrl_Base + "api/v1/aeds";
            Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{
            // Offline, the result is checked only against null, so an empty list still counts as
            // success and replaces the model's list.
            List<Aed> aeds = Aed.fromDatabase(null, null);

            if(aeds != null){
                _model.set_inspectAeds(aeds);
                resultListener.onResult(true, false, null);
            }
            else {
                resultListener.onResult(false, false, null);
            }
        }
    }

    public ArrayList<Aed> get_inspectAeds(){
        return _model.get_inspectAeds();
    }

    /**
     * Loads a bitmap asynchronously. Only when the international server is active is the path
     * prefixed with the base URL; otherwise url is used exactly as passed. This method does not
     * consult the network flag.
     */
    public void getImage(String url, final OnImageResultListener imageResultListener){

        if(Configurations.usingInternationalServer){
            url = Configurations.ServerUrl_Base + url;
        }

        RequestImageTask task = new RequestImageTask(new OnImageTaskComplete()
        {
            @Override
            public void onComplete(Bitmap bitmap) {

                // Anything the listener throws is caught and logged, so a failure while displaying
                // the image does not propagate out of the task callback.
                try{
                    imageResultListener.onResult(bitmap);
                }
                catch (Throwable e){
                    Log.e("InspectAed", "Load image error", e);
                }
            }
        });

        task.execute(url);
    }

    /**
     * Loads the consumables of one AED. The id is passed to the parser and used as the key in the
     * model, so getConsumables(aedId) returns this list afterwards.
     */
    public void retrieveConsumables(RequestTaskType type, final String aedId, final OnResultListener resultListener){

        if(getNetworkAvailable()){
            RequestTask task = new RequestTask(type, new OnTaskComplete()
            {
                @Override
                public void onComplete(Response response) {

                    if(response.get_statusCode() == 200){
                        try{
                            List<Consumable> consumables = Consumable.fromJson(aedId, response.get_result());
                            Log.d("InspectAed", "retrieveConsumables");
                            for(Consumable consumable: consumables)
                            {
                                consumable.persist();
                            }

                            _model.set_consumables(aedId, consumables);
                            resultListener.onResult(true, false, null);
                        }
                        catch (JSONException | ParseException e){
                            resultListener.onResult(false, false, null);
                        }
                    }
                    else{
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            // For example aedId "12" gives base + "api/v1/aeds/12/consumables".
            String url = Configurations.ServerUrl_Base + String.format("api/v1/aeds/%s/consumables", aedId);
            Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());
            task.execute(request);
        }
        else{
            List<Consumable> consumables = Consumable.fromDatabase(aedId);

            // As in retrieveInspectAeds, only a null cache result is a failure; an empty list
            // succeeds.
            if(consumables != null){
                _model.set_consumables(aedId, consumables);
                resultListener.onResult(true, false, null);
            }
            else {
                resultListener.onResult(false, false, null);
            }
        }
    }

    public ArrayList<Consumable> getConsumables(String aedId) {
        return _model.get_consumables(aedId);
    }

    /**
     * Records a pass or fail inspection for one AED. Online it posts to the server and marks the
     * AED's status in the model only after a 200. Offline, a non-Sync call stores the inspection
     * locally, marks the status at once and reports success; an offline Sync call does nothing and
     * never calls the listener.
     */
    public void sendInspectionResult(final RequestTaskType type, final String aedId, final boolean isPassed, final String additionalInfo, final OnResultListener resultListener) {

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        // Keys embed the AED id in form-array style; for id "42" this gives
        // "inspections[42][inspectable_type]" with value "Aed".
        parameters.add(new RequestParameter(String.format("inspections[%s][inspectable_type]", aedId), "Aed"));
        parameters.add(new RequestParameter(String.format("inspections[%s][inspectable_id]", aedId), aedId));
        // The pass flag is sent as "1" for passed and "0" for failed.
        parameters.add(new RequestParameter(String.format("inspections[%s][checks]", aedId), isPassed ? "1" : "0"));
        parameters.add(new RequestParameter(String.format("inspections[comment]", aedId), additionalInfo));

        String url = Configurations.ServerUrl_Base + String.format("api/v1/aeds/%s/inspect", aedId);
        // Built before the network check, so a session must exist even when the offline branch is
        // taken.
        Request request = new Request(url, RestAction.Post, parameters, _model.get_session().get_token());

        if (getNetworkAvailable()) {
            RequestTask task = new RequestTask(type, new OnTaskComplete() {
                @Override
                public void onComplete(Response response) {

                    if (response.get_statusCode() == 200) {
                        _model.markAedStatus(aedId, isPassed);
                        resultListener.onResult(true, false, null);
                    } else {
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            task.execute(request);
        } else {
            // A non-Sync request made offline is kept as an Inspection record with the current
            // time.
            if(type != RequestTaskType.Sync){
                Inspection inspection = new Inspection();
                inspection.set_id(aedId);
                inspection.set_pass(isPassed);
                inspection.set_description(additionalInfo);
                inspection.set_timestamp(new Date());
                inspection.persist();

                _model.markAedStatus(aedId, isPassed);

                resultListener.onResult(true, false, null);
            }
        }
    }

    /**
     * Tries the Domestic, International and PT3 backends one after another, each starting only
     * from the previous attempt's callback. The first success reports true and stops the chain. If
     * all three fail, the PT3 attempt's flags and message are passed on. Because every attempt
     * rewrites Configurations, the successful backend's URL stays in effect for later requests,
     * and after a total failure the PT3 settings remain.
     */
    public void login(final RequestTaskType taskType, final String username, final String password, final OnResultListener resultListener) {
        loginForBackend("Domestic", taskType, username, password, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean isAuthorizationError, String message) {
                if (!success) {
                    loginForBackend("International", taskType, username, password, new OnResultListener() {
                        @Override
                        public void onResult(boolean success, boolean isAuthorizationError, String message) {
                            if (!success) {
                                loginForBackend("PT3", taskType, username, password, new OnResultListener() {
                                    @Override
                                    public void onResult(boolean success, boolean isAuthorizationError, String message) {
                                        resultListener.onResult(success, isAuthorizationError, message);
                                    }
                                });
                            } else {
                                resultListener.onResult(true, isAuthorizationError, message);
                            }
                        }
                    });
                } else {
                    resultListener.onResult(true, isAuthorizationError, message);
                }
            }
        });
    }

    /**
     * Switches the shared Configurations to one backend and then requests an OAuth password-grant
     * token from it. The statics are set before the URL is built because the URL is read from
     * them.
     */
    private void loginForBackend(String backendType, final RequestTaskType taskType, final String username, final String password, final OnResultListener resultListener) {
        Map<String, String> backendConfig = Configurations.BACKEND_CONFIGS.get(backendType);
        Configurations.ServerUrl_Base = backendConfig.get("ServerUrlBase");
        Configurations.Oauth_ClientId = backendConfig.get("OauthClientId");
        Configurations.Oauth_Secret = backendConfig.get("OauthSecret");
        // This flag turns true only when the base URL equals one fixed string, and getImage reads
        // it to decide whether to prefix image paths.
        Configurations.usingInternationalServer = Objects.equals(backendConfig.get("ServerUrlBase"), "https://www.international-backend.example/");

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("client_id", Configurations.Oauth_ClientId));
        parameters.add(new RequestParameter("client_secret", Configurations.Oauth_Secret));
        parameters.add(new RequestParameter("grant_type", "password"));
        parameters.add(new RequestParameter("password", password));
        parameters.add(new RequestParameter("username", username));


        String url = Configurations.ServerUrl_Base + "oauth/token";
        Log.d("InspectAED", "Attempting to login to URL: " + url);

        // No session exists yet, so the request carries an empty token.
        Request request = new Request(url, RestAction.Post, parameters, "");

        // Always runs as a Processing task, whatever taskType the caller passed.
        RequestTask task = new RequestTask(RequestTaskType.Processing, new OnTaskComplete() {
            @Override
            public void onComplete(Response response) {

                if (response.get_statusCode() == 200) {
                    try {
                        Session session = Session.fromJson(response.get_result());
                        // Storing the session here is what gives every later request its bearer
                        // token.
                        _model.set_session(session);
                        resultListener.onResult(true, false, null);
                    } catch (JSONException e) {
                        // A 200 whose body cannot be parsed as a session is reported with a
                        // resource-string message so the caller can show it.
                        resultListener.onResult(false, false, _context.getString(R.string.error_login_response));
                    }
                } else {
                    // Any non-200 status carries the generic login message; the flag separates 401
                    // from other failures.
                    boolean isAuthorizationError = (response.get_statusCode() == 401);
                    resultListener.onResult(false, isAuthorizationError, _context.getString(R.string.error_login_message));
                }
            }
        });

        task.execute(request);
    }

    /**
     * Fetches the user profile, walking the same three backends in the same order as login. Each
     * attempt reuses the session token from login and switches the base URL. Offline, the stored
     * profile is used and counts as success only if it is not null.
     */
    public void retrieveProfile(final RequestTaskType taskType, final OnResultListener resultListener) {
        if (getNetworkAvailable()) {
            retrieveProfileForBackend("Domestic", taskType, new OnResultListener() {
                @Override
                public void onResult(boolean success, boolean isAuthorizationError, String message) {
                    if (!success) {
                        retrieveProfileForBackend("International", taskType, new OnResultListener() {
                            @Override
                            public void onResult(boolean success, boolean isAuthorizationError, String message) {
                                if (!success) {
                                    retrieveProfileForBackend("PT3", taskType, new OnResultListener() {
                                        @Override
                                        public void onResult(boolean success, boolean isAuthorizationError, String message) {
                                            resultListener.onResult(success, isAuthorizationError, message);
                                        }
                                    });
                                } else {
                                    resultListener.onResult(true, isAuthorizationError, message);
                                }
                            }
                        });
                    } else {
                        resultListener.onResult(true, isAuthorizationError, message);
                    }
                }
            });
        } else {
            Profile profile = Profile.fromDatabase();

            if (profile != null) {
                _model.set_profile(profile);
                resultListener.onResult(true, false, null);
            } else {
                resultListener.onResult(false, false, null);
            }
        }
    }

    /**
     * Points Configurations at one backend and requests the profile there. It runs as a
     * ProcessingHidden task regardless of taskType.
     */
    private void retrieveProfileForBackend(String backendType, final RequestTaskType taskType, final OnResultListener resultListener) {
        Map<String, String> backendConfig = Configurations.BACKEND_CONFIGS.get(backendType);
        Configurations.ServerUrl_Base = backendConfig.get("ServerUrlBase");
        Configurations.Oauth_ClientId = backendConfig.get("OauthClientId");
        Configurations.Oauth_Secret = backendConfig.get("OauthSecret");
        Configurations.usingInternationalServer = Objects.equals(backendConfig.get("ServerUrlBase"), "https://www.international-backend.example/");

        String url = Configurations.ServerUrl_Base + "api/v1/users/profile";
        Log.d("InspectAED", "Attempting to retrieve profile URL: " + url);

        Request request = new Request(url, RestAction.Get, null, _model.get_session().get_token());

        RequestTask task = new RequestTask(RequestTaskType.ProcessingHidden, new OnTaskComplete() {
            @Override
            public void onComplete(Response response) {
                if (response.get_statusCode() == 200) {
                    try {
                        Profile profile = Profile.fromJson(response.get_result());
                        // The profile is persisted before being stored so that the offline branch
                        // of retrieveProfile can find it later.
                        profile.persist();
                        _model.set_profile(profile);
                        Configurations.usingInternationalServer = Objects.equals(backendConfig.get("ServerUrlBase"), "https://www.international-backend.example/");
                        resultListener.onResult(true, false, null);
                    } catch (JSONException e) {
                        // On malformed JSON the cached profile, which may be null, replaces the
                        // model's profile and the attempt counts as failed, which moves the chain
                        // on to the next backend.
                        Profile profile = Profile.fromDatabase();
                        _model.set_profile(profile);
                        resultListener.onResult(false, false, null);
                    }
                } else {
                    boolean isAuthorizationError = (response.get_statusCode() == 401);
                    resultListener.onResult(false, isAuthorizationError, null);
                }
            }
        });

        task.execute(request);
    }

    /**
     * Sends the address and phone fields of the model's profile, so the caller edits that profile
     * object before calling. A profile must already be loaded. Offline this method does nothing
     * and never calls the listener, and the edits are not persisted here.
     */
    public void saveProfile(final RequestTaskType taskType, final OnResultListener resultListener){

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("user[address1]", _model.get_profile().get_address1()));
        parameters.add(new RequestParameter("user[address2]", _model.get_profile().get_address2()));
        parameters.add(new RequestParameter("user[city]", _model.get_profile().get_city()));
        parameters.add(new RequestParameter("user[phone_number]", _model.get_profile().get_phoneNumber()));
        parameters.add(new RequestParameter("user[postal_code]", _model.get_profile().get_postalCode()));
        parameters.add(new RequestParameter("user[state]", _model.get_profile().get_state()));

        String url = Configurations.ServerUrl_Base + "api/v1/users/profile";
        // Uses PUT, unlike the POST used by the other update calls.
        Request request = new Request(url, RestAction.Put, parameters, _model.get_session().get_token());

        if (getNetworkAvailable()) {
            RequestTask task = new RequestTask(taskType, new OnTaskComplete() {
                @Override
                public void onComplete(Response response) {

                    if (response.get_statusCode() == 200) {
                        resultListener.onResult(true, false, null);
                    } else {
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            task.execute(request);
        }
    }

    /**
     * Posts a password-reset request for the given email. It still reads the session token, so a
     * session must exist. Offline there is no request and no callback.
     */
    public void forgotPassword(RequestTaskType taskType, String email, final OnResultListener resultListener){

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("user[email]", email));
        String url = Configurations.ServerUrl_Base + "api/v1/users/password_reset";
        Request request = new Request(url, RestAction.Post, parameters, _model.get_session().get_token());

        if (getNetworkAvailable()) {
            RequestTask task = new RequestTask(taskType, new OnTaskComplete() {
                @Override
                public void onComplete(Response response) {

                    if (response.get_statusCode() == 200) {
                        resultListener.onResult(true, false, null);
                    } else {
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            task.execute(request);
        }
    }

    /**
     * Submits a support ticket. Offline, a non-Sync call stores it as a Ticket with the current
     * time and reports success; an offline Sync call does nothing and never calls the listener.
     */
    public void submitTicket(final RequestTaskType taskType, final String subject, final String description, final OnResultListener resultListener){

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ticket[description]", description));
        parameters.add(new RequestParameter("ticket[subject]", subject));

        String url = Configurations.ServerUrl_Base + "api/v1/tickets";
        Request request = new Request(url, RestAction.Post, parameters, _model.get_session().get_token());

        if (getNetworkAvailable()) {
            RequestTask task = new RequestTask(taskType, new OnTaskComplete() {
                @Override
                public void onComplete(Response response) {

                    if (response.get_statusCode() == 200) {
                        resultListener.onResult(true, false, null);
                    } else {
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            task.execute(request);
        }
        else{
            if(taskType != RequestTaskType.Sync) {
                Ticket ticket = new Ticket();
                ticket.set_subject(subject);
                ticket.set_description(description);
                ticket.set_timestamp(new Date());
                ticket.persist();

                resultListener.onResult(true, false, null);
            }
        }
    }

    /**
     * Posts the current, new and confirmation passwords; any checks on them are left to the
     * server. Offline there is no request and the listener is never called.
     */
    public void changePassword(RequestTaskType taskType, String currentPassword, String newPassword, String confirmPassword, final OnResultListener resultListener){

        //Create a list of parameters to be processed by the backend
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("user[confirm_password]", confirmPassword));
        parameters.add(new RequestParameter("user[current_password]", currentPassword));
        parameters.add(new RequestParameter("user[new_password]", newPassword));
        String url = Configurations.ServerUrl_Base + "api/v1/users/password_change";
        Request request = new Request(url, RestAction.Post, parameters, _model.get_session().get_token());

        if (getNetworkAvailable()) {
            RequestTask task = new RequestTask(taskType, new OnTaskComplete() {
                @Override
                public void onComplete(Response response) {

                    if (response.get_statusCode() == 200) {
                        resultListener.onResult(true, false, null);
                    } else {
                        boolean isAuthorizationError = response.get_statusCode() == 401;
                        resultListener.onResult(false, isAuthorizationError, null);
                    }
                }
            });

            task.execute(request);
        }
    }
}
