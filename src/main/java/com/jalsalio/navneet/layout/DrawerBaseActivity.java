/*
 * Wraps each subclass layout in a navigation drawer. setContentView inflates activity_drawer,
 * places the subclass layout inside its content container and hands the whole hierarchy to the
 * platform. The Header in the subclass layout gets a listener that opens the drawer, and the menu
 * view gets one that closes it; both refresh the menu first unless AppConstants.updateRequired is
 * set. Subclasses must call setContentView(int) before either listener can run, because that call
 * assigns drawerLayout, menuView and header.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;

public class DrawerBaseActivity extends Activity {

    /**
     * Assigned in setContentView, so subclasses can use it only after that call.
     */
    protected Header header = null;

    private DrawerLayout drawerLayout = null;
    private MenuView menuView = null;


    @Override
    public void onBackPressed(){

        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public void setContentView(int layoutResID) {

        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer, null);

        // Assign Listener to DrawerLayout ...
        drawerLayout.setDrawerListener(drawerListener);

        // Find Container (FrameLayout/RelativeLayout/LinearLayout) ...
        LinearLayout drawerContainer = drawerLayout.findViewById(R.id.content);

        // Find Menu View ...
        menuView = drawerLayout.findViewById(R.id.left_drawer);
        menuView.setClickListener(closeDrawerListener);

        // The layout is attached with attachToRoot true, so the returned view is the content
        // container itself and the header lookup below searches the whole subclass layout.
        View activityView = getLayoutInflater().inflate(layoutResID, drawerContainer, true);

        header = (Header) activityView.findViewById(R.id.header);
        // The subclass layout must contain a Header with id header; otherwise the cast fails or
        // header is null and setMenu throws.
        header.setMenu(openDrawerListener);


        // Set Activity View ...
        super.setContentView(drawerLayout);
    }


    /**
     * Ignores title resources, so setTitle(int) calls from subclasses have no effect.
     */
    @Override
    public void setTitle(int titleId) {

    }

    // Opens Drawer
    View.OnClickListener openDrawerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!AppConstants.updateRequired) {
                menuView.refreshMenu();
            }

            drawerLayout.openDrawer(menuView);
        }
    };


    // Closes Drawer ...
    View.OnClickListener closeDrawerListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (!AppConstants.updateRequired) {
                menuView.refreshMenu();
            }

            drawerLayout.closeDrawer(menuView);
        }
    };



    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(View v, float offset) { }
        @Override
        public void onDrawerClosed(View v) { }
        @Override
        public void onDrawerStateChanged(int state) { }
        @Override
        public void onDrawerOpened(View v) { }
    };

}
