// Stand-in for AHBottomNavigationAdapter (com.aurelhubert:ahbottomnavigation). Here: inflates a menu
// resource and gives the bar one tab per item, titled with the item's title.
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

public class AHBottomNavigationAdapter {
    private final Menu menu;

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        PopupMenu popupMenu = new PopupMenu(activity, null);
        popupMenu.inflate(menuRes);
        menu = popupMenu.getMenu();
    }

    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation) {
        bottomNavigation.setItems(menu);
    }
}
