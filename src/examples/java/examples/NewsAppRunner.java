/*
 * Runs the news app end to end in one Robolectric test on a 411x891 dp screen. A local HTTP server
 * serves content from a directory, MainActivity is built and resumed, and the main looper is
 * stepped until the home list shows. print classifies the on-screen rows by holder type and
 * visibility. openFirstStory then clicks the first story and reports the Intent that was started.
 * The server is stopped in finally, even when a wait fails.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.config.SponsoredContentModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.MainActivity;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersDecoration;
import com.alvefen.news.ui.home.HeaderRecyclerAdapter.ImageViewHolder;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news app: starts the news server stand-in, launches the launcher Activity under Robolectric,
 * waits for the home list, prints what it shows, then taps the first story and prints the page
 * that opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NewsAppRunner {

  @Test
  public void run() throws Exception {
    // Started before the activity is built, so anything requested during setup finds the server
    // listening.
    HttpServer server = NewsServer.start(NewsServer.DEFAULT_PORT, new File(NewsServer.DEFAULT_ROOT));
    try {
      // the host installs the manifest's provider (Robolectric leaves providers out)
      Robolectric.setupContentProvider(PicassoProvider.class);
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      System.out.println("News app started, news server " + activity.getString(R.string.configuration_base_url));
      RecyclerView list = waitForList(activity);
      // frames: layout, the ad service's answer, the images' answers
      for (int i = 0; i < 20; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
      }
      print(list);
      openFirstStory(activity, list);
    } finally {
      server.stop(0);
    }
  }

  private static RecyclerView waitForList(MainActivity activity) throws InterruptedException {
    // Polls every 20 ms for up to 20 000 ms, running the main looper's pending tasks on each pass
    // so posted view changes are applied before the check.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      // A RecyclerView without an adapter has no rows yet, so the wait goes on until one is set.
      if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
        return (RecyclerView) view;
      }
    }
    throw new AssertionError("the list did not show");
  }

  private static void print(RecyclerView list) {
    // Assumes the first item decoration is the sticky header decoration and asks it for the header
    // of position 0.
    View sticky = ((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, 0);
    System.out.println("sticky header: " + ((TextView) sticky).getText() + "; publish times shown: "
        + list.getResources().getBoolean(R.bool.newspaper_presentation) + " (newspaper_presentation)");
    int adRows = 0;
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      String row = "row " + holder.getAdapterPosition() + ": ";
      // Any holder that is not an ImageViewHolder is counted and printed as a sponsored row.
      if (!(holder instanceof ImageViewHolder)) {
        adRows++;
        System.out.println(row + "sponsored row, " + (holder.itemView.getVisibility() == View.GONE ? "collapsed" : "shown"));
        continue;
      }
      ImageViewHolder story = (ImageViewHolder) holder;
      // An ImageViewHolder whose scene is GONE is drawn as a section header rather than a story.
      if (story.scene.getVisibility() == View.GONE) {
        System.out.println(row + "section header row " + story.headerTextView.getText() + " (shown by the sticky header)");
        continue;
      }
      String time = story.postTime.getText().toString();
      // The thumbnail counts as a placeholder only when its drawable came from image_placeholder;
      // a missing drawable gives resource 0 and so prints "image".
      System.out.println(row + story.storyHeadlineTextView.getText()
          + (story.playImage.getVisibility() == View.VISIBLE ? " [video]" : "")
          + " | time: " + (time.isEmpty() ? "-" : time)
          + " | thumbnail: " + (resourceOf(story.storyThumbnail.getDrawable()) == R.drawable.image_placeholder ? "placeholder" : "image")
          + " | follow: " + (story.ftlText.getVisibility() == View.VISIBLE ? story.ftlText.getText() + followState(story) : "-"));
    }
    for (SponsoredContentModel.SponsoredContent ads : ConfigurationManager.getInstance().getSponsoredContentModel().getSponsoredContent()) {
      System.out.println("sponsored rows of " + ads.getFeedDataSourceIdentifier() + " at " + ads.getAdIndexes()
          + ": the ad service answered no ad; sponsored rows shown: " + adRows);
    }
  }

  /** Taps the first story row and prints the page that the app opens for it. */
  private static void openFirstStory(MainActivity activity, RecyclerView list) {
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      // Skips sponsored and section header rows: only an ImageViewHolder with a visible scene is
      // clicked.
      if (holder instanceof ImageViewHolder && ((ImageViewHolder) holder).scene.getVisibility() == View.VISIBLE) {
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands back, and removes, the next Intent passed to startActivity; null means
        // the click started nothing.
        Intent page = shadowOf(activity).getNextStartedActivity();
        System.out.println("tapped " + ((ImageViewHolder) holder).storyHeadlineTextView.getText() + ": opens "
            + (page == null ? "nothing" : page.getAction() + " " + page.getDataString()));
        return;
      }
    }
  }

  private static String followState(ImageViewHolder story) {
    int background = resourceOf(story.listStoryFollowed.getBackground());
    // A background from either checked drawable means followed; any other background, or none
    // (resource 0), means not followed.
    return background == R.drawable.ic_tag_checked_blue4x || background == R.drawable.ic_tag_checked_blue_tablet4x ? " (followed)" : " (not followed)";
  }

  private static int resourceOf(Drawable drawable) {
    return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
  }
}
