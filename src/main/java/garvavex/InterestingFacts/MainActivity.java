/*
 * Hosts the app's screens behind a navigation drawer and switches between them with selectItem,
 * which replaces the fragment in the content frame, tags an analytics event and stores the new
 * position app-wide. The drawer has a six-row main list for positions 0 to 5 and a one-row support
 * list that opens position 6; clicks on either close the drawer and switch screens 300 ms later.
 * On first start the facts data is loaded in a background task, and the first screen is chosen
 * only once loading finishes. onCreate also starts the in-app billing checkout, whose inventory
 * decides whether the day theme is enabled, and the Localytics wrapper that every event tag
 * depends on.
 */
package garvavex.InterestingFacts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.fragments.AboutFragment;
import garvavex.InterestingFacts.fragments.EmptyFragment;
import garvavex.InterestingFacts.fragments.FavoritesFragment;
import garvavex.InterestingFacts.fragments.SettingsFragment;
import garvavex.InterestingFacts.fragments.StatisticsFragment;
import garvavex.InterestingFacts.fragments.SupportFragment;
import garvavex.InterestingFacts.fragments.categories.CategoriesFragment;
import garvavex.InterestingFacts.fragments.facts.BaseFactsFragment;
import garvavex.InterestingFacts.fragments.facts.RandomFactsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * ActionBarHelper is a wrapper class for ActionBar functionality. It
	 * facilitates a similar level of functionality when working across different
	 * API versions of the ActionBar.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		private ActionBarHelper() {
			mActionBar = getSupportActionBar();
		}

		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both titles start as the activity title; mDrawerTitle never changes afterwards, so
			// it is the title shown whenever the drawer is open.
			mTitle = mDrawerTitle = getTitle();
		}

		/**
		 * When the drawer is closed we restore the ActionBar state reflecting
		 * the specific contents in view.
		 */
		public void onDrawerClosed() {
			// Whatever setTitle stored is shown here, so a screen title chosen by selectItem
			// reaches the action bar only on the next drawer close.
			mActionBar.setTitle(mTitle);
		}

		/**
		 * When the drawer is open we set the ActionBar to a generic title. The
		 * action bar should only contain data relevant at the top level of the
		 * nav hierarchy represented by the drawer, as the rest of your content
		 * will be dimmed down and non-interactive.
		 */
		public void onDrawerOpened() {
			// Saves the title currently shown before it is replaced, so onDrawerClosed can put it
			// back.
			mTitle = mActionBar.getTitle();
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			// Only stores the title; the action bar is not touched until onDrawerClosed.
			mTitle = title;
		}
	}

	/**
	 * Forwards every drawer event to the toggle so the home indicator follows the drawer; on open
	 * and close it also swaps the action bar title and rebuilds the menu so onPrepareOptionsMenu
	 * can hide or show its items.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);
			mActionBarHelper.onDrawerOpened();
			invalidateOptionsMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
			mActionBarHelper.onDrawerClosed();
			invalidateOptionsMenu();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			// The drawer starts closing first; the highlight and the fragment swap run on the main
			// thread after 300 ms.
			mDrawerLayout.closeDrawer(mDrawerContent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.setSelectedItem(position);
					selectItem(position);

				}
			}, 300);
		}
	}

	/**
	 * Serves both drawer lists: a list of exactly one item is treated as the support row and gets
	 * its own layout, any other size gets icon-and-name rows. mSelectedItem of -1 means no row is
	 * highlighted.
	 */
	public class NavigationDrawerListAdapter extends ArrayAdapter<NavigationItem> {
		List<NavigationItem> mNavigationItems;
		private int mSelectedItem;

		public NavigationDrawerListAdapter(Context context, int resource) {
			super(context, resource);
			mSelectedItem = -1;
		}

		public NavigationDrawerListAdapter(Context context, int resource, List<NavigationItem> items) {
			super(context, resource, items);
			mNavigationItems = items;
			mSelectedItem = -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				// The layout is picked from the list size when a row is first created, so recycled
				// rows keep the layout of their own list.
				if(mNavigationItems.size() == 1){
					convertView = layoutInflater.inflate(R.layout.item_support_project, null);
				}
				else{
					convertView = layoutInflater.inflate(R.layout.item_navigation_drawer, null);
				}
			}
			if(mNavigationItems.size() == 1){
				TextView name = (TextView) convertView.findViewById(R.id.navigation_name);

				// nextInt(100) gives 0 to 99, and only 91 to 99 pass, so about 9 of every 100
				// calls replace the row text with title_support2; otherwise the text already in
				// the row is kept.
				int rand = new Random().nextInt(100);
				if(rand > 90 && rand<100)
				{
					name.setText(getResources().getString(R.string.title_support2));
				}
			}
			else{
				NavigationItem navigationItem = mNavigationItems.get(position);
				ImageView icon = (ImageView) convertView.findViewById(R.id.navigation_icon);
				TextView name = (TextView) convertView.findViewById(R.id.navigation_name);
				icon.setImageResource(navigationItem.getResourceId());
				name.setText(navigationItem.getName());
				RelativeLayout activeItem = (RelativeLayout) convertView.findViewById(R.id.navigation_item_wrapper);
				Log.d("TAG", "Adapter getView = " + position + " selectedItem = " + mSelectedItem);
				// The highlighted row also has its scroll position reset so it stays at its
				// current top offset, e.g. a row 40 px from the top is re-selected at 40 px.
				if (position == mSelectedItem &&  mSelectedItem != -1) {
					activeItem.setBackgroundColor(getResources().getColor(R.color.navdrw_item_focused));
					int top = (activeItem == null) ? 0 : activeItem.getTop();
					((ListView) parent).setSelectionFromTop(position, top);
				} else {
					activeItem.setBackgroundResource(R.drawable.background_navigation_item);
				}
			}

			return convertView;
		}

		public void setSelectedItem(int position) {
			Log.d("TAG", "Adapter setSelectedItem = " + position);
			mSelectedItem = position;
			// Triggers getView for the visible rows, which moves the highlight to the new
			// position.
			notifyDataSetChanged();
		}
	}

	/**
	 * Pairs a drawable resource id with a display name for one drawer row.
	 */
	public class NavigationItem {
		String mName;
		int mResourceId;

		public NavigationItem(int resourceId, String name) {
			mResourceId = resourceId;
			mName = name;
		}

		public int getResourceId() {
			return mResourceId;
		}

		public String getName() {
			return mName;
		}

	}

	Context mContext;
	/**
	 * mNavigationItems order must match selectItem: index 0 is random facts through index 5 for
	 * about, and selectItem reads names from it for positions below 6.
	 */
	NavigationDrawerListAdapter mAdapter;
	List<NavigationItem> mNavigationItems;
	/**
	 * Set only when the facts data was not yet initialized in onCreate.
	 */
	private LoadDataTask mLoadingDataTask;
	private DrawerLayout mDrawerLayout;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private ListView mSupportProjectList;
	private RelativeLayout mDrawerContent;
	private RelativeLayout mLoadingLayout;
	private ActionBarHelper mActionBarHelper;

	/**
	 * Created with the activity from the application-wide Checkout; onCreate starts it, onDestroy
	 * stops it and onActivityResult passes purchase results to it.
	 */
	@Nonnull
	@SuppressWarnings("UnusedDeclaration")
	protected final ActivityCheckout checkout = Checkout.forActivity(this, MyApplication.get().getCheckout());
	/**
	 * Loaded from checkout in onCreate; its listener runs once purchases and product details are
	 * available.
	 */
	@Nonnull
    private Inventory inventory;
    @Nonnull
	public ActivityCheckout getCheckout() {
		return checkout;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_main);

		// A new wrapper replaces the application-wide one on every onCreate, and it must exist
		// before any selectItem call, because every screen switch tags an event through it.
		MyApplication.get().LocalyticsWrapper = new LocalyticsWrapper();
		MyApplication.get().LocalyticsWrapper.OnCreate(getApplicationContext());

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerContent = (RelativeLayout) findViewById(R.id.navigation_drawer_content);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		mSupportProjectList = (ListView) findViewById(R.id.support_project);

		mNavigationItems = new ArrayList<NavigationItem>();
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_random, getResources().getString(R.string.navigation_random_facts)));
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_category, getResources().getString(R.string.navigation_categories)));
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_favorite, getResources().getString(R.string.navigation_favorites)));
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_statistics, getResources().getString(R.string.navigation_statistics)));
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_settings, getResources().getString(R.string.navigation_settings)));
		mNavigationItems.add(new NavigationItem(R.drawable.ic_menu_about, getResources().getString(R.string.navigation_about)));

		// Set the drawer listener and the list's click listener
		mDrawerLayout.setDrawerListener(new DemoDrawerListener());
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// The list setup below runs once per activity instance; the adapter shares
		// mNavigationItems, so row positions equal selectItem positions.
		mDrawerLayout.requestDisallowInterceptTouchEvent(true);
		mAdapter = new NavigationDrawerListAdapter(this, R.layout.item_navigation_drawer, mNavigationItems);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerList.setCacheColorHint(0);
		mDrawerList.setScrollingCacheEnabled(false);
		mDrawerList.setScrollContainer(false);
		mDrawerList.setFastScrollEnabled(true);
		mDrawerList.setSmoothScrollbarEnabled(true);

		// With one entry the adapter uses item_support_project and never reads this item's icon or
		// name; only the list size matters.
		ArrayList<NavigationItem> supportProjectItems = new ArrayList<NavigationItem>();
		supportProjectItems.add(new NavigationItem(R.drawable.ic_menu_random, getResources().getString(R.string.navigation_random_facts)));

		NavigationDrawerListAdapter supportProjectAdapter = new NavigationDrawerListAdapter(this, R.layout.item_navigation_drawer, supportProjectItems);
		mSupportProjectList.setAdapter(supportProjectAdapter);
		mSupportProjectList.setCacheColorHint(0);
		mSupportProjectList.setScrollingCacheEnabled(false);

		mSupportProjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mDrawerLayout.closeDrawer(mDrawerContent);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Position 6 opens the support screen, then the main list highlight is
						// cleared because the support row is not part of that list.
						selectItem(6);
						mAdapter.setSelectedItem(-1);
					}
				}, 300);
			}
		});

		mActionBarHelper = createActionBarHelper();
		mActionBarHelper.init();

		// getIdentifier returns 0 when the platform has no action_bar_title id, and then the title
		// view drawn by ActionBarSherlock is used instead, so the custom font and 22 sp size apply
		// on either kind of action bar.
		int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if(actionBarTitle == 0)
		{
			actionBarTitle = R.id.abs__action_bar_title;
		}
		TextView appName = (TextView) findViewById(actionBarTitle);
		Typeface officinaSerifBook = Typeface.createFromAsset(getAssets(), "fonts/OfficinaSerifBookC.otf");
		appName.setTypeface(officinaSerifBook);
		appName.setTextSize(22);
		mDrawerToggle = new SherlockActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer_light,
				R.string.app_name_caps, R.string.app_name_caps);

		// Sets the drawer indicator to match whether the drawer is open right now.
		mDrawerToggle.syncState();

		mContext = getApplicationContext();
		// SettingsManager must be initialized before the inventory listener below calls
		// setDayThemeEnabled.
		SettingsManager.getInstance().init(mContext);

		// start checkout
		checkout.start();

		// prepare inventory
		inventory = checkout.loadInventory();

		// onLoaded() is called once purchases and SKU details are loaded
		inventory.whenLoaded(new Inventory.Listener() {
			@Override
			public void onLoaded(@Nonnull Inventory.Products products) {
				// Reads the in-app product type and acts only if billing supports it and exactly
				// five SKUs are listed. For five SKUs with one purchased, the loop stops at that
				// SKU and enables the day theme; with none purchased it disables it; with any
				// other SKU count the setting is left as it was.
				final Inventory.Product product = products.get("inapp");
				if (product.supported) {
					// the day theme is enabled if any of the in-app items was purchased
					final List<Sku> skus = product.getSkus();
					if(skus.size()==5) {
						boolean itemIsPurchaised = false;
						for (Sku sku : product.getSkus()) {
							final Purchase purchase = product.getPurchaseInState(sku, Purchase.State.PURCHASED);
							if (purchase != null) {
								itemIsPurchaised = true;
								break;
							}
						}
						SettingsManager.getInstance().setDayThemeEnabled(itemIsPurchaised);
					}
				}
			}
		});

		// If the facts data is not ready, the loading task shows the loading layout and selects
		// screen 0 when it ends. Otherwise screen 0 is chosen only on a fresh start; with saved
		// state the fragment manager restores the previous fragment.
		if(!FactsManager.getInstance().isInitialized())
		{
			Log.d("TAG", "Activity not initialized");
			mLoadingDataTask = new LoadDataTask();
			mLoadingDataTask.execute();
		}
		else if(savedInstanceState == null)
		{
			selectItem(0);
		}

		Log.d("TAG", "Activity on create called!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.get().LocalyticsWrapper.onResume(this);
		// Restores the highlight from the app-wide position: 0 to 5 highlight that row, while 6
		// (support) or 7 give -1, so no row is lit.
		mAdapter.setSelectedItem(MyApplication.mNavDrawPosition < 6 ? MyApplication.mNavDrawPosition : -1);
		Log.d("TAG", "Activity on resume called!");
	}

	@Override
	public void onPause()
	{
		Log.d("TAG", "Activity on pause called!");
		MyApplication.get().LocalyticsWrapper.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("TAG", "Activity on destroyed called!");
        // Releases the facts data and stops checkout, the counterparts of the loading and
        // checkout.start in onCreate.
        FactsManager.getInstance().Close();
		checkout.stop();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// If the drawer is open, hide action items related to the content view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerContent);

		// Each item is hidden while the drawer is open and shown again once it closes, since both
		// events call invalidateOptionsMenu.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(!drawerOpen);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The toggle consumes the home button press and opens or closes the drawer itself.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to checkout so purchase flows started from this activity can
		// complete.
		checkout.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs FactsManager initialization on a background thread between showing and hiding the
	 * loading layout. mError stays empty on success; any exception is recorded there and reported.
	 * The timing fields are only recorded.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		String mError = "";
		long startnow, endnow;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Log.d("TAG", "Activity onPreExecute");
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg)
		{
            try {
                Log.d("TAG", "Activity doInBackground start");
                startnow = SystemClock.uptimeMillis();
                FactsManager.getInstance().init(mContext);
                endnow = SystemClock.uptimeMillis();
                Log.d("TAG", "Activity doInBackground end");
            }
            catch(Exception e)
            {
                e.printStackTrace();
                mError = e.toString();
                BugSenseHandler.sendException(e);
            }
			return null;
		}
		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
			Log.d("TAG", "Activity onPostExecute");
			// An error only adds a toast; the loader is still hidden and screen 0 is still
			// selected, highlighted first, then swapped in.
			if(!mError.isEmpty())
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.error_loading), Toast.LENGTH_LONG).show();
			}
			mLoadingLayout.setVisibility(View.INVISIBLE);

			mAdapter.setSelectedItem(0);
			selectItem(0);
		}
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		try {

			// While facts are still loading, only a toast is shown; the position, fragment and
			// title stay unchanged.
			if (FactsManager.getInstance().isLoading()) {
				Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
			} else {
				// Positions outside 0 to 7 keep this default fragment and tag no event.
				SherlockFragment fragment = new BaseFactsFragment();
				switch (position) {
					case 0:
						fragment = new RandomFactsFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_RANDOM);
						break;
					case 1:
						fragment = new CategoriesFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_CATEGORIES);
						break;
					case 2:
						fragment = new FavoritesFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_FAVORITES);
						break;
					case 3:
						fragment = new StatisticsFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_STATISTICS);
						break;
					case 4:
						fragment = new SettingsFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_SETTINGS);
						break;
					case 5:
						fragment = new AboutFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_ABOUT);
						break;
					case 6:
						fragment = new SupportFragment();
						MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SCREEN_SUPPORT);
						break;
					case 7:
						fragment = new EmptyFragment();
						break;
					default:
						break;
				}


				// Stored app-wide so onResume can restore the drawer highlight.
				MyApplication.mNavDrawPosition = position;
				Bundle args = new Bundle();
				fragment.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();

				// Pops every entry off the back stack, so back presses never return to a previous
				// screen after a switch.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.replace(R.id.content_frame, fragment).commit();

				// Titles: positions 0 to 5 use their drawer row name, 6 uses title_support, and 7
				// or any other value keeps the previous title.
				if (position < 6) {
					mActionBarHelper.setTitle(mNavigationItems.get(position).getName());
				}
				else if (position == 6) {
					mActionBarHelper.setTitle(getResources().getString(R.string.title_support));
				}

			}
		} catch (Exception ex) {
			// Any failure while building or committing the switch is logged and reported, and the
			// current screen stays as it was.
			Log.d("TAG", ex.getMessage());
            BugSenseHandler.sendException(ex);
		}
	}
}
