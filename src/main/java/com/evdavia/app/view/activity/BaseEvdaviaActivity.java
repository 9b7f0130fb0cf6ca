package com.evdavia.app.view.activity;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdavia.app.R;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.GetUserProfileDataRequest;
import com.evdavia.app.network.request.ProfileGetRequest;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.view.component.SplitToolbar;

/**
 * Base of every screen: sets up the screen's Toolbar (id "toolbar" in its layout) as the action
 * bar, refreshes the signed-in user's profile and signs the user out.
 */
public abstract class BaseEvdaviaActivity extends AppCompatActivity {

    /**
     * The screen's toolbar, set by setupToolbar(); null before it or when the layout has none.
     */
    protected Toolbar mToolbar;

    /**
     * Set by withBackAction(): the toolbar's home button then behaves as the back key.
     */
    private boolean mBackActionEnabled = false;

    /**
     * doLogout may be reached twice in a row (a dialog's back press and its dismissal); only the
     * first call acts.
     */
    private boolean mLoggingOut = false;

    /**
     * Makes the layout's toolbar the action bar. Call after setContentView; the returned object
     * configures it further.
     */
    public ToolbarSetup setupToolbar() {
        mToolbar = findToolbar();
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        return new ToolbarSetup();
    }

    @Nullable
    private Toolbar findToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        // A layout without the "toolbar" id: the first plain Toolbar of the content (a
        // SplitToolbar holds document actions, not the title bar).
        return findToolbarIn(findViewById(android.R.id.content));
    }

    @Nullable
    private Toolbar findToolbarIn(View view) {
        if (view instanceof Toolbar && !(view instanceof SplitToolbar)) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbarIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Chained configuration of the toolbar set up by setupToolbar().
     */
    public class ToolbarSetup {

        /**
         * Shows the up button; pressing it acts as the back key unless the screen handles
         * android.R.id.home itself.
         */
        public ToolbarSetup withBackAction() {
            mBackActionEnabled = true;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            return this;
        }

        public ToolbarSetup setBackButtonIcon(@DrawableRes int icon) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(icon);
            }
            return this;
        }

        public ToolbarSetup removeTitle() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            return this;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mBackActionEnabled && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the user's data from the server when online: the account data (posts
     * GetUserDataEvent, with the account state) and the contact profile (posts GetProfileEvent
     * and updates the stored profile).
     */
    protected void getUserInformation() {
        if (HelperFunctions.isInternetConnectionAvailable()) {
            new GetUserProfileDataRequest().execute();
            if (User.getData(User.API_TOKEN_KEY_V2) != null) {
                new ProfileGetRequest().execute();
            }
        }
    }

    /**
     * Signs the user out: clears the stored user data, removes the local documents, categories,
     * tags and files, and opens the sign-in screen as a new task, so back does not return here.
     */
    protected void doLogout() {
        if (mLoggingOut) {
            return;
        }
        mLoggingOut = true;

        User.clearData();
        startService(new Intent(this, RemoveFilesService.class));

        Intent signIn = new Intent(this, SignInActivity.class);
        signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(signIn);
        finish();
    }
}
