// Stand-in for AHBottomNavigationAdapter (com.aurelhubert:ahbottomnavigation). Here: inflates a menu
// resource and gives the bar one tab per visible item, titled with the item's title.
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigationAdapter {
    private final List<CharSequence> titles = new ArrayList<>();

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        new MenuInflater(activity).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle());
        }
    }

    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation) {
        bottomNavigation.setItems(titles);
    }
}
