// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), whose served build needs the old
// support libraries. Here: a LinearLayout bottom bar with one TextView tab per menu item (its title, then its
// badge text if any), the selected tab in the accent colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AHBottomNavigation extends LinearLayout {

    /**
     * Only ALWAYS_SHOW exists in this stub, and the value is merely stored and returned; the
     * library's TitleState has further states that change how titles are drawn.
     */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final Map<Integer, String> notifications = new HashMap<>();
    private Menu menu;
    private OnTabSelectedListener tabSelectedListener;
    private int accentColor = Color.BLACK;
    private int currentItem;
    private boolean translucentNavigationEnabled;
    private boolean behaviorTranslationEnabled;
    private TitleState titleState = TitleState.ALWAYS_SHOW;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    void setItems(Menu menu) {
        this.menu = menu;
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentItem >= menu.size()) currentItem = 0;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            String badge = notifications.get(i);
            CharSequence title = menu.getItem(i).getTitle();
            tab.setText(TextUtils.isEmpty(badge) ? title : title + " " + badge);
            tab.setTextColor(i == currentItem ? accentColor : Color.GRAY);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        if (tabSelectedListener == null || tabSelectedListener.onTabSelected(position, position == currentItem)) {
            currentItem = position;
            refresh();
        }
    }

    /**
     * The badge text is appended to the tab's title text after a space, not drawn as a separate
     * badge bubble as in the library.
     */
    public void setNotification(String text, int index) {
        notifications.put(index, text);
        refresh();
    }

    public TitleState getTitleState() { return titleState; }

    public void setTitleState(TitleState titleState) { this.titleState = titleState; }

    public boolean isTranslucentNavigationEnabled() { return translucentNavigationEnabled; }

    /**
     * This flag and the behavior-translation flag are only stored in this stub; the library
     * changes the bar's layout or scroll behaviour for them.
     */
    public void setTranslucentNavigationEnabled(boolean enabled) { translucentNavigationEnabled = enabled; }

    public boolean isBehaviorTranslationEnabled() { return behaviorTranslationEnabled; }

    public void setBehaviorTranslationEnabled(boolean enabled) { behaviorTranslationEnabled = enabled; }
}
