/*
 * Shows one navigation item's stories. Its arguments hold a section and item index into the loaded
 * navigation model; the stories load on an I/O thread, and the result builds an adapter with a
 * sticky-header decoration over it. The fragment is the adapter's FTLModalCallback: it answers
 * follow clicks with a two-second popup or a notifications-off dialog. On each resume it reports a
 * screen view with the item and section titles.
 */
package com.alvefen.news.ui.sublist;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersDecoration;
import com.alvefen.news.ui.home.HeaderSubCategoryRecyclerAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * The stories of one navigation item (a section's item) under the section's sticky header. Its
 * screen view names the item under the section's category.
 */
public class SubCategoryListFragment extends Fragment implements FTLModalCallback, ScreenViewAnalytics {
    private static final String TAG = SubCategoryListFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    private static final String SECTION = "section";
    private static final String ITEM = "item";
    /**
     * How long a follow popup stays up, in milliseconds.
     */
    private static final long POPUP_MILLIS = 2000;

    RecyclerView recyclerView;
    HeaderSubCategoryRecyclerAdapter adapter;
    StickyRecyclerHeadersDecoration headersDecoration;
    PopupWindow popup;
    private Subscription subscription;
    private NavigationModel.Section section;
    private NavigationModel.Item item;

    /** The list of item itemIndex of navigation section sectionIndex. */
    public static SubCategoryListFragment newInstance(int sectionIndex, int itemIndex) {
        Bundle args = new Bundle();
        args.putInt(SECTION, sectionIndex);
        args.putInt(ITEM, itemIndex);
        SubCategoryListFragment fragment = new SubCategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The configuration must already be loaded and both indices must be in range; MainActivity
        // creates this fragment after its load completes, with 0 and 0.
        section = ConfigurationManager.getInstance().getNavigationModel().getSections().get(getArguments().getInt(SECTION));
        item = section.getItems().get(getArguments().getInt(ITEM));
        // Loaded off the main thread, shown on it
        subscription = MappingManager.getInstance().getStoriesWithHeadersByDatasource(item)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(this::showStories, error -> Log.e(TAG, "Stories not loaded", error));
        // Returned empty; rows appear once showStories runs, and a load error leaves the list
        // empty.
        return recyclerView;
    }

    private void showStories(List<CoreItem> items) {
        // The items are copied into a LinkedList for the adapter, and the decoration takes the
        // same adapter, so header ids and header views come from it.
        adapter = new HeaderSubCategoryRecyclerAdapter(new LinkedList<>(items), getActivity(), this);
        headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(headersDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts again.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
    }

    @Override
    public String pageName() {
        return item.getTitle();
    }

    @Override
    public HashMap<String, String> getCdValues() {
        return null;
    }

    @Override
    public String getPrimaryCategory() {
        return section.getTitle();
    }

    @Override
    public void onDestroyView() {
        // Stops the load so a late result cannot set an adapter on a discarded view; onCreateView
        // always assigns the subscription before this runs.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void showPopupModalCallback(String title, boolean followed) {
        // Inflated without a parent, so the layout's root must be the TextView itself; the title
        // fills the format argument of the followed or unfollowed string.
        TextView text = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.ftl_popup, null);
        text.setText(getString(followed ? R.string.ftl_followed : R.string.ftl_unfollowed, title));
        // Dismisses any earlier popup so at most one is shown.
        if (popup != null) {
            popup.dismiss();
        }
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        // popup::dismiss binds the popup current now, so an earlier timer that fires later only
        // dismisses its own, already closed popup.
        text.postDelayed(popup::dismiss, POPUP_MILLIS);
    }

    @Override
    public void showDialogModal() {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ftl_notifications_off_title)
                .setMessage(R.string.ftl_notifications_off)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
