/*
 * Builds a settings screen where the user picks the instrument for one of two slots from a
 * grouped, expandable list, with a header showing the current instrument's name and group and a
 * play button. Choosing a child row, by tap or long press, writes its id to the slot's preference,
 * moves the adapter's selection, refreshes the header and shows a toast; a long press also closes
 * the activity. setSlot has to run before onCreateView, because both the list contents and the
 * click handling read the slot. For the primary slot on a fresh creation, a feedback prompt is
 * wired to analytics and requested if the store rating check reports no rating. Playback is
 * stopped whenever the fragment pauses.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.stkent.amplify.tracking.Amplify;
import com.github.stkent.amplify.tracking.PromptInteractionEvent;
import com.github.stkent.amplify.tracking.PromptViewEvent;
import com.github.stkent.amplify.tracking.interfaces.IEvent;
import com.github.stkent.amplify.tracking.interfaces.IEventListener;
import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.diagnostics.analytics.AnalyticsEvents;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.instruments.InstrumentItem;
import obnotix.android.shared.minipiano.fragments.instruments.InstrumentListAdapter;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.minipiano.helper.review.ReviewManager;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.ratings.StoreRatingChecker;

public class InstrumentSettingsFragment extends BaseSettingsFragment {

	/**
	 * Decides which preference pair, primary or secondary instrument, is read and written.
	 */
	public enum Slot {
		PRIMARY,
		SECONDARY
	}

	/**
	 * A null slot fails every PRIMARY comparison and takes the else branches, so it behaves like
	 * SECONDARY.
	 */
	private Slot slot;
	private PianoPreferences preferences;
	private ReviewManager reviewManager;

	private DefaultLayoutPromptView promptView;
	private ExpandableListView listView;

	private InstrumentListAdapter adapter;

	private TextView titleView;
	private TextView subtitleView;

	/**
	 * Dependencies come from Koin at construction, so they are available before onCreateView runs.
	 */
	public InstrumentSettingsFragment() {
		this.preferences = KoinJavaComponent.get(PianoPreferences.class);
		this.reviewManager = KoinJavaComponent.get(ReviewManager.class);
	}

	public final void setSlot(Slot slot) {
		this.slot = slot;
	}

	@Override
	public final String getScreenName() {
		return "InstrumentSettings";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.instrument_settings_fragment, container, false);
		listView = rootView.findViewById(R.id.instrument_list);
		listView.setTag(slot);

		ViewGroup headerView =
				(ViewGroup)inflater.inflate(R.layout.instrument_settings_header, listView, false);

		titleView = headerView.findViewById(R.id.instrument_title);
		subtitleView = headerView.findViewById(R.id.instrument_subtitle);
		promptView = rootView.findViewById(R.id.feedback_prompt);

		if (slot == Slot.PRIMARY) {
			// A non-null saved state means the view is being recreated, so the prompt listener and
			// the prompt request happen only on first creation.
			if (savedInstanceState == null) {
				try {
					promptView.addPromptEventListener(new IEventListener() {

						@Override
						public final void notifyEventTriggered(IEvent event) {

							// Events not matched below leave both values null, and nothing is
							// tracked; for example, USER_GAVE_POSITIVE_FEEDBACK yields category
							// "FeedbackPrompt", action "intents_feedback", label "positive".
							String action = null, label = null;

							if (event == PromptViewEvent.PROMPT_SHOWN) {
								action = "prompt";
								label = "shown";
							} else if (event == PromptInteractionEvent.USER_INDICATED_CRITICAL_OPINION) {
								action = "choice";
								label = "critical";
							} else if (event == PromptInteractionEvent.USER_INDICATED_POSITIVE_OPINION) {
								action = "choice";
								label = "positive";
							} else if (event == PromptInteractionEvent.USER_DECLINED_CRITICAL_FEEDBACK) {
								action = "decline_feedback";
								label = "critical";
							} else if (event == PromptInteractionEvent.USER_DECLINED_POSITIVE_FEEDBACK) {
								action = "decline_feedback";
								label = "positive";
							} else if (event == PromptInteractionEvent.USER_GAVE_CRITICAL_FEEDBACK) {
								action = "intents_feedback";
								label = "critical";
							} else if (event == PromptInteractionEvent.USER_GAVE_POSITIVE_FEEDBACK) {
								action = "intents_feedback";
								label = "positive";
							}

							if (action != null && label != null) {
								KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackEvent("FeedbackPrompt", action, label);
								AnalyticsEvents.onFeedbackPromptEvent();
							}
						}
					});

					StoreRatingChecker ratingChecker = new StoreRatingChecker(getActivity());

					// Only asks Amplify to prompt; promptIfReady applies its own readiness rules
					// before showing anything.
					if (!ratingChecker.hasRated()) {
						Amplify.getSharedInstance().promptIfReady(promptView);
					}
				} catch (Exception e) {
					// Any failure while setting up the prompt is logged and reported, and the rest
					// of the screen is still built.
					e.printStackTrace();
					Reporter.logThrowable(e);
				}
			}
		} else {
			// Only the primary slot shows the feedback prompt
			promptView.setVisibility(View.GONE);
		}

		// The header is added before setAdapter; older Android versions reject header views added
		// after an adapter is set.
		listView.addHeaderView(headerView);

		// The adapter receives the slot's stored instrument id.
		adapter = new InstrumentListAdapter(getActivity(),
				(slot == Slot.PRIMARY) ? preferences.getPrimaryInstrument() : preferences.getSecondaryInstrument());
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				onChildSelected(groupPosition, childPosition);
				// Returning true marks the click as consumed.
				return true;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Get the unpacked position
				ExpandableListView listView = (ExpandableListView)parent;
				// The position given here is a flat list position that counts the header row, so
				// it must be converted before group and child can be read.
				long packedPosition = listView.getExpandableListPosition(position);

				int itemType = ExpandableListView.getPackedPositionType(packedPosition);

				// Only child items select an instrument
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

					int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
					int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
					onChildSelected(groupPosition, childPosition);

					// Because a long press saves and then finishes the hosting activity, it acts
					// as select-and-leave, unlike a tap.
					getActivity().finish();

					return true;

				} else {
					// Other itemType can be ignored
					return false;
				}
			}
		});

		headerView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Playback of the currently selected item is left to the adapter.
				adapter.playSelectedItem();
			}
		});

		// Select the group item that needs to be marked as ticked
		InstrumentItem item =
				adapter.findItemById((slot == Slot.PRIMARY) ? preferences.getPrimaryInstrument() : preferences.getSecondaryInstrument());

		// If the stored id matches no item, the header keeps its inflated text and no group is
		// expanded.
		if (item != null) {

			titleView.setText(item.name);
			subtitleView.setText(item.group);

			int groupIndex = adapter.getGroupIndex(item);
			// The group holding the current instrument is expanded and scrolled to, so the
			// selection is visible on open.
			listView.expandGroup(groupIndex);
			listView.setSelection(groupIndex);
		}

		return rootView;
	}

	private void onChildSelected(int groupPosition, int childPosition) {

		// Stop all player before change the instrument
		adapter.stopAllPlayers();

		// Set the selected group item to the preferences
		InstrumentItem item =
				(InstrumentItem)adapter.getChild(groupPosition, childPosition);

		// Only the numeric id is persisted, and adapter.findItemById later maps it back to an
		// item.
		int instrumentId = item.id;

		if (slot == Slot.PRIMARY) {
			preferences.setPrimaryInstrument(instrumentId);
		} else {
			preferences.setSecondaryInstrument(instrumentId);
		}

		adapter.setSelectedItem(item);
		// Redraws the visible rows so the selection marker moves to the new item.
		listView.invalidateViews();

		titleView.setText(item.name);
		subtitleView.setText(item.group);

		// The toast names the instrument read back from preferences, not the clicked item.
		UiHelper.showToast(
				requireContext(), UiHelper.getNoteName(requireContext(), (slot == Slot.PRIMARY) ? preferences.getPrimaryInstrument() : preferences.getSecondaryInstrument()));

		// The instrument-change event is recorded on both the tap and the long-press path.
		AnalyticsEvents.onInstrumentChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter exists only after onCreateView, so a pause before the view is built must
		// skip it.
		if (adapter != null) {
			adapter.stopAllPlayers();
		}
	}
}
