/*
 * Robolectric tests for the sub-category news list, run against a local test server that serves
 * the configuration, navigation, sponsored-content and feed JSON. Setup serves those files, loads
 * them, clears the push channel's tags and adds the fragment to a plain activity. It then idles
 * the main looper until the fragment has built its adapter, and registers the test on the default
 * EventBus so that selection events collect in `selections`. Tests reach rows through `row`, which
 * lets pending layout run before it looks up a view holder. Some tests bind adapters of their own
 * on hand-built item lists instead.
 */
package com.alvefen.news.ui.sublist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.LocalServerTest;
import com.alvefen.news.ui.home.HeaderRecyclerAdapter.ImageViewHolder;
import com.alvefen.news.ui.home.HeaderSubCategoryRecyclerAdapter;
import com.squareup.picasso.PicassoProvider;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Rows (the ad row at 3 gone): 0 header, 1 story (ftl tag), 2 video, 3 gallery, 4 blog entry, 5 photo gallery. */
@Config(qualifiers = "w411dp-h891dp")
public class SubCategoryListFragmentTest extends LocalServerTest {
    /**
     * Event labels in arrival order: "news <position>" for a NewsSelection; for a PhotoSelection,
     * the item title, plus " with <first item> in <category>" when it carries an item list.
     */
    private final List<String> selections = new ArrayList<>();
    private SubCategoryListFragment fragment;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        // Picasso gets its context from this content provider, so the provider is set up before
        // any row loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The "local" data source reads feed.json, and the extra keys point navigation and
        // sponsored content at the two files served next.
        configure(source("local", "lakana", "feed.json"), ",'navigation':'nav.json','sponsored_content':'ads.json'");
        // One section with one item, titled Local. It uses the same data source id, and the
        // sponsored test reaches it as section 0, item 0.
        serve("/config/nav.json", "{'sections':[{'items':[{'title':'Local','dataSourceIdentifier':'local','customData':{'size':'10'}}]}]}");
        // Ad index 2 counts stories, so with the header at row 0 the ad lands on row 3. For
        // example, stories 0 and 1 sit on rows 1 and 2, then the ad.
        serve("/config/ads.json", "{'sponsoredContent':[{'feedDataSourceIdentifier':'local','adIndexes':[2],'adProviderUrl_android':'ad'}]}");
        // Only the first story has an FTL tag and an image, and only the second has a videos list,
        // which is what shows a play icon.
        serve("/feed.json", "{'stories':[{'type':'story','headline':'Park','body':'b','section':'','vendor':'tv',"
                + "'tags':['ftl-route_9'],'images':[{'url':'@/1.jpg'}]},{'type':'video','headline':'Storm','body':'b','videos':[{}]},"
                + "{'type':'gallery','headline':'Photos','body':'b'},{'type':'blogentry','headline':'Blog','body':'b'},"
                + "{'type':'photo_gallery','headline':'More','body':'b'}]}");
        load();
        // Channel tags are cleared so that the follow test sees exactly the tags its own clicks
        // add.
        UAirship.shared().getChannel().editTags().clear().apply();
        fragment = SubCategoryListFragment.newInstance(0, 0);
        // commitNow attaches the fragment at once, so its view and recycler exist when the loop
        // below starts.
        Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The adapter appears only after the feed has loaded. The loop idles the main looper every
        // 10 ms and fails the test after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; fragment.adapter == null; Thread.sleep(10)) {
            assertTrue("the list shows", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list = fragment.recyclerView;
        // Registering after setup means only events caused by the tests themselves are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default EventBus outlives the test instance, so each test unregisters itself to keep
        // earlier instances from collecting later events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(NewsSelection selection) {
        selections.add("news " + selection.getPosition());
    }

    @Subscribe
    public void onEvent(PhotoSelection photos) {
        selections.add(photos.getItem().getTitle() + (photos.getAllItems() == null ? ""
                : " with " + photos.getAllItems().get(0).getTitle() + " in " + photos.getCategory()));
    }

    private ImageViewHolder row(int position) {
        // Idling first runs any pending layout or binding. Without it,
        // findViewHolderForAdapterPosition could return null for a row that is not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (ImageViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric's shadow remembers which resource id built the drawable, so it can be
        // compared with R.drawable constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theListShowsTheStoriesUnderTheSectionsStickyHeader() throws Exception {
        // The header row hides its scene view; a story without videos hides the play icon, while
        // the video row shows it.
        assertEquals(View.GONE, row(0).scene.getVisibility());
        assertEquals("Park", row(1).storyHeadlineTextView.getText().toString());
        assertEquals(View.GONE, row(1).playImage.getVisibility());
        assertEquals(View.VISIBLE, row(2).playImage.getVisibility());
        // The image request reaches the server, yet the thumbnail still shows the placeholder when
        // checked.
        assertEquals("/1.jpg", requested("/1.jpg"));
        assertEquals(R.drawable.image_placeholder, resourceOf(row(1).storyThumbnail.getDrawable()));

        // Drawing the list runs its item decorations, and that is what builds the sticky header
        // view read on the next line.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("Local", ((TextView) fragment.headersDecoration.getHeaderView(list, 3)).getText().toString());
    }

