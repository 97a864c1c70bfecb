/*
 * Stand-in for the support library's ActionBarDrawerToggle (com.android.support:appcompat-v7):
 * a DrawerLayout listener whose open and close callbacks subclasses override.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    /**
     * Every argument is ignored, so this toggle never updates a home icon or content description.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
                                 int closeDrawerContentDescRes) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
