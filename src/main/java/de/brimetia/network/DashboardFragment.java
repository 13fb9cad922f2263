/*
 * Shows the dashboard list in a RecyclerView whose adapter is produced by DashboardLoader. It
 * reloads when EventBus IntValue codes arrive and turns swipes and list callbacks into database
 * writes, with a snackbar undo. onCreateView builds the views, triggers the first load, then
 * registers on EventBus; onDestroyView unregisters. selectedItem is shared state: the swipe
 * handler and onEntrySwiped write it, and actionClickListener reads it back to undo.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brimetia.network.adapter.DashboardAdapter;
import de.brimetia.network.listener.ScheduleListener;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.ScheduleEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DashboardFragment extends ToolbarNavigationFragment
	implements android.support.v4.app.LoaderManager.LoaderCallbacks<DashboardAdapter>, SwipeRefreshLayout.OnRefreshListener, ScheduleListener {
	/**
	 * Set in onAttach, so every later callback that uses it runs after attachment.
	 */
	private ActivityMain activity;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Starts as the empty marker so that pressing undo before any swipe does nothing.
	 */
	private PendingSwipe selectedItem = PendingSwipe.empty();
	// Undo action: puts the swiped item back and unchecks the task
	private final View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (selectedItem != null) {
				// A position of -1 or a null item marks the empty marker, so undo is skipped.
				if (selectedItem.getItem() != null && selectedItem.getPosition() != -1) {
					Object item = selectedItem.getItem();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					// Reinserts at the recorded position, together with the extra that removeItem
					// returned when the item was swiped away.
					if (adapter instanceof DashboardAdapter) {
						((DashboardAdapter) adapter).insertItem(selectedItem.getPosition(), item, selectedItem.getExtra());
					}
					// Only homework also had a database change to reverse; its latest task is
					// unchecked again.
					if (item instanceof Homework) {
						SchoolDatabase db = new SchoolDatabase(activity);

						db.openWritable();
						db.uncheckNote(((Homework) item).getLatestTaskId());
						db.close();
					}
				}
			}
		}
	};

	public static DashboardFragment newInstance() {
		return new DashboardFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be ActivityMain; any other host throws ClassCastException here.
		this.activity = (ActivityMain) context;
	}

	@Override
	public int getTitleResId() {
		return R.string.drawer_item_dashboard;
	}

	@Override
	public boolean isShowingSubpage() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = new Bundle();

		bundle.putString("Fragment_Type", "FragmentDashboard");
		// Uses activity, which is safe because onAttach runs before onCreate.
		AnalyticsHelper.logAnalyticsEvent(activity, "FragmentView", bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

		setupToolbar(view.findViewById(R.id.fragment_dashboard_toolbar), R.menu.fragment_dashboard);

		swipeRefresh     = (SwipeRefreshLayout) view.findViewById(R.id.fragment_dashboard_refreshLayout);

		swipeRefresh.setColorSchemeColors(activity.getAccentColor(), activity.getPrimaryColor());
		swipeRefresh.setOnRefreshListener(this);
		// Pull-to-refresh is only enabled when Preferences.isWebuntisTerm returns true.
		swipeRefresh.setEnabled(Preferences.isWebuntisTerm(activity));

		recyclerView = (RecyclerView) swipeRefresh.findViewById(R.id.fragment_dashboard_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.START | ItemTouchHelper.END) {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Only swipeable CardViewHolders get the superclass value; every other holder gets 0.
				return viewHolder instanceof DashboardAdapter.CardViewHolder && ((DashboardAdapter.CardViewHolder) viewHolder).isSwipeable() ? super.getMovementFlags(recyclerView, viewHolder) : 0;
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
				// Always false, so no item is ever moved.
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				if (viewHolder instanceof DashboardAdapter.CardViewHolder) {
					DashboardAdapter.CardViewHolder holder = (DashboardAdapter.CardViewHolder) viewHolder;

					// Records the item before the list changes; its extra is added after
					// removeItem below.
					selectedItem = new PendingSwipe(holder.getItem(), viewHolder.getAdapterPosition());
					switch (holder.getViewType()) {
						case -2:
							Preferences.setDashboardTutorial(activity, 4);
							activity.showSnackbar(R.string.snackbar_message_tutorial_completed, Snackbar.LENGTH_LONG, -1, null);
							break;
						case 1:
							// Truncates the item key's time to midnight. For example, a key at
							// 14:30 on some day gives from = 00:00 that day, and the add below
							// moves the calendar to 00:00 the next day.
							Calendar calendar = CalendarUtils.toCalendar(holder.getItemKey());
							calendar.set(Calendar.HOUR_OF_DAY, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);

							final long from = calendar.getTimeInMillis();

							calendar.add(Calendar.DAY_OF_YEAR, 1);
							DatabaseTimetable db = new DatabaseTimetable(activity);

							db.openWritableDatabase();
							// Stores a pause entry spanning exactly that one day, from midnight to
							// the following midnight.
							final long eventId = db.insertTimetableManager(from,
								calendar.getTimeInMillis(), 0, -1L, 0);

							db.close();
							// The date in the message is formatted after the add, so it shows the
							// day after the swiped one. The action reopens the new entry through
							// its id.
							activity.showSnackbar(getString(R.string.snackbar_message_timetable_paused,
								DateFormat.getMediumDateFormat(activity).format(calendar.getTimeInMillis())), Snackbar.LENGTH_LONG, R.string.snackbar_action_change_time,
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (activity instanceof ActivityMain) {
											activity.showDialogForEvent(eventId);
										}
									}
								});
							break;
						case 2:
							SchoolDatabase database = new SchoolDatabase(activity);

							database.openWritable();
							// Marks the task done through its latest task id, then offers the shared
							// undo action.
							database.checkNote(((DashboardAdapter.CardViewHolder) viewHolder).getLatestTaskId());
							database.close();
							activity.showSnackbar(R.string.snackBar_message_task_done, Snackbar.LENGTH_LONG, R.string.snackBar_action_undo, actionClickListener);
							break;
					}

					// Runs for every view type, including ones no case handles, so every swiped
					// task row is removed from the adapter.
					selectedItem.setExtra(((DashboardAdapter) recyclerView.getAdapter()).removeItem(viewHolder.getAdapterPosition()));
				}
			}
		}).attachToRecyclerView(recyclerView);
		// Starts the first load through the same path as bus events, before registering, so it
		// does not depend on a posted event.
		onDashboardItemsChanged(new IntValue(238102));
		// Paired with the unregister in onDestroyView, so a new view registers only after the old
		// one has left.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	void tintMenu(Menu menu) {
		super.tintMenu(menu);

		ConnectivityUtil.bindRefreshItem(activity, menu.findItem(R.id.menu_dashboard_refresh));
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_dashboard_refresh:
				activity.startDataRefresh();
				break;
		}
		// Returns false for every item, the refresh item included.
		return false;
	}

	@Subscribe
	public void onDashboardItemsChanged(IntValue value) {
		// The 237xxx codes control the refresh spinner; 237000 also reloads. The 238xxx codes only
		// reload the list.
		switch (value.getValue()) {
			case 237000:
				reloadData();
				// swipeRefresh is assigned only in onCreateView, so an event that arrives without
				// a view is ignored for the spinner.
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
				break;
			case 237100:
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
				break;
			case 237101:
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(true);
				}
				break;
			case 238000:
			case 238100:
			case 238101:
			case 238102:
			case 238200:
				reloadData();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The spinner stays on only when startDataRefresh reports true.
		swipeRefresh.setRefreshing(activity.startDataRefresh());
	}

	private void reloadData() {
		if (recyclerView != null) {
			// Uses the first loader-manager call while no adapter is set and the second once one
			// exists, both with the same id and this fragment as callbacks.
			if (recyclerView.getAdapter() == null) {
				getLoaderManager().initLoader(R.id.menu_drawer_main_fragments_dashboard, null, this);
			} else {
				getLoaderManager().restartLoader(R.id.menu_drawer_main_fragments_dashboard, null, this);
			}
		}
	}

	@Override
	public void openPeriod(long periodId, long date) {
		android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, activity.findViewById(R.id.activity_main_fab), getString(R.string.fab_transition));
		// Request code 2321 tags the result of the ActivitySubject screen opened for the period
		// on that date.
		android.support.v4.app.ActivityCompat.startActivityForResult(activity, ActivitySubject.newPeriodIntent(activity, periodId, date), 2321, options.toBundle());
	}

	@Override
	public void openTask(long taskId) {
		Intent intent = new Intent(activity, ActivityTask.class);

		intent.putExtra("extra_item_id", taskId);
		startActivity(intent);
	}

	@Override
	public void openEvent(boolean deviceCalendarEvent, long eventId) {
		// CalendarContract exists only from Ice Cream Sandwich on, so older devices and the app's
		// own events open ActivityEvent instead.
		if (!deviceCalendarEvent || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(activity, ActivityEvent.class);

			intent.putExtra("extra_item_id", eventId);
			startActivity(intent);
		} else {
			Uri uri      = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showDrawerItem(int menuItemId) {
		activity.selectDrawerItem(menuItemId);
	}

	@Override
	public void onAddClicked() {
		activity.expandFabMenu();
	}

	@Override
	public void onEntrySwiped(int position, ScheduleEntry item) {
		if (item instanceof Homework) {
			// Records the item without an extra, so undo reinserts it with a null extra.
			selectedItem = new PendingSwipe(item, position);

			SchoolDatabase db = new SchoolDatabase(activity);

			db.openWritable();
			db.checkNote(((Homework) item).getLatestTaskId());
			db.close();
			activity.showSnackbar(R.string.snackBar_message_task_done, Snackbar.LENGTH_LONG, R.string.snackBar_action_undo, actionClickListener);
		}
	}

	@Override
	public void onTutorialStep(int step) {
		Intent intent = null;

		// 1 opens preferences, 2 opens the profile, 3 reloads in place; any other step does
		// nothing.
		switch (step) {
			case 1:
				intent = new Intent(activity, ActivityPreference.class);
				break;
			case 2:
				intent = new Intent(activity, ActivityProfile.class);
				break;
			case 3:
				reloadData();
				return;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public android.support.v4.content.Loader<DashboardAdapter> onCreateLoader(int i, Bundle bundle) {
		// Every load goes through a new DashboardLoader bound to the host activity.
		return new DashboardLoader(activity);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<DashboardAdapter> loader, DashboardAdapter adapter) {
		// A null adapter or a missing view leaves the current list unchanged.
		if (recyclerView != null && adapter != null) {
			adapter.setListener(this);
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<DashboardAdapter> loader) {

	}

	/**
	 * Remembers a removed dashboard item so that it can be restored by the undo action.
	 */
	private static class PendingSwipe {
		private Object item;
		private int position;
		/**
		 * Filled after removal with what removeItem returned; null until then.
		 */
		private String extra;

		/**
		 * Marker with a null item and position -1, which the undo listener treats as nothing to
		 * restore.
		 */
		static PendingSwipe empty() {
			return new PendingSwipe(null, -1);
		}

		PendingSwipe(Object item, int position) {
			this.position = position;
			this.item = item;
			extra     = null;
		}

		void setExtra(String text) {
			extra = text;
		}

		int getPosition() {
			return position;
		}

		Object getItem() {
			return item;
		}

		String getExtra() {
			return extra;
		}
	}

	/**
	 * The loaded result is the adapter itself. It is cached in data so that onStartLoading() can
	 * hand back the last one before deciding whether to start a new load.
	 */
	private static class DashboardLoader extends android.support.v4.content.AsyncTaskLoader<DashboardAdapter> {
		Activity activity;
		DashboardAdapter data;

		DashboardLoader(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void deliverResult(DashboardAdapter data) {
			deliverData(data);
		}

		@Override
		public DashboardAdapter loadInBackground() {
			// Each load builds a fresh DashboardAdapter from the activity.
			return loadData();
		}

		@Override
		protected void onStartLoading() {
			if (data != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverData(data);
			}

			if (takeContentChanged() || data == null) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load.
				forceLoad();
			}
		}

		public DashboardAdapter loadData() {
			return new DashboardAdapter(activity);
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		public void deliverData(DashboardAdapter data) {
			if (isReset()) {
				// The Loader has been reset; ignore the result and invalidate the data.
				// This can happen when the Loader is reset while an asynchronous query
				// is working in the background. That is, when the background thread
				// finishes its work and attempts to deliver the results to the client.
				return;
			}

			// Caches the adapter before passing it up, so the next onStartLoading() can deliver it at once.
			this.data = data;
			super.deliverResult(this.data);
		}

		@Override
		protected void onReset() {
			// Clearing the cache means a later onStartLoading() finds data null and always starts a new load.
			onStopLoading();
			data = null;
		}
	}
}
