/*
 * Starts the app. On create it points the configuration service at the server named in string
 * resources. It then loads the configuration and every news app configuration on an I/O thread,
 * and on completion swaps in the first section's list. While started it listens on the default
 * EventBus for story and photo selections and opens each one's canonical URL with an ACTION_VIEW
 * intent. One menu entry replaces the content with notification controls.
 */
package com.alvefen.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.notifications.SuperNotificationsControlsFragment;
import com.alvefen.news.ui.sublist.SubCategoryListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * The launcher: loads the configuration from the news server, then shows the first navigation
 * section's first item. Its menu opens the notification settings. A story, video, blog entry or
 * gallery chosen from a list opens its page.
 */
public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Menu item id used both when adding the entry and when matching the click.
     */
    private static final int NOTIFICATION_SETTINGS = 1;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL and path are set on this manager before the chain below is built, and the
        // chain receives this same manager.
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        configurationManager.setConfigurationBaseUrl(getString(R.string.configuration_base_url));
        configurationManager.setConfigurationPath(getString(R.string.configuration_path));
        MappingManager mappingManager = MappingManager.getInstance();
        // Loaded off the main thread, shown on it
        subscription = mappingManager.getConfiguration(configurationManager)
                .concatMap(configuration -> mappingManager.getAllNewsAppConfigurations(configurationManager))
                .ignoreElements()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(loaded -> { }, error -> Log.e(TAG, "Configuration not loaded", error), this::showFirstSection);
    }

    /**
     * Runs only on completion, after both loads finish; ignoreElements drops their values, and an
     * error only logs, so no list appears. commitAllowingStateLoss keeps the commit from throwing
     * if completion arrives after the activity saved its state.
     */
    private void showFirstSection() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, SubCategoryListFragment.newInstance(0, 0))
                .commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started
        // window; ThreadMode.MAIN runs the handlers on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The selection's position counts the stories without the header rows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsSelection(NewsSelection selection) {
        // Example: items header, A, B, header, C with position 2 yield C; the position must be
        // below the story count.
        List<CoreItem> stories = new ArrayList<>();
        for (CoreItem item : selection.getItems()) {
            if (!"**HEADER**".equals(item.getFull_text())) {
                stories.add(item);
            }
        }
        openPage(stories.get(selection.getPosition()).getCanonical_url());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSelection(PhotoSelection selection) {
        openPage(selection.getItem().getCanonical_url());
    }

    private void openPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onDestroy() {
        // Stops the load so a later completion cannot commit a fragment into a destroyed activity.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, NOTIFICATION_SETTINGS, Menu.NONE, R.string.notification_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != NOTIFICATION_SETTINGS) {
            return super.onOptionsItemSelected(item);
        }
        // addToBackStack lets Back return to the list, and returning true marks the click handled.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SuperNotificationsControlsFragment())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
