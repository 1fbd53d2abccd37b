/*
 * Runs the app's main screen. onCreate installs the main menu fragment and sets up one drawer
 * toggle that serves both the left navigation drawer and a right-hand case drawer. It then picks
 * the drawer menu by profile and fills the header and the case-log badge from data read through
 * TelteviaInfo. Opening the case drawer or swiping its list calls onRefresh, which reloads the
 * CaseItemFragment. Navigation items start other activities; the role switch saves the flipped
 * role through DBHelper and restarts this activity. onLocationChanged hands the position to
 * GoogleMapLocator, whose reply reaches GeocoderHandler, which may prompt the user to verify again
 * when the country changed.
 */
package my.teltevia.oneworks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import my.teltevia.oneworks.config.ConstantValues;
import my.teltevia.oneworks.fragments.CaseItemFragment;
import my.teltevia.oneworks.fragments.MainMenuFragment;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.GoogleMapLocator;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.dbo.T_Setting;
import my.teltevia.oneworks.services.dbo.T_User;
import my.teltevia.oneworks.services.response.GetCaseDetailsLogData;

/**
 * Hosts the main menu, the navigation drawer, and a case list in a second drawer that is refreshed
 * by swipe or by opening that drawer. The drawer menu is chosen by whether TelteviaInfo reports a
 * driver profile.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, CaseItemFragment.OnListFragmentInteractionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Builds the screen in a set order: the toolbar goes first because the drawer toggle below is
     * constructed with it, and the header and badge come last because they read stored data into
     * views that must already be inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The swipe layout wraps the case list, and its gesture goes to onRefresh, the same path
        // used when the case drawer is opened.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.case_swipe);
        refreshLayout.setOnRefreshListener(this);

       // A fresh start adds the main menu fragment. On recreation, the restored back stack is
       // emptied and the restored container contents are replaced, so a new MainMenuFragment is
       // shown with no restored entries stacked above it.
       if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.container,  MainMenuFragment.newInstance());
            fragmentTransaction.commit();

        } else {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            while (fragmentManager.popBackStackImmediate());
            fragmentTransaction.replace(R.id.container,  MainMenuFragment.newInstance());
            fragmentTransaction.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is the listener for the whole DrawerLayout, so its callbacks fire for both
        // drawers. Each override checks the view id, so the hamburger icon, title and options menu
        // follow only the navigation drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The toolbar's drawer icon follows the navigation drawer alone.
                if (drawerView.getId() == R.id.nav_view) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerClosed(View view) {

                // Closing the case drawer skips this block and leaves the title as it is.
                if (view.getId() == R.id.nav_view) {

                    super.onDrawerClosed(view);
                    // Restores the activity title, which onDrawerOpened swaps for the app name
                    // while the navigation drawer is open.
                    getSupportActionBar().setTitle(getTitle());
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View view) {

                // Any drawer other than nav_view, such as the right-hand case drawer opened by
                // action_cases, reloads the case list instead of moving the toggle.
                switch (view.getId()) {

                    case R.id.nav_view: {

                        super.onDrawerOpened(view);
                        getSupportActionBar().setTitle(getString(R.string.app_name));
                        supportInvalidateOptionsMenu();
                        break;
                    }
                    default: {

                        onRefresh();
                        break;
                    }
                }
            }
        };

        // syncState matches the icon to the drawer's current state, which matters after recreation
        // if the drawer was left open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        TelteviaInfo telteviaInfo = new TelteviaInfo(this);

        // Driver profiles get their own menu resource, and only items from the inflated menu can
        // reach onNavigationItemSelected.
        if (telteviaInfo.isDriver()) {

            navigationView.inflateMenu(R.menu.activity_main_driver_drawer);
        }
        else {

            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }

        populateView();

        initCaseLogMainMenu();
    }

    /**
     * Shows the case notification count as a badge. The findViewById lookup can return null, and
     * that case is skipped. INVISIBLE hides the badge but keeps its space in the layout.
     */
    public void initCaseLogMainMenu() {

        TelteviaInfo telteviaInfo = new TelteviaInfo(this);
        T_Case t_case = telteviaInfo.getCase();
        TextView tv_log_notification = (TextView) findViewById(R.id.iv_log_notification);

        if (tv_log_notification != null) {

            // A null or non-positive count hides the badge. For example, Notification 3 shows "3",
            // while 0 or null hides it.
            if ( t_case.Notification != null && t_case.Notification > 0) {

                tv_log_notification.setText(t_case.Notification.toString());
                tv_log_notification.setVisibility(View.VISIBLE);
            }
            else {

                tv_log_notification.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the drawer header with the stored profile's name and email and reloads the picture
     * from ConstantValues.PROFILE_PATH. It runs from onCreate and again from onRestart, so changes
     * saved elsewhere show when the user comes back.
     */
    public void populateView() {

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        TelteviaInfo telteviaInfo = new TelteviaInfo(this);
        T_User t_user = telteviaInfo.getProfile();
        TextView tv_name = (TextView)header.findViewById(R.id.tv_name);
        TextView tv_email = (TextView)header.findViewById(R.id.tv_email);
        ImageView iv_profile = (ImageView)header.findViewById(R.id.iv_profile);

        tv_name.setText(t_user.Name);
        tv_email.setText(t_user.Email);
        // An equal URI is not read again, so a new picture at the same path needs this reset.
        iv_profile.setImageURI(null);
        iv_profile.setImageURI(Uri.parse(ConstantValues.PROFILE_PATH));
    }

    public void onListFragmentInteraction(GetCaseDetailsLogData item) {
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Called by the swipe gesture and by opening the case drawer. It asks the CaseItemFragment in
     * case_fragment to reload with a null argument, then stops the spinner right after that call
     * returns.
     */
    public void onRefresh() {

        CaseItemFragment fragment = (CaseItemFragment)getSupportFragmentManager()
                .findFragmentById(R.id.case_fragment);

        fragment.refreshContent(null);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.case_swipe);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only the start-side navigation drawer is checked here; in every other case back gets the
        // default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void openContextMenu (View view){

        super.openContextMenu(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled;

        int id = item.getItemId();

        // Opening the right-hand drawer also refreshes the case list, through the toggle's
        // onDrawerOpened.
        if (id == R.id.action_cases) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.RIGHT);
            handled = true;
        }
        else {

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Each item id starts its own screen. Every path, including an id that matches nothing, ends
     * by closing the navigation drawer and returning true, so the selection counts as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {

            Intent myIntent = new Intent(this, ProfileActivity.class);
            startActivity(myIntent);

        } else if (id == R.id.nav_vehicle) {

            TelteviaInfo telteviaInfo = new TelteviaInfo(getBaseContext());

            // With no stored vehicles, the user goes straight to VehicleActivity with key 0;
            // otherwise the list opens. For example, 0 vehicles opens VehicleActivity and 2
            // vehicles open VehicleListActivity.
            if (telteviaInfo.getVehicles().size() == 0) {

                Intent intent = new Intent(this, VehicleActivity.class);
                Bundle b=new Bundle();
                b.putInt("key", 0);
                intent.putExtras(b);
                startActivity(intent);

            }
            else {

                Intent intent = new Intent(this, VehicleListActivity.class);
                startActivity(intent);

            }

        } else if (id == R.id.nav_case_log) {

            Intent myIntent = new Intent(this, CaseLogActivity.class);
            startActivity(myIntent);

        } else if (id == R.id.nav_nearby) {

            Intent myIntent = new Intent(this, NearbyActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_branch_network) {

            Intent myIntent = new Intent(this, BranchNetworkActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_contact_us) {

            // The page address is built from the server's web base URL plus this path and query.
            // WebPageActivity receives it through the "url" and "title" extras.
            String url = RetrofitService.GetWebBaseURL() + "/Other/Contact?header=0";
            Intent intent = new Intent(this, WebPageActivity.class);
            Bundle b=new Bundle();
            b.putString("url", url);
            b.putString("title", "Contact Us");
            intent.putExtras(b);
            startActivity(intent);

        } else if (id == R.id.nav_about_us) {

            String url = RetrofitService.GetWebBaseURL() + "/Other/About?header=0";
            Intent intent = new Intent(this, WebPageActivity.class);
            Bundle b=new Bundle();
            b.putString("url", url);
            b.putString("title", "About Us");
            intent.putExtras(b);
            startActivity(intent);

        } else if (id == R.id.nav_assigned_task) {

            Intent myIntent = new Intent(this, TaskAssignedActivity.class);
            startActivity(myIntent);
        }
        else if (id == R.id.nav_check_in) {

            Intent myIntent = new Intent(this, TruckCheckInActivity.class);
            startActivity(myIntent);
        }
        else if (id == R.id.nav_switch) {

            // Flips the stored role: 2 becomes 1, and any other value becomes 2. The row is saved
            // through DBHelper, then a new MainActivity starts and this one finishes, so onCreate
            // rebuilds the screen from the saved profile.
            TelteviaInfo telteviaInfo = new TelteviaInfo(this);
            T_User t_user = telteviaInfo.getProfile();
            DBHelper dbHelper = new DBHelper(this);

            if ( t_user.Role == 2 ) {

                t_user.Role = 1;
            }
            else {

                t_user.Role = 2;
            }

            dbHelper.update(t_user);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * After the base class handles the fix, the inherited latitude and longitude go to
     * GoogleMapLocator with a GeocoderHandler for the reply. googleApiClient is then disconnected,
     * after that single request.
     */
    @Override
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);

        GoogleMapLocator googleMapLocator = new GoogleMapLocator ();
        googleMapLocator.getAddressFromLocation(latitude, longitude, this, new GeocoderHandler());

        googleApiClient.disconnect();
    }

    /**
     * Receives the geocoder result as a Message whose data bundle carries countryCode, and stores
     * it in the inherited countryCode field before comparing it with the saved setting.
     */
    private class GeocoderHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            Bundle bundle = message.getData();
            countryCode = bundle.getString("countryCode");

            TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());
            T_Setting t_setting = telteviaInfo.getSetting();

            // A prompt appears when no country is saved yet, or when the new code differs from the
            // saved one. A null new code with a saved one shows nothing. For example, saved "MY"
            // with received "SG" prompts, while received null does not.
            if (t_setting.CountryCode == null) {

                msgPrompt();
            }
            else {
                if (countryCode != null && !countryCode.equals(t_setting.CountryCode)) {

                    msgPrompt();
                }
            }
        }
    }

    /**
     * Offers to rerun verification in VerifyActivity. There is no negative button, so dismissing
     * the dialog leaves everything as it was, and this activity stays underneath.
     */
    public void msgPrompt(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Country Changed");
        dialog.setPositiveButton("Verify again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                Intent intent = new Intent(getBaseContext(), VerifyActivity.class);
                startActivity(intent);

            }
        });

        dialog.show();
    }

    /**
     * Coming back from another activity refreshes the header and the badge, so a profile or case
     * changed there shows here.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        populateView();

        initCaseLogMainMenu();
    }
}
