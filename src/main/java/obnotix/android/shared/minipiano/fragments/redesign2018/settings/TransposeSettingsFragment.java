/*
 * Keeps a transpose picker, an enable switch and a summary line in step with the transpose value
 * in PianoPreferences. Data moves in two directions. A tap or fling moves the RecyclerView, the
 * PickerLayoutManager reports the row it settles on, and its listener writes that row's semitones.
 * A stored value, read on resume or when the switch changes, is pushed back onto the picker
 * through scrollToValue. Both directions end in updateSummary, which reads the stored value again.
 * The view fields are assigned in onCreateView and used by every later call.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.AutoPaddingSwitchBinding;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.AutoPaddingRecyclerView;
import obnotix.android.shared.minipiano.visualisation.PickerLayoutManager;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;
import obnotix.android.shared.notation.NotationText;

/**
 * Transpose setting screen. A switch turns transposing on, and a snapping picker chooses the
 * semitone offset stored in PianoPreferences.
 */
public final class TransposeSettingsFragment extends Fragment {
    /**
     * Preferences are resolved from the Koin scope on first use, not at construction.
     */
    private final Lazy<PianoPreferences> preferencesLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            () -> AndroidKoinScopeExtKt.getKoinScope(this)
                    .get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), null, null));
    /**
     * Public and assigned only in onCreateView, so each field is null until the first view is
     * created.
     */
    public AutoPaddingRecyclerView recyclerView;
    public TextView summaryView;
    public ViewGroup switchRow;
    public ViewGroup detailsContainer;
    public SwitchCompat enableSwitch;
    public SwitchableSettingView dependentSwitch;
    public NoteAdapter adapter;
    public PickerLayoutManager layoutManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The shared auto-padding switch page is inflated, and its generic views take transpose
        // roles below: the title text becomes the summary and the footer holds the picker.
        final AutoPaddingSwitchBinding binding = AutoPaddingSwitchBinding.inflate(inflater, container);

        this.recyclerView = binding.recyclerView;
        this.summaryView = binding.titleText;
        this.switchRow = binding.headerLayout;
        this.detailsContainer = binding.footerLayout;
        this.enableSwitch = binding.switchCompat;
        this.dependentSwitch = binding.switchableSetting;

        // Switching off stores a transpose of 0, so a hidden picker never leaves an offset
        // active.
        this.enableSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            this.detailsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Switching on writes nothing; the picker then scrolls to the stored value, which is 0
            // right after a switch-off.
            if (!isChecked) {
                this.preferencesLazy.getValue().setTranspose(0);
            }
            // The dependent option can be changed only while transposing is on, and its stored
            // value is left as it is while disabled.
            this.dependentSwitch.setEnabled(isChecked);
            // Posted so the scroll runs after the visibility change has been laid out.
            this.recyclerView.post(() -> this.scrollToValue(this.preferencesLazy.getValue().getTranspose(), false));
        });
        final Context context = this.requireContext();
        // A tap only animates the picker to that row. The stored value changes when the layout
        // manager reports the new selection.
        this.adapter = new NoteAdapter(context, (item) -> this.scrollToValue(item.getValue(), true));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setClipToPadding(false);
        final PickerLayoutManager pickerLayoutManager = new PickerLayoutManager();
        this.layoutManager = pickerLayoutManager;
        pickerLayoutManager.enableFade();
        this.layoutManager.useCompactScale();
        this.layoutManager.useWideScale();
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Every selection the layout manager reports is saved at once and the summary refreshed.
        this.layoutManager.setSelectionListener((position) -> {
            // The stored value is the row's semitones, while scrollToValue and updateSummary look
            // rows up by getValue, so both must give the same number for a saved offset to find
            // its row again.
            TransposeLabel note = this.adapter.getNote(position);
            this.preferencesLazy.getValue().setTranspose(note.getSemitones());
            this.updateSummary();
        });
        // LinearSnapHelper settles flings and drags on the row nearest the list's centre, the same
        // spot CenteringSmoothScroller aims at for taps.
        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this.recyclerView);
        // The whole header row toggles the switch, and toggle runs the same change listener as a
        // direct tap.
        this.switchRow.setOnClickListener((view) -> this.enableSwitch.toggle());
        // The listeners are attached before the initial states are set. SwitchCompat calls its
        // listener only when the state changes, so restoring a non-zero transpose shows the
        // details and scrolls to it.
        this.enableSwitch.setChecked(this.preferencesLazy.getValue().getTranspose() != 0);
        // The dependent switch gets its state before its listener is attached, so restoring it
        // writes nothing back, unlike the enable switch above, whose listener has to see the
        // restore.
        this.dependentSwitch.setChecked(this.preferencesLazy.getValue().isTransposeOptionEnabled());
        this.dependentSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> this.preferencesLazy.getValue().setTransposeOptionEnabled(isChecked));
        return binding.getRoot();
    }

    /**
     * Values missing from the adapter fall back to the offset-0 entry.
     */
    private final void scrollToValue(int value, boolean needAnimation)
    {
        int index = this.adapter.indexOfValue(value);
        if (index == -1) {
            index = this.adapter.indexOfValue(0);
        }
        final Context context = this.getContext();
        // This can run from a posted runnable after the fragment has detached; getContext is then
        // null and nothing happens.
        if (context != null) {
            if (needAnimation) {
                // requireContext succeeds here because the null case was just excluded.
                RecyclerView.SmoothScroller scroller = new CenteringSmoothScroller(this.requireContext());
                scroller.setTargetPosition(index);
                this.layoutManager.startSmoothScroll(scroller);
            }
            else {
                // Shifts the target row back by half a slot, item size plus margin, in pixels and
                // truncated. For example, 48 px and 8 px give -28.
                final int offset = -(int) ((context.getResources().getDimension(AppResources.Dimen.picker_item_size)
                        + context.getResources().getDimension(AppResources.Dimen.picker_item_margin)) / 2.0f);
                // Used for restores and switch changes, where the picker should jump straight to
                // the stored row.
                this.layoutManager.scrollToPositionWithOffset(index, offset);
            }
            // The summary reads the stored value rather than the target, so after an animated tap
            // it still shows the old offset until the selection listener saves the new one and
            // refreshes it.
            this.updateSummary();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resyncs the picker with the stored value each time the screen returns, posted until
        // after layout.
        this.recyclerView.post(() -> this.scrollToValue(this.preferencesLazy.getValue().getTranspose(), false));
    }

    private final void updateSummary() {
        // Reads the saved value rather than the picker's position, so the summary reflects only
        // what is stored.
        final int transpose = this.preferencesLazy.getValue().getTranspose();
        // No summary is shown when nothing is transposed.
        if (transpose == 0) {
            this.summaryView.setVisibility(View.GONE);
            return;
        }
        this.summaryView.setVisibility(View.VISIBLE);
        // A stored offset with no row of its own is summarised with the label of the 0 entry.
        int index = this.adapter.indexOfValue(transpose);
        if (index == -1) {
            index = this.adapter.indexOfValue(0);
        }
        final TransposeLabel note = this.adapter.getNote(index);
        final String string = this.getString(AppResources.StringResources.transpose_summary);
        // The format arguments are the offset first, then the note label.
        String s = String.format(string, note.getValue(), note.getLabel());
        // Spans are applied after formatting because String.format yields plain text.
        final SpannableString withAccidentalSpans = NotationText.withAccidentalSpans(this.getContext(), s);
        // Setting the SpannableString itself keeps the accidental spans in the shown text.
        this.summaryView.setText(withAccidentalSpans);
    }
}
