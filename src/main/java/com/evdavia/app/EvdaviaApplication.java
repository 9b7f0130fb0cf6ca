/*
 * Starts the app's process-wide state and hands out the REST clients. onCreate records the
 * instance for static access, then registers the local database migrations with Sprinkles. Each of
 * the four getters builds its Retrofit interface on first call and caches it. buildRetrofit gives
 * every client its own OkHttp stack. Its interceptor adds the user agent and, for the two API
 * versions, an Authorization header read from User at the time of each request, and its callbacks
 * are posted to the main looper.
 */
package com.evdavia.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evdavia.app.data.migration.*;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.User;
import com.evdavia.app.network.EvdaviaApiClient;
import com.evdavia.app.network.EvdaviaApiClientV2;
import com.evdavia.app.network.EvdaviaSearchClient;
import com.evdavia.app.network.EvdaviaServiceClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import se.emilsjolander.sprinkles.Sprinkles;

public class EvdaviaApplication extends Application {

    /**
     * Set in onCreate. Code such as DownloadManager uses it as its Context, so it is null before
     * the Application has been created.
     */
    private static EvdaviaApplication instance;

    public static EvdaviaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance works for any code the rest of
        // onCreate reaches.
        instance = this;

        // Migrations are registered one after another in this order. A new schema change goes
        // after M21, not between existing steps, so the sequence already applied on installed
        // devices stays the same.
        Sprinkles sprinkles = Sprinkles.init(this);
        sprinkles.addMigration(new M01_CreateInitialStructure());
        sprinkles.addMigration(new M02_RemoveLastViewFromEvdavia());
        sprinkles.addMigration(new M03_AddNewColumnsToCategory());
        sprinkles.addMigration(new M04_AddReadTimeToEvdavia());
        sprinkles.addMigration(new M05_AddModifiedAtToEvdavia());
        sprinkles.addMigration(new M06_AddCoverURLToEvdavia());
        sprinkles.addMigration(new M07_AddAndRenameColumnsOnEvdavia());
        sprinkles.addMigration(new M08_RenameIdColumn());
        sprinkles.addMigration(new M09_RemoveLinksTable());
        sprinkles.addMigration(new M10_AddShareEnabled());
        sprinkles.addMigration(new M11_RemoveGhostDocuments());
        sprinkles.addMigration(new M12_AddIsNewDocument());
        sprinkles.addMigration(new M13_AddOldFilelocation());
        sprinkles.addMigration(new M14_AddContentType());
        sprinkles.addMigration(new M15_AddContact());
        sprinkles.addMigration(new M16_AddNotes());
        sprinkles.addMigration(new M17_AddRedirect());
        sprinkles.addMigration(new M18_AddWebFormUrl());
        sprinkles.addMigration(new M19_AddAuthorID());
        sprinkles.addMigration(new M20_AddPriorityField());
        sprinkles.addMigration(new M21_AddCapturedQrCodes());
    }

    // ---------------------------------------------------------------------------------------
    // REST clients. Base URLs are the settings_*_url strings (res/values/settings_network.xml).
    // ---------------------------------------------------------------------------------------

    private static final int AUTH_NONE = 0;
    /**
     * Selects which token authorizationHeader puts in the Authorization header; AUTH_NONE sends
     * none.
     */
    private static final int AUTH_V1 = 1;
    private static final int AUTH_V2 = 2;

    /**
     * Each is built lazily by its getter and then reused for the life of the process.
     */
    private EvdaviaApiClient apiClient;
    private EvdaviaApiClientV2 apiClientV2;
    private EvdaviaSearchClient searchClient;
    private EvdaviaServiceClient serviceClient;

    /**
     * Synchronized so that two threads calling at once cannot each build a client; the same lock
     * guards all four getters.
     */
    public synchronized EvdaviaApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = buildRetrofit(getString(R.string.settings_api_v1_url), AUTH_V1).create(EvdaviaApiClient.class);
        }
        return apiClient;
    }

    public synchronized EvdaviaApiClientV2 getApiClientV2() {
        if (apiClientV2 == null) {
            apiClientV2 = buildRetrofit(getString(R.string.settings_api_v2_url), AUTH_V2).create(EvdaviaApiClientV2.class);
        }
        return apiClientV2;
    }

    public synchronized EvdaviaSearchClient getSearchClient() {
        if (searchClient == null) {
            // The search and service clients use AUTH_NONE, so their requests never carry an
            // Authorization header, even when the user is signed in.
            searchClient = buildRetrofit(getString(R.string.settings_search_url), AUTH_NONE).create(EvdaviaSearchClient.class);
        }
        return searchClient;
    }

    public synchronized EvdaviaServiceClient getServiceClient() {
        if (serviceClient == null) {
            serviceClient = buildRetrofit(getString(R.string.settings_service_url), AUTH_NONE).create(EvdaviaServiceClient.class);
        }
        return serviceClient;
    }

    /**
     * Gson maps the model fields that carry no @SerializedName (contentType, isNewDocument,
     * relationshipId, ...) to the snake_case keys the API uses. Callbacks run on the main thread.
     */
    private Retrofit buildRetrofit(String baseUrl, final int auth) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Runs for every request. The header is computed here rather than when the
                        // client is built, so a token stored after sign-in, or removed at
                        // sign-out, takes effect on the next request without rebuilding the cached
                        // client.
                        Request.Builder request = chain.request().newBuilder()
                                .header("User-Agent", HelperFunctions.httpUserAgent());
                        String authorization = authorizationHeader(auth);
                        // With no stored token the request goes out without Authorization, as
                        // login and signup do before any sign-in.
                        if (authorization != null) request.header("Authorization", authorization);
                        return chain.proceed(request.build());
                    }
                })
                .build();

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        // One Handler per Retrofit, bound to the main looper; Retrofit hands each callback to
        // execute below, which posts it there.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    /**
     * v1: "ApiKey <email>:<user_api_token>"; v2: "Token <user_api_token_v2>"; null when the token
     * is not stored.
     */
    private static String authorizationHeader(int auth) {
        if (auth == AUTH_V1) {
            String token = User.getData(User.API_TOKEN_KEY);
            // Example: a stored token t1 with stored email e gives "ApiKey e:t1".
            return token != null ? "ApiKey " + User.getData(User.EMAIL_KEY) + ":" + token : null;
        } else if (auth == AUTH_V2) {
            String token = User.getData(User.API_TOKEN_KEY_V2);
            // Example: a stored v2 token t2 gives "Token t2"; the v1 token and the email are not
            // used.
            return token != null ? "Token " + token : null;
        }
        // Reached for AUTH_NONE and any other value.
        return null;
    }
}
