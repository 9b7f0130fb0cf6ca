package com.evdavia.app.view.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evdavia.app.R;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.adapter.FSChannelDrawerAdapter;
import com.evdavia.app.view.dto.GenericListItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class ChannelNavigationDrawerFragment extends Fragment {

    public static final int EXPLORE_ITEM = 0;
    public static final int RECENT_ITEM = 1;
    public static final int OFFLINE_ITEM = 2;
    public static final int CATEGORIES_ITEM = 3;
    public static final int ALL_ITEM = 4;
    public static final int CONTACT_ITEM = 5;
    public static final int SETTINGS_ITEM = 6;
    public static final int ABOUT_ITEM = 7;
    public static final int LOGOUT_ITEM = 8;
    @IntDef({EXPLORE_ITEM, RECENT_ITEM, OFFLINE_ITEM, CATEGORIES_ITEM, ALL_ITEM, CONTACT_ITEM, SETTINGS_ITEM, ABOUT_ITEM, LOGOUT_ITEM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemOption {}
    /**
     * Built once per process and shared by all instances; Arrays.asList gives fixed-size lists.
     */
    private static List<GenericListItem> sectionsList = getSectionsList();
    private static List<GenericListItem> bottomSectionsList = getBottomSectionsList();

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * SharedPreferences used to contain 'preferences' including a boolean value indicates whether the
     * user has learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";


    @Bind(R.id.sections) GridView  mDrawerSectionsListView;
    @Bind(R.id.bottom_sections) GridView  mDrawerBottomListView;
    private ArrayList<EvdaviaDocument> documentsList;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private View mDrawerContentView;

    /**
     * Starts at 1, so without saved state the second entry is selected once documents load.
     */
    private int mCurrentSelectedPosition = 1;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    public ChannelNavigationDrawerFragment() {
    }

    private static List<GenericListItem> getSectionsList() {
        return Arrays.asList(
                new GenericListItem(R.drawable.ic_explore, R.string.explore),
                new GenericListItem(R.drawable.ic_recent, R.string.recent),
                new GenericListItem(R.drawable.ic_pin, R.string.on_device),
                new GenericListItem(R.drawable.ic_folder, R.string.categories),
                new GenericListItem(R.drawable.ic_all, R.string.all),
                new GenericListItem(R.drawable.ic_contact, R.string.my_contact)
        );
    }

    private static List<GenericListItem> getBottomSectionsList() {
        return Arrays.asList(
                new GenericListItem(R.drawable.ic_settings, R.string.settings),
                new GenericListItem(R.drawable.ic_information, R.string.about),
                new GenericListItem(R.drawable.ic_logout, R.string.logout)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The host activity must implement NavigationDrawerCallbacks or creation fails with a
        // ClassCastException.
        try {
            mCallbacks = (NavigationDrawerCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement NavigationDrawerCallbacks");
        }

        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Runs before any view or document list exists, so it only records the position; no item
        // is checked and no callback fires here.
        selectPosition(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Bind view
        mDrawerContentView = inflater.inflate(R.layout.fragment_channel_navigation_drawer, container, false);

        //Butter Knife binding
        ButterKnife.bind(this, mDrawerContentView);

        return mDrawerContentView;
    }

    /**
     * Load list with Firestore
     */
    public void loadItems(ArrayList<EvdaviaDocument> documentsList) {
        this.documentsList = documentsList;
        mDrawerSectionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                selectPosition(position);
            }
        });

        mDrawerSectionsListView.setAdapter(new FSChannelDrawerAdapter(getActivity(), this.documentsList, R.layout.drawer_section_channel_item));
        // Re-checks the remembered position once items exist, restoring the selection after a
        // reload.
        mDrawerSectionsListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    /**
     * A second call does nothing, since it only acts while a list is held.
     */
    public void clearItems() {
        if(documentsList != null) {
            documentsList = null;
            mDrawerSectionsListView.setAdapter(null);
            mDrawerSectionsListView.setOnItemClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param toolbar      The toolbar that will be used as the action bar.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, Toolbar toolbar, DrawerLayout drawerLayout) {

        if(getActivity() != null) {
            mFragmentContainerView = getActivity().findViewById(fragmentId);
        }

        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        // A host that is not an AppCompatActivity only gets a logged stack trace; setup continues
        // without the home button.
        try {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        } catch(Exception error) {
            error.printStackTrace();

        }

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
        };
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.addDrawerListener(mDrawerToggle);

    }

    /**
     * Stores the position first so it is kept and saved even when the list is not loaded yet.
     */
    private void selectPosition(int position) {
        mCurrentSelectedPosition = position;
        // The size check guards only the highlight; the callback below indexes the list without
        // it.
        if (mDrawerSectionsListView != null && documentsList != null && position < documentsList.size()) {
            mDrawerSectionsListView.setItemChecked(position, true);
            mDrawerSectionsListView.setSelection(position);
        }
        if (mDrawerLayout != null) {
            // Passes mFragmentContainerView, which stays null if setUp ran without an attached
            // activity.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null && documentsList != null) {
            mCallbacks.onChannelNavigationDrawerItemSelected(documentsList.get(position)); //TODO check this
        }
    }


    public void selectItem(int position) {
        selectPosition(position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restored in onCreate so the same entry is re-selected after recreation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the home button before the default handling.
        if (mDrawerToggle != null && item != null
                && (mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item))) {
            return true;
        }

        return false;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         * @param document selected document
         */
        void onChannelNavigationDrawerItemSelected(EvdaviaDocument document);
    }

    private void loadUserDataOnView() {
        //TODO add current user info here
    }
}
