package com.evdavia.app.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdavia.app.R;
import com.evdavia.app.view.adapter.DrawerAdapter;
import com.evdavia.app.view.dto.GenericListItem;

import java.util.Arrays;
import java.util.List;

/**
 * The main navigation drawer, on the end edge of the host's DrawerLayout (the channel drawer holds
 * the start edge). Its rows are shown in reading order, but each one reports the position the host
 * switches on: 0 Explore, 1 Categories, 2 All, 3 QR codes, 4 Settings, 5 About, 6 Logout, 7 Recent,
 * 8 Offline, 9 My contact. On a fresh start it selects Recent, which loads the first screen.
 */
public class NavigationDrawerFragment extends Fragment {

    public static final int EXPLORE_ITEM = 0;
    public static final int CATEGORIES_ITEM = 1;
    public static final int ALL_ITEM = 2;
    public static final int QR_CODES_ITEM = 3;
    public static final int SETTINGS_ITEM = 4;
    public static final int ABOUT_ITEM = 5;
    public static final int LOGOUT_ITEM = 6;
    public static final int RECENT_ITEM = 7;
    public static final int OFFLINE_ITEM = 8;
    public static final int CONTACT_ITEM = 9;

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Host position of each row, in the order the rows are shown.
     */
    private static final int[] ITEM_POSITIONS = {
            EXPLORE_ITEM, RECENT_ITEM, OFFLINE_ITEM, CATEGORIES_ITEM, ALL_ITEM, QR_CODES_ITEM,
            CONTACT_ITEM, SETTINGS_ITEM, ABOUT_ITEM, LOGOUT_ITEM
    };

    private static final List<GenericListItem> ITEMS = Arrays.asList(
            new GenericListItem(R.drawable.ic_explore, R.string.explore),
            new GenericListItem(R.drawable.ic_recent, R.string.recent),
            new GenericListItem(R.drawable.ic_pin, R.string.on_device),
            new GenericListItem(R.drawable.ic_folder, R.string.categories),
            new GenericListItem(R.drawable.ic_all, R.string.all),
            new GenericListItem(R.drawable.ic_qr_history, R.string.qr_codes),
            new GenericListItem(R.drawable.ic_contact, R.string.my_contact),
            new GenericListItem(R.drawable.ic_settings, R.string.settings),
            new GenericListItem(R.drawable.ic_information, R.string.about),
            new GenericListItem(R.drawable.ic_logout, R.string.logout)
    );

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition = RECENT_ITEM;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mCallbacks = (NavigationDrawerCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement NavigationDrawerCallbacks");
        }

        if (savedInstanceState != null) {
            // The host restores its own screen from its saved state.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, RECENT_ITEM);
        } else {
            // Nothing else loads a first screen: select Recent.
            selectItem(RECENT_ITEM);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setAdapter(new DrawerAdapter(getActivity(), ITEMS, R.layout.drawer_bottom_item));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                selectItem(ITEM_POSITIONS[row]);
            }
        });
        checkRow(mCurrentSelectedPosition);
        return mDrawerListView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of the drawer view holding this fragment in the activity's layout.
     * @param toolbar      The toolbar used as the action bar; its menu is rebuilt when the drawer opens or closes.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, Toolbar toolbar, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView == mFragmentContainerView && getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView == mFragmentContainerView && getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void closeDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Marks the entry, closes the drawer and reports the position to the host.
     *
     * @param position one of the host positions (e.g. 7 for Recent).
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        checkRow(position);
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    private void checkRow(int position) {
        if (mDrawerListView != null) {
            for (int row = 0; row < ITEM_POSITIONS.length; row++) {
                if (ITEM_POSITIONS[row] == position) {
                    mDrawerListView.setItemChecked(row, true);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position the host position of the entry (see the class comment).
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
