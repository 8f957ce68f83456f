/*
 * Shows the how-to pages in a ViewPager2 and, when launched for initialization, also runs the
 * bus-stop database build while the pages are shown. newIntent stores each argument as an extra
 * only when it is non-null, and onCreate reads them back into fields. In initialize mode the
 * swipe-refresh spinner runs until the CSV2DBConverter callback reports back. On success
 * isInitialize is cleared and the default title is shown; on failure the spinner stops and a pull
 * retries. The options menu reads the title field, so each title change is followed by
 * invalidating the menu.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.common.collect.Lists;

import java.util.List;

import jp.co.privivik.busnavi.db.CSV2DBConverter;
import jp.co.privivik.busnavi.fragment.HowToPageFragment;

public class HowToActivity extends AppCompatActivity {
  /**
   * Extra keys shared by newIntent and onCreate; closeActivity also rereads EXTRA_IS_INITIALIZE
   * from the launch intent.
   */
  private static final String EXTRA_IS_INITIALIZE = "isInitialize";
  private static final String EXTRA_INTENT_ACTION = "intentAction";
  private static final String EXTRA_INTENT_DATA = "intentData";

  AppImpl app;
  CSV2DBConverter csv2dbConverter;

  Toolbar toolbar;
  ViewPager2 pager;
  SwipeRefreshLayout swipeRefresh;

  @Nullable private CharSequence title;
  /**
   * True while the database build is pending; it hides the close item and stops onResume from
   * replacing the initializing title.
   */
  boolean isInitialize;
  String intentAction;
  Uri intentData;

  public static Intent newIntent(Context context) {
    return newIntent(context, null, null, null);
  }
  public static Intent newIntent(Context context, @Nullable Boolean isInitialize) {
    return newIntent(context, isInitialize, null, null);
  }
  public static Intent newIntent(Context context, @Nullable Boolean isInitialize, String intentAction, Uri intentData) {
    Intent intent = new Intent(context, HowToActivity.class);
    // A null argument adds no extra, so onCreate leaves the matching field at its default: false
    // for isInitialize, null for the others.
    if(isInitialize != null) {
      intent.putExtra(EXTRA_IS_INITIALIZE, isInitialize);
    }
    if(intentAction != null) {
      intent.putExtra(EXTRA_INTENT_ACTION, intentAction);
    }
    if(intentData != null) {
      intent.putExtra(EXTRA_INTENT_DATA, intentData);
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    app = AppImpl.getInstance();
    csv2dbConverter = CSV2DBConverter.getInstance(getApplicationContext());

    Intent intent = getIntent();
    if(intent != null) {
      if(intent.hasExtra(EXTRA_IS_INITIALIZE)) {
        isInitialize = intent.getBooleanExtra(EXTRA_IS_INITIALIZE, false);
      }
      if(intent.hasExtra(EXTRA_INTENT_ACTION)) {
        intentAction = intent.getStringExtra(EXTRA_INTENT_ACTION);
      }
      if(intent.hasExtra(EXTRA_INTENT_DATA)) {
        intentData = intent.getParcelableExtra(EXTRA_INTENT_DATA);
      }
    }

    setContentView(R.layout.activity_howto);

    toolbar = findViewById(R.id.toolbar);
    pager = findViewById(R.id.pager);
    swipeRefresh = findViewById(R.id.swipeRefresh);

    setSupportActionBar(toolbar);

    FragmentManager fragmentManager = getSupportFragmentManager();
    Lifecycle lifecycle = getLifecycle();

    // The image list sets the page count, so both string arrays need at least this many entries or
    // createFragment throws ArrayIndexOutOfBoundsException.
    List<Integer> images = Lists.newArrayList(
      R.drawable.opr_image1
    );
    String[] titles = getResources().getStringArray(R.array.howto_titles);
    String[] bodies = getResources().getStringArray(R.array.howto_bodies);

    IndicatorAdapter pagerAdapter = new IndicatorAdapter(fragmentManager, lifecycle, images, titles, bodies);
    pager.setAdapter(pagerAdapter);

    // Swipe refresh is used as a spinner; disabling it stops the user from pulling to refresh
    // while it still animates. Only a failed database build enables it, to start the build again.
    swipeRefresh.setEnabled(false);
    if(isInitialize) {
      swipeRefresh.setColorSchemeResources(
        R.color.backgroundHighlight,
        R.color.primary,
        R.color.backgroundHighlight,
        R.color.primary
      );
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // Disabling first stops a second pull from starting another build while this one runs.
          swipeRefresh.setEnabled(false);
          startDbUpdate();
        }
      });
      // The title is only stored here; onCreateOptionsMenu, which runs after onCreate, puts it on
      // the toolbar.
      swipeRefresh.setRefreshing(true);
      title = getString(R.string.Key_InfoVC_CellTilte_Initializing);

      startDbUpdate();
    } else {
      title = getString(R.string.Key_InfoVC_CellTilte_Howto);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // In initialize mode the initializing title stays until finishDbUpdate; otherwise each resume
    // stops the spinner and resets to the default title.
    if(!isInitialize) {
      showDefaultTitle();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.howto, menu);
    menu.findItem(R.id.close).setVisible(!isInitialize);
    // The title is applied from the field on each menu rebuild, and supportInvalidateOptionsMenu
    // triggers such a rebuild.
    getSupportActionBar().setTitle(title);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.close) {
      closeActivity();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  void startDbUpdate() {
    csv2dbConverter.initBusstopDB(new CSV2DBConverter.InitBusstopDBCallback() {
      @Override
      public void onResponse() {
        finishDbUpdate();
      }
      // On failure the spinner stops and pulling down starts the build again.
      @Override
      public void onFailure() {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
      }
    });
  }

  /**
   * When this activity is not the task root, the title and spinner are left as they are; the next
   * onResume sees isInitialize false and switches them.
   */
  void finishDbUpdate() {
    this.isInitialize = false;
    if(isTaskRoot()) {
      showDefaultTitle();
    }
  }

  private void showDefaultTitle() {
    swipeRefresh.setRefreshing(false);
    title = getString(R.string.Key_Title_HowtoVC);
    supportInvalidateOptionsMenu();
  }

  public boolean isInitialize() {
    return isInitialize;
  }
  public void setInitialize(boolean initialize) {
    isInitialize = initialize;
  }

  /**
   * Checks the original intent extra, not the field, so an activity launched for initialization
   * still starts MainActivity after the build has cleared isInitialize. CLEAR_TOP with SINGLE_TOP
   * brings an existing MainActivity instance forward and hands it the saved action and data,
   * instead of stacking a new instance.
   */
  public void closeActivity() {
    Intent intent = getIntent();
    if(intent.getBooleanExtra(EXTRA_IS_INITIALIZE, false)) {
      Intent mainIntent = new Intent(this, MainActivity.class);
      mainIntent.setAction(intentAction);
      mainIntent.setData(intentData);
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(mainIntent);
    }
    finish();
  }

  /**
   * Builds one HowToPageFragment per page from the image, title and body at the same index of the
   * three parallel collections.
   */
  private static class IndicatorAdapter extends FragmentStateAdapter {
    private List<Integer> images;
    private String[] titles;
    private String[] bodies;

    public IndicatorAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Integer> images, String[] titles, String[] bodies) {
      super(fragmentManager, lifecycle);
      this.images = images;
      this.titles = titles;
      this.bodies = bodies;
    }

    @Override
    public Fragment createFragment(int position) {
      return HowToPageFragment.newInstance(titles[position], bodies[position], images.get(position));
    }

    @Override
    public int getItemCount() {
      return images.size();
    }
  }
}
