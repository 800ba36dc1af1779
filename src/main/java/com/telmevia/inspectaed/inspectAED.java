/*
 * Hosts the whole app in one activity: it opens the local Couchbase Lite database "checkaed" and
 * registers its map views, then shows one screen at a time inside a ViewFlipper. Each screen is a
 * freshly inflated layout paired with a controller. The header buttons forward to the current
 * controller, and controllers ask for other screens through one shared navigate listener that
 * calls setupScreen. Alongside this, a handler runs syncAll every minute, a connectivity receiver
 * passes network changes to the Mediator, and a local broadcast copies a QR scan result into the
 * search field. Startup shows Login or the dashboard, depending on whether a profile can be
 * retrieved.
 */
package com.telmevia.inspectaed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.android.AndroidContext;
import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Controllers.AedItemController;
import com.telmevia.inspectaed.Controllers.ChangePasswordController;
import com.telmevia.inspectaed.Controllers.DashboardController;
import com.telmevia.inspectaed.Controllers.DashboardListController;
import com.telmevia.inspectaed.Controllers.ForgotPasswordController;
import com.telmevia.inspectaed.Controllers.IController;
import com.telmevia.inspectaed.Controllers.InspectController;
import com.telmevia.inspectaed.Controllers.LoginController;
import com.telmevia.inspectaed.Controllers.OnNavigateListener;
import com.telmevia.inspectaed.Controllers.ProfileAccountController;
import com.telmevia.inspectaed.Controllers.SiteController;
import com.telmevia.inspectaed.Controllers.SiteListController;
import com.telmevia.inspectaed.Controllers.SupportController;
import com.telmevia.inspectaed.Controllers.SynchronizeServerController;
import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.Utilities.FontsOverride;
import com.telmevia.inspectaed.Utilities.IDatabase;
import com.telmevia.inspectaed.Utilities.NetworkStateReceiver;
import com.telmevia.inspectaed.util.SystemUiHider;

import java.util.Map;

