package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.AutoPaddingListBinding;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.AutoPaddingRecyclerView;
import obnotix.android.shared.minipiano.visualisation.PickerLayoutManager;
import obnotix.android.shared.notation.NotationText;
import obnotix.music.theory.NoteName;

/**
 * A Fragment for the concert pitch selection.
 * This fragment presents a toggle and a picker list of pitch values.
 */
public final class TuningFragment extends Fragment {

    /**
     * Resolved through Koin on first getValue() rather than when the fragment is constructed.
     */
    private final Lazy<PianoPreferences> preferences;

    public TuningAdapter adapter;
    public AutoPaddingRecyclerView recyclerView;
    public PickerLayoutManager layoutManager;

    public TextView summaryView;

    public ViewGroup toggleRow;
    public SwitchCompat switchView;

    public ViewGroup optionsContainer;

    public TuningFragment() {
        super();
        // SYNCHRONIZED means the lookup runs at most once, even if two threads read the value for
        // the first time together. No qualifier and no parameters are passed.
        preferences = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new PreferencesProvider(this, null, null));
    }

    /**
     * View initialization.
     */
    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {

        // Inflate view
        AutoPaddingListBinding binding = AutoPaddingListBinding.inflate(inflater, container);
        // All views are bound before any listener is set, because setChecked at the end of this
        // method can fire the switch listener straight away.
        recyclerView = binding.recyclerView;
        summaryView = binding.titleText;
        toggleRow = binding.headerLayout;
        optionsContainer = binding.footerLayout;
        switchView = binding.switchCompat;

        // Set switch state listener
        switchView.setOnCheckedChangeListener(
                (button, isChecked) -> {

                    // Toggle visibility of the picker layout
                    optionsContainer.setVisibility(isChecked
                            ? View.VISIBLE : View.GONE);

                    // If turned off, reset to default pitch
                    if (!isChecked) {
                        // 440 marks "no custom pitch". Turning the switch off stores it, and the
                        // switch starts checked only when the stored value differs from 440. The
                        // scroll that follows is posted so it runs after the list has laid out.
                        preferences.getValue()
                                .setConcertPitch(440);
                    }

                    // Scroll to correct position
                    recyclerView.post(
                            () -> scrollToCurrentPitch(this)
                    );
                });

        // Create the adapter
        Context context = requireContext();
        // Tapping an item only scrolls smoothly to it. The stored pitch changes when the picker
        // reports a selection.
        PitchSelectionListener pitchSelectionListener = new PitchListener(this);
        adapter = new TuningAdapter(context, pitchSelectionListener);

        // Set recycler view content
        recyclerView.setAdapter(adapter);
        // Items may draw into the padding instead of being cut off at its edge.
        recyclerView.setClipToPadding(false);

        // Set picker layout manager
        layoutManager = new PickerLayoutManager();
        layoutManager.enableFade();
        layoutManager.useCompactScale();
        layoutManager.useWideScale();
        recyclerView.setLayoutManager(layoutManager);

        // Set selection listener
        layoutManager.setSelectionListener(
                pos -> {

                    // Reference the item
                    TuningLabel pitch = adapter.getItem(pos);
                    // Every selection the picker reports is written to preferences at once, with
                    // no confirm step.
                    int value = pitch.getIndex();

                    // Store the index
                    preferences.getValue()
                            .setConcertPitch(value);

                    // Update the summary text
                    updateSummary();
                });

        // Set snap features
        SnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        // Makes scrolling come to rest on a single item.
        snapHelper.attachToRecyclerView(recyclerView);

        // Set click listener to toggle
        toggleRow.setOnClickListener(
                v -> switchView.toggle()
        );

        // Set default check state
        switchView.setChecked(preferences.getValue()
                .getConcertPitch() != 440);

        return binding.getRoot();
    }

    /**
     * Refresh the content of the list.
     * This can be used to force a display update.
     */
    public final void refresh() {

        // Refresh if adapter was set
        if (adapter != null) {
            // adapter is null until onCreateView has run, so earlier calls do nothing. The scroll
            // is posted so it uses the reloaded items after layout.
            adapter.reload();
            recyclerView.post(
                    () -> scrollToCurrentPitch(this)
            );
        }
    }

    /**
     * Scrolls to the position of a certain pitch.
     *
     * @param value The target pitch value.
     * @param smooth True if scrolling should be smooth, otherwise immediate.
     */
    private void scrollToPitch(int value, boolean smooth) {

        // Find index of the current pitch
        int targetIndex = adapter.indexOfValue(value);
        // A pitch missing from the list falls back to the standard pitch, 440.
        if (targetIndex == -1) {
            targetIndex = adapter.indexOfValue(440);
        }

        // Scroll to position
        Context context = getContext();
        // A posted call can run after the fragment is detached, when getContext() is null. Then
        // neither the scroll nor the summary update happens.
        if (context != null) {
            if (smooth) {
                RecyclerView.SmoothScroller scroller = new CenteringSmoothScroller(requireContext());
                scroller.setTargetPosition(targetIndex);
                layoutManager.startSmoothScroll(scroller);
            }
            else {
                float itemHeight = context.getResources().getDimension(AppResources.Dimen.ITEM_HEIGHT);
                float listPadding = context.getResources().getDimension(AppResources.Dimen.PICKER_PADDING);
                // This is the negative of half of item height plus padding. For example, 48 + 16
                // gives -32. The int cast truncates, so 49 + 16 also gives -32.
                int offset = -(int) ((itemHeight + listPadding) / 2.0F);
                layoutManager.scrollToPositionWithOffset(targetIndex, offset);
            }

            // Update summary display
            updateSummary();
        }
    }

    // -- Events

    /**
     * Scroll to the selected pitch when fragment is resumed.
     */
    @Override
    public final void onResume() {
        // Posted so the jump to the stored pitch happens after layout, each time the fragment
        // resumes.
        super.onResume();
        recyclerView.post(
                () -> scrollToCurrentPitch(this));
    }

    /**
     * Scroll to current selected pitch.
     * @param fragment Fragment instance.
     */
    private static void scrollToCurrentPitch(@NonNull TuningFragment fragment) {
        // Always an immediate jump; only a tap on an item scrolls smoothly.
        fragment.scrollToPitch(
                fragment.preferences.getValue()
                        .getConcertPitch(), false);
    }

    // -- Events

    /**
     * A pitch selection listener.
     */
    public static final class PitchListener implements PitchSelectionListener {

        private final @NonNull TuningFragment fragment;

        PitchListener(@NonNull TuningFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void onPitchSelected(@NonNull TuningLabel item) {
            // Scrolls only; this call never writes the preference.
            fragment.scrollToPitch(item.getValue(), true);
        }
    }

    // -- Value

    /**
     * Update the summary value of the tuning picker.
     */
    private void updateSummary() {

        // Get concert pitch
        int concertPitch = preferences.getValue()
                .getConcertPitch();

        // Set visible
        summaryView.setVisibility(View.VISIBLE);

        // Set current concert pitch display
        int index = adapter.indexOfValue(concertPitch);
        // Uses the same fallback as scrollToPitch, so the summary names the item the list lands
        // on. The text reads the note name, then " = ", then the item's label.
        if (index == -1) {
            index = adapter.indexOfValue(440);
        }

        // Find the item
        TuningLabel pitchLabel = adapter.getItem(index);

        // Set the note name.
        String noteName = NoteName.of("A").format(
                preferences.getValue().getNoteStyle()
        );

        // Find label value
        String value = String.format("%s = %s", noteName, pitchLabel.getLabel());

        // Store inner text
        CharSequence text = NotationText.withAccidentalSpans(
                getContext(),
                value);

        // Apply and show text
        summaryView.setText(text);
    }
}