    @Test
    public void aClickOnAStoryVideoBlogEntryOrGalleryPostsItsSelection() {
        // Row clicks give the story index one below the row, because row 0 is the header. So rows
        // 1, 2 and 4 give news 0, 1 and 3. Gallery row 3 posts a PhotoSelection whose item list
        // starts with More, in category local.
        for (int position : new int[] {1, 2, 4, 3}) {
            row(position).itemView.performClick();
        }
        // The adapter's onItemClick uses its position argument as given: 2 posts news 2, and 4
        // posts a bare Photos with no item list.
        fragment.adapter.onItemClick(null, list, 2, 0);
        fragment.adapter.onItemClick(null, list, 4, 0);

        assertEquals("[news 0, news 1, news 3, Photos with More in local, news 2, Photos]", selections.toString());
    }

    @Test
    public void followingAnFtlTagStoresItTagsThePushChannelAndTells() {
        // The tag ftl-route_9 is shown as "Route 9".
        assertEquals("Route 9", row(1).ftlText.getText().toString());
        assertEquals(R.drawable.ic_tag_unchecked_blue4x, resourceOf(row(1).listStoryFollowed.getBackground()));

        // Following does four things at once: it stores the tag in the default preferences, adds
        // it to the channel tags, logs the analytics label and shows the popup.
        row(1).ftlText.performClick();
        assertEquals("[ftl-route_9] [ftl-route_9] tv: app: follow the lead: route 9 / You are now following Route 9", followed());
        assertEquals(R.drawable.ic_tag_checked_blue4x, resourceOf(row(1).listStoryFollowed.getBackground()));

        row(1).ftlTouch.performClick();
        String unfollowed = "[] [] tv: app: unfollow the lead: route 9 / You are no longer following Route 9";
        assertEquals(unfollowed, followed());

        // With notifications disabled, tapping the follow icon shows an alert dialog and leaves
        // the unfollowed state exactly as it was.
        shadowOf(list.getContext().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        row(1).listStoryFollowed.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(unfollowed, followed());
    }

    /** Stored tags, channel tags, last analytics label, popup. */
    private String followed() {
        // The analytics label is cut out of the last "GAv4" log line: the value after &el= up to
        // the next comma or brace. The popup part stays empty while no popup shows.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        return PreferenceManager.getDefaultSharedPreferences(list.getContext()).getStringSet("tags", null) + " "
                + UAirship.shared().getChannel().getTags() + " " + hits.get(hits.size() - 1).msg.replaceAll(".*&el=([^,}]*).*", "$1")
                + " / " + (fragment.popup.isShowing() ? ((TextView) fragment.popup.getContentView()).getText() : "");
    }

    @Test
    public void sponsoredRowsGoWhereConfiguredCollapseWithoutAdAndGoOnFail() {
        // Builds the same item list the fragment shows by blocking on the Rx lookup for the only
        // navigation item. It holds the header, five stories and the ad at index 3.
        LinkedList<CoreItem> items = new LinkedList<>(mappingManager.getStoriesWithHeadersByDatasource(
                ConfigurationManager.getInstance().getNavigationModel().getSections().get(0).getItems().get(0)).toBlocking().single());
        assertTrue(items.get(3).isNativoAd());
        Activity activity = fragment.getActivity();
        // A separate RecyclerView with a fixed 400 by 3000 pixel layout binds all rows at once,
        // including the ad row.
        RecyclerView other = new RecyclerView(activity);
        other.setLayoutManager(new LinearLayoutManager(activity));
        other.setAdapter(new HeaderSubCategoryRecyclerAdapter(items, activity, fragment));
        // OR-ing EXACTLY with the size builds the same spec as MeasureSpec.makeMeasureSpec(400,
        // EXACTLY).
        other.measure(View.MeasureSpec.EXACTLY | 400, View.MeasureSpec.EXACTLY | 3000);
        other.layout(0, 0, 400, 3000);
        // Until an ad is delivered, the sponsored row is bound but hidden.
        assertEquals(View.GONE, other.findViewHolderForAdapterPosition(3).itemView.getVisibility());

        // Once the looper idles, the ad entry is removed from the shared list: 7 items become 6,
        // and Photos moves up into index 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, items.size());
        assertEquals("Photos", items.get(3).getTitle());
    }

    @Test
    public void newspaperRowsTellHowLongAgoTheirStoryCameOut() {
        Activity activity = fragment.getActivity();
        LinkedList<CoreItem> items = new LinkedList<>();
        // Minutes before now, with -10 giving a date ten minutes in the future.
        for (long minutes : new long[] {3, 150, 30 * 60, 100 * 60, 400 * 60, -10}) {
            items.add(new CoreItem("Story", "text"));
            items.getLast().setItem_class("story");
            // Dates are formatted with the default locale and time zone in the pattern the adapter
            // parses.
            items.getLast().setPub_date(new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z").format(new Date(System.currentTimeMillis() - minutes * 60000)));
        }
        HeaderSubCategoryRecyclerAdapter adapter = new HeaderSubCategoryRecyclerAdapter(items, activity, fragment);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // A detached FrameLayout serves as parent, and view type -1 yields an ImageViewHolder
            // here.
            ImageViewHolder row = (ImageViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), -1);
            adapter.onBindViewHolder(row, i);
            shown.add(row.postTime.getText().toString());
        }
        // Worked values: 150 min is 2.5 h, shown as 2 hours; 30 h shows Yesterday; 6000 min, about
        // 4.2 days, shows 4 days; 24000 min, about 16.7 days, shows 2 weeks; a future date shows
        // Just now.
        assertEquals("[3 minutes ago, 2 hours ago, Yesterday, 4 days ago, 2 weeks ago, Just now]", shown.toString());
    }
}