public class inspectAED extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener, IDatabase {
    /**
     * Set in onCreate and used here to register the QR receivers; being static, it keeps the
     * instance from the most recent onCreate.
     */
    public static LocalBroadcastManager mLocalBroadcastManager;
    /**
     * With this false, neither the visibility listener nor the touch listener ever schedules
     * delayedHide, so the system UI is never hidden on a timer.
     */
    private static final boolean AUTO_HIDE = false;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    /**
     * Passed to SystemUiHider.getInstance so that hiding covers both the status bar (fullscreen)
     * and the navigation bar.
     */
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION;
    /**
     * Tags the camera permission request so the permission result can be matched to it.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Couchbase Lite rebuilds a view's index only when the version string given to setMap changes,
     * so this must be bumped whenever any map function below is edited, or old index rows stay in
     * use.
     */
    private static final String MapVersion = "1.0";
    /**
     * Holds the activity itself, set at the start of onCreate; getAppContext returns null until
     * then.
     */
    private static Context _context;
    /**
     * Shared database handle: initDatabase assigns it, deleteDatabase resets it to null, and
     * getDatabase returns it as is.
     */
    private static Database _database;
    private static String[] CAMERA_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
    };
    /**
     * Root view of the screen on display; each setupScreen call replaces it, and the QR receiver
     * looks up the search field inside it.
     */
    private View view;
    /**
     * Starts as None so that the first setupScreen call never hits the same-screen early return.
     */
    private Screens _currentScreen = Screens.None;
    private Boolean _networkAvailable = false;
    private NetworkStateReceiver _networkStateReceiver;

    final SynchronizeServerController syncServer = new SynchronizeServerController();
    final Handler mTimerHandler = new Handler();
    /**
     * Created on the main thread, so the Handler posts to the main looper and syncAll runs there.
     * Each run reposts itself, so the loop continues until onDestroy removes the callback.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            boolean sync = syncServer.syncAll();

            if (sync) {
                Log.d("Database", "Items Sync'd in InspectAED");
            } else {
                Log.d("Database", "Nothing To Sync in InspectAED");
            }
            // Scheduled only after the current run finishes, so the one-minute gap is measured
            // from the end of each sync, not from its start.
            mTimerHandler.postDelayed(this, 60000);
        }
    };
    private BroadcastReceiver mQRCodeScanSuccessReceiver;
    private BroadcastReceiver mQRCodeScanFailureReceiver;
    Handler mHideHandler = new Handler();

    /**
     * One listener handed to every controller, so all in-screen navigation goes through
     * setupScreen.
     */
    private OnNavigateListener _navigateListener;
    /**
     * Controller for the visible screen; null before the first screen and for any screen the
     * switch does not handle.
     */
    private IController _currentController;

    private SystemUiHider mSystemUiHider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first so getAppContext already returns the activity for everything else run
        // during onCreate.
        _context = this;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The database is opened before the Mediator and the session are set up. If initDatabase
        // throws after it has assigned _database, the catch deletes that database and leaves the
        // field null.
        try {
            _database = initDatabase();
            if(_networkAvailable) {
                deleteDatabase();
                _database = initDatabase();
            }
        } catch (Exception e) {
            deleteDatabase();
            Log.d("info", e.getMessage());
        }

        FontsOverride.setDefaultFont(this, "SERIF", "futura-light-bt.ttf");

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Done before initSession and before any listener below calls Mediator.getInstance.
        Mediator.Initialize(getApplicationContext(), this);

        // The receiver watches CONNECTIVITY_ACTION and calls onNetworkAvailable or
        // onNetworkUnavailable on this activity; onDestroy unregisters it.
        _networkStateReceiver = new NetworkStateReceiver(_context);
        _networkStateReceiver.addListener(this);
        this.registerReceiver(_networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        initSession();

        setContentView(R.layout.activity_inspect_aed);

        findViewById(R.id.fullscreen_content_controls).setVisibility(View.VISIBLE);
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);

        // Highlights the Dashboard tab before any screen is chosen.
        initNavigationButtons(R.id.btnBarDashboard);

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        // Slides the bottom controls bar down by its own height when the system UI hides, and back
        // to zero offset when it shows. The height and animation time are read on the first call
        // and then cached, because getHeight returns 0 until layout has run.
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            // Cached values.
            int mControlsHeight;
            int mShortAnimTime;

            @Override
            public void onVisibilityChange(boolean visible) {
                // Animate the in-layout UI controls at the bottom of the screen.
                if (mControlsHeight == 0) {
                    mControlsHeight = controlsView.getHeight();
                }
                if (mShortAnimTime == 0) {
                    mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                }
                controlsView
                        .animate()
                        .translationY(visible ? 0 : mControlsHeight)
                        .setDuration(mShortAnimTime);

                if (visible && AUTO_HIDE) {
                    // Schedule a hide().
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            }
        });

        _navigateListener =
                new OnNavigateListener() {
                    @Override
                    public void onNavigate(Screens screen, TransitionDirection direction) {
                        setupScreen(screen, direction);
                    }
                };

        // All three header buttons do nothing when there is no current controller, for example
        // before the profile check has chosen the first screen.
        findViewById(R.id.tvHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_currentController != null) {
                    _currentController.onHeaderBack();
                }
            }
        });

        findViewById(R.id.tvHeaderCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_currentController != null) {
                    _currentController.onHeaderCancel();
                }
            }
        });

        findViewById(R.id.tvHeaderAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_currentController != null) {
                    _currentController.onHeaderAction();
                }
            }
        });

        // Tapping Dashboard while already in it moves up one level: item to device list, and
        // device list to home. Coming from another tab, it restores the deepest dashboard screen
        // the Mediator remembers. For example, on Sites with a current dashboard device, the tap
        // opens DashboardItem; with no device but a filter other than None, it opens
        // DashboardDevices.
        final RadioButton btnBarDashboard = (RadioButton) findViewById(R.id.btnBarDashboard);
        btnBarDashboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initNavigationButtons(R.id.btnBarDashboard);

                    switch (_currentScreen ) {
                        case DashboardItem:
                            setupScreen(Screens.DashboardDevices);
                            break;
                        case DashboardDevices:
                        case DashboardHome:
                            setupScreen(Screens.DashboardHome);
                            break;
                        default:
                            if (Mediator.getInstance().get_currentDashboardDevice() != null) {
                                setupScreen(Screens.DashboardItem);
                            } else {
                                if (Mediator.getInstance().get_currentFilter() != DashboardFilter.None) {
                                    setupScreen(Screens.DashboardDevices);
                                } else {
                                    setupScreen(Screens.DashboardHome);
                                }
                            }
                            break;
                    }
        }});

        // Mirrors the Dashboard tab: SiteItem steps up to SitesDevices, which steps up to Sites.
        // From another tab it opens SiteItem if a site AED is remembered, else SitesDevices if a
        // site is, else Sites.
        final RadioButton btnBarSites = (RadioButton) findViewById(R.id.btnBarSites);
        btnBarSites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            initNavigationButtons(R.id.btnBarSites);
                switch (_currentScreen) {
                    case SiteItem:
                        setupScreen(Screens.SitesDevices);
                        break;
                    case SitesDevices:
                    case Sites:
                        setupScreen(Screens.Sites);
                        break;
                    default:
                        if (Mediator.getInstance().get_currentSiteAed() != null) {
                            setupScreen(Screens.SiteItem);
                        } else {
                            if (Mediator.getInstance().get_currentSite() != null) {
                                setupScreen(Screens.SitesDevices);
                            } else {
                                setupScreen(Screens.Sites);
                            }
                        }
                        break;
                }
            }
        });

        // Inspect, Profile and Support always go to their own screen; tapping one again while it
        // is shown does nothing, because setupScreen returns early.
        final RadioButton btnBarInspect = (RadioButton) findViewById(R.id.btnBarInspect);
        btnBarInspect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            initNavigationButtons(R.id.btnBarInspect);
                setupScreen(Screens.Inspect);
            }
        });

        final RadioButton btnBarProfile = (RadioButton) findViewById(R.id.btnBarProfile);
        btnBarProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initNavigationButtons(R.id.btnBarProfile);
                setupScreen(Screens.Profile);
            }
        });

        final RadioButton btnBarSupport = (RadioButton) findViewById(R.id.btnBarSupport);
        btnBarSupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            initNavigationButtons(R.id.btnBarSupport);
                setupScreen(Screens.Support);
            }
        });

        // The first screen depends on the profile lookup: a failed result opens Login and a
        // successful one opens DashboardHome. Until this callback runs, no controller exists.
        Mediator.getInstance().retrieveProfile(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean returnResult, boolean isAuthorizationError, String message) {
                if (!returnResult) {
                    setupScreen(Screens.Login);
                } else {
                    setupScreen(Screens.DashboardHome);
                }
            }
        });

        // The first sync runs one minute after creation, not immediately.
        mTimerHandler.postDelayed(mTimerRunnable, 60000);
        verifyStoragePermissions(this);
        // Puts the scanned text into the lvSearch field of the current screen's view without
        // submitting it (second argument false), then clears focus. This relies on the visible
        // layout containing lvSearch.
        IntentFilter qrFilter = new IntentFilter("qr.code.scan.success");
        mQRCodeScanSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("qr.code.scan.success")) {
                        SearchView searchView = (SearchView) view.findViewById(R.id.lvSearch);

                        searchView.setQuery(intent.getStringExtra("qr_code_result"), false);
                        searchView.clearFocus();
                    }
                } else {
                    Log.d("InspectAED", "QR_CODE_SCAN_SUCCESS intent was null in inspectAED");
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this app reach it.
        mLocalBroadcastManager.registerReceiver(mQRCodeScanSuccessReceiver, qrFilter);
    }

    @Override
    public Database initDatabase() throws Exception {
        Manager manager = new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);

        try {
            _database = manager.getDatabase("checkaed");
        } catch (CouchbaseLiteException e) {
            Log.d("Database", e.getMessage());
        }

        initMapping();

        return _database;
    }

    @Override
    public void deleteDatabase() {
        // Does nothing when no database is open. The field is reset only after a successful
        // delete; if delete fails, the old handle stays in place.
        if(_database != null) {
            try {
                _database.delete();
                _database = null;
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Database getDatabase() {
        return _database;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to an earlier screen; it only asks whether to leave the app. Yes
        // finishes the activity, while No, the back key or a tap outside just dismisses the
        // dialog.
        AlertDialog progress = new AlertDialog.Builder(this).create();
        progress.setTitle(getString(R.string.prompt_exit_title));
        progress.setMessage(getString(R.string.prompt_exit_message));
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(true);

        progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        progress.show();
    }

    /**
     * Initializes the session
     */
    private void initSession() {
        // Gives the session the activity as its context.
        Mediator.getInstance().getSession().initSession(this);
    }

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            // Returning false leaves the touch unconsumed, so the view still handles it normally.
            return false;
        }
    };

    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };



    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing the pending runnable first makes repeated calls restart the countdown instead
        // of queuing several hides.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private void setupScreen(Screens screen) {

        // Screens opened from the tab bar or the profile check slide in from the right.
        setupScreen(screen, TransitionDirection.Right);
    }


    /**
     * Reselecting the screen shown keeps it with its controller. Otherwise the old controller is
     * detached and cleaned up first: clearing its listener means no navigation it raises during
     * cleanUp can reach setupScreen again.
     */
    private void setupScreen(Screens screen, TransitionDirection direction) {
        if (_currentScreen == screen) {
            return;
        }

        // Controllers only appear through this method, so this detaches the controller of whatever
        // screen was showing.
        if (_currentController != null) {
            _currentController.setNavigateListener(null);
            _currentController.cleanUp();
        }
        _currentController = null;

        switch (screen) {
            case Login:
                // Login ignores the requested direction and always slides in from the left, and it
                // resets the tab highlight to Dashboard.
                view = getView(R.layout.view_login);
                _currentController = new LoginController(view);

                initNavigationButtons(R.id.btnBarDashboard);
                switchViews(view, TransitionDirection.Left);
                break;

            case DashboardHome:
                view = getView(R.layout.list_container);
                // The new view is placed in the flipper before its controller is built on it, so
                // each controller starts with a view that is already attached.
                switchViews(view, direction);
                _currentController = new DashboardController(view);
                break;

            case DashboardDevices:
                view = getView(R.layout.list_container);
                switchViews(view, direction);
                _currentController = new DashboardListController(view);
                break;

            case DashboardItem:
                view = getView(R.layout.layout_linear);
                switchViews(view, direction);
                _currentController = new AedItemController(view, Screens.DashboardItem);
                break;

            case ForgotPassword:
                view = getView(R.layout.forgot_password);
                switchViews(view, direction);
                _currentController = new ForgotPasswordController(view);
                break;

            case Sites:
                view = getView(R.layout.list_container);
                switchViews(view, direction);
                 _currentController = new SiteController(view);
                break;

            case SitesDevices:
                view = getView(R.layout.list_container);
                switchViews(view, direction);
                _currentController = new SiteListController(view);
                break;

            case SiteItem:
                view = getView(R.layout.layout_linear);
                switchViews(view, direction);
                _currentController = new AedItemController(view, Screens.SiteItem);
                break;

            case Inspect:
                view = getView(R.layout.list_container_with_search);
                switchViews(view, direction);
                _currentController = new InspectController(view);
                break;

            case Profile:
                view = getView(R.layout.profile_account);
                switchViews(view, direction);
                _currentController = new ProfileAccountController(view);
                break;

            case ChangePassword:
                view = getView(R.layout.change_password);
                switchViews(view, direction);
                _currentController = new ChangePasswordController(view);
                break;

            case Support:
                view = getView(R.layout.support);
                switchViews(view, direction);
                _currentController = new SupportController(view);
                break;
        }

        // Header parts are shown or hidden and titled from the new controller's answers; when no
        // controller was created (for example for None), the header keeps its previous state.
        if (_currentController != null) {
            findViewById(R.id.header).setVisibility(_currentController.canDisplayHeader() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tvHeaderBack).setVisibility(_currentController.canDisplayHeaderBack() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tvHeaderCancel).setVisibility(_currentController.canDisplayHeaderCancel() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tvHeaderAction).setVisibility(_currentController.canDisplayHeaderAction() ? View.VISIBLE : View.GONE);

            TextView title = (TextView) findViewById(R.id.tvHeaderTitle);
            title.setGravity(Gravity.CENTER);
            title.setText(_currentController.headerTitle());
            ((TextView) findViewById(R.id.tvHeaderAction)).setText(_currentController.headerAction());

            // The listener is attached last, so any navigation a controller attempts while being
            // constructed is not delivered.
            _currentController.setNavigateListener(_navigateListener);
        }

        // Recorded even when no controller was created, so a second request for the same screen is
        // still ignored.
        _currentScreen = screen;

        // The bottom tab bar is hidden only on Login and shown for every other screen.
        if (screen == Screens.Login) {
            findViewById(R.id.fullscreen_content_controls).setVisibility(View.GONE);
        }else{
            findViewById(R.id.fullscreen_content_controls).setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void switchViews(View view, TransitionDirection direction) {
        // Left means the new view enters from the left and the old one leaves to the right; any
        // other direction does the reverse.
        ViewFlipper vsScreen = (ViewFlipper) findViewById(R.id.vfScreenLayout);
        if (direction == TransitionDirection.Left) {
            vsScreen.setInAnimation(this, R.anim.slide_in_from_left);
            vsScreen.setOutAnimation(this, R.anim.slide_out_to_right);
        } else {
            vsScreen.setInAnimation(this, R.anim.slide_in_from_right);
            vsScreen.setOutAnimation(this, R.anim.slide_out_to_left);
        }
        // The new view is appended, shown, and then the child at index 0 is removed, so the
        // flipper keeps a single screen. Example: [A] becomes [A, B], B is shown, and removing
        // index 0 leaves [B].
        vsScreen.addView(view);
        vsScreen.showNext();

        if (vsScreen.getChildCount() > 1) {
            vsScreen.removeViewAt(0);
        }
    }

    private View getView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout_* attributes on the layout's root are
        // ignored; the flipper's addView applies its own default layout params.
        return inflater.inflate(layoutId, null);
    }

    /**
     * Returns the activity from the latest onCreate, or null if none has run.
     */
    public static Context getAppContext() {
        return _context;
    }

    /**
     * Callback from the NetworkStateReceiver registered in onCreate; it only records the state in
     * the Mediator.
     */
    public void onNetworkAvailable() {
        Mediator.getInstance().setNetworkAvailable(true);
    }

    public void onNetworkUnavailable() {
        Mediator.getInstance().setNetworkAvailable(false);
    }

    /**
     * Checks and colors exactly the tab whose id matches; an id outside the five tabs leaves every
     * tab unchecked and drawn in the unchecked color.
     */
    private void initNavigationButtons(int buttonId) {
        final RadioButton btnBarDashboard = (RadioButton) findViewById(R.id.btnBarDashboard);
        final RadioButton btnBarSites = (RadioButton) findViewById(R.id.btnBarSites);
        final RadioButton btnBarInspect = (RadioButton) findViewById(R.id.btnBarInspect);
        final RadioButton btnBarProfile = (RadioButton) findViewById(R.id.btnBarProfile);
        final RadioButton btnBarSupport = (RadioButton) findViewById(R.id.btnBarSupport);

        btnBarDashboard.setChecked(buttonId == R.id.btnBarDashboard);
        btnBarSites.setChecked(buttonId == R.id.btnBarSites);
        btnBarInspect.setChecked(buttonId == R.id.btnBarInspect);
        btnBarProfile.setChecked(buttonId == R.id.btnBarProfile);
        btnBarSupport.setChecked(buttonId == R.id.btnBarSupport);

        int checkedColor = getResources().getColor(R.color.foreground);
        int unCheckedColor = getResources().getColor(R.color.button_background);

        btnBarDashboard.setTextColor(buttonId == R.id.btnBarDashboard ? checkedColor : unCheckedColor);
        btnBarSites.setTextColor(buttonId == R.id.btnBarSites ? checkedColor : unCheckedColor);
        btnBarInspect.setTextColor(buttonId == R.id.btnBarInspect ? checkedColor : unCheckedColor);
        btnBarProfile.setTextColor(buttonId == R.id.btnBarProfile ? checkedColor : unCheckedColor);
        btnBarSupport.setTextColor(buttonId == R.id.btnBarSupport ? checkedColor : unCheckedColor);
    }

    /**
     * Create all couchbase map for database
     */
    private void initMapping() {
        /**
         *  Create Map 'Ticket By Type' for getting Tickets
         */
        com.couchbase.lite.View _ticketByType = _database.getView("ticketByType");
        // Each view below emits the document's type as the value. Views with a null key list every
        // document of that type; the others key rows by a document field, so queries can look up
        // exact keys. All of them need _database to be open already.
        _ticketByType.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Ticket")) {
                    emitter.emit(null, type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Inspection By Type' for getting Inspections
         */
        com.couchbase.lite.View _inspectionByType = _database.getView("inspectionByType");
        _inspectionByType.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Inspection")) {
                    emitter.emit(null, type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Profile By Type' for getting Profile
         */
        com.couchbase.lite.View _profileByType = _database.getView("profileByType");
        _profileByType.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                // Compares from the literal first, so documents without a type are skipped here
                // rather than compared.
                if(("Profile").equals(document.get("type"))){
                    Object type = document.get("type");
                    if (type.equals("Profile")) {
                        emitter.emit(null, type);
                    }
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Aed By Type' for getting All AEDs
         */
        com.couchbase.lite.View _aedByType = _database.getView("aedByType");
        // The AED views are registered only when getView returned a view.
        if (_aedByType != null) {
            _aedByType.setMap(new Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object type = document.get("type");
                    if (type.equals("Aed")) {
                        emitter.emit(null, type);
                    }
                }
            }, MapVersion);
        }

        /**
         *  Create Map 'Aed By Id' for getting AED Item
         */
        com.couchbase.lite.View _aedById = _database.getView("aedById");
        if (_aedById != null) {
            _aedById.setMap(new Mapper() {
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object type = document.get("type");
                    if (type.equals("Aed")) {
                        // The key is the document's own "id" field, not the Couchbase document ID.
                        emitter.emit(document.get("id"), type);
                    }
                }
            }, MapVersion);
        }

        /**
         *  Create Map 'Aed by Filter'
         */
        com.couchbase.lite.View _aedByFilter = _database.getView("aedByFilter");
        _aedByFilter.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Aed")) {
                    // Rows are keyed by the AED's "filter" field, so a query keyed by a filter
                    // value returns the matching AEDs.
                    emitter.emit(document.get("filter"), type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Aed by Site ID'
         */
        com.couchbase.lite.View _aedBySiteId = _database.getView("aedBySiteId");
        _aedBySiteId.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                if (document.get("type").equals("Aed")) {
                    // Keyed by "site_id", so the AEDs of one site can be fetched with a single key
                    // query.
                    emitter.emit(document.get("site_id"), document.get("type"));
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Site by Type'
         */
        com.couchbase.lite.View _siteByType = _database.getView("siteByType");
        _siteByType.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Site")) {
                    emitter.emit(null, type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Site by ID'
         */
        com.couchbase.lite.View _siteById = _database.getView("siteById");
        _siteById.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Site")) {
                    // Keyed by the site's "id" field, so a single site can be looked up by that
                    // value.
                    emitter.emit(document.get("id"), type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Stats by Type'
         */
        com.couchbase.lite.View _statsByType = _database.getView("statsByType");
        _statsByType.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Stats")) {
                    emitter.emit(null, type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Consumable by Id'
         */
        com.couchbase.lite.View _consumableById = _database.getView("consumableById");
        _consumableById.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Consumable")) {
                    // Keyed by the consumable's own "id" field.
                    emitter.emit(document.get("id"), type);
                }
            }
        }, MapVersion);

        /**
         *  Create Map 'Consumable by AED ID'
         */
        com.couchbase.lite.View _consumableByAedId = _database.getView("consumableByAedId");
        _consumableByAedId.setMap(new Mapper() {
            public void map(Map<String, Object> document, Emitter emitter) {
                Object type = document.get("type");
                if (type.equals("Consumable")) {
                    // Keyed by "aed_id", which links each consumable to its AED, so all
                    // consumables of one AED come back from a single key query.
                    emitter.emit(document.get("aed_id"), type);
                }
            }
        }, MapVersion);
    }

    /**
     * Checks only the camera permission and, if it is missing, starts the system prompt. The
     * request is asynchronous, so this returns before the user answers, and the result reaches the
     * activity's permission callback under REQUEST_CODE.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    CAMERA_PERMISSION,
                    REQUEST_CODE
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receivers and cancels both pending runnables, so no sync or hide runs on
        // a destroyed activity.
        unregisterReceiver(_networkStateReceiver);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mHideHandler.removeCallbacks(mHideRunnable);
        mLocalBroadcastManager.unregisterReceiver(mQRCodeScanSuccessReceiver);
        mLocalBroadcastManager.unregisterReceiver(mQRCodeScanFailureReceiver);
    }
}
