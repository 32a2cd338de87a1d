/*
 * Feeds an expandable list for choosing an instrument. The first group holds addon instruments
 * from AddonLoader; the other groups come from the instrument_groups array, each holding a run of
 * eight built-in programs from instrument_names. All data is built once in the constructor and
 * observers are never notified, so later changes show only when rows are rebound. Each child row
 * shows the name, a check mark when its id matches the selected item, and a preview button. A
 * preview writes a three-note MIDI file and plays it, and active players are tracked so that a new
 * preview or a call to stopAllPlayers stops the earlier ones.
 */
package obnotix.android.shared.minipiano.fragments.instruments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.koin.java.KoinJavaComponent;

import audio.sampler.engine.core.api.SamplerListener;
import app.addon.AddonLoader;
import app.addon.SampleAddon;
import audio.midi.engine.library.core.listeners.MidiPlayerListener;
import app.player.MidiPlayer;
import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.saf.PathFile;

public final class InstrumentListAdapter implements ExpandableListAdapter {
    private AddonLoader repository;
    private Activity activity;
    /**
     * Addon items, in the order AddonLoader returns them.
     */
    private ArrayList<InstrumentItem> instrumentItems;
    /**
     * Built-in programs, where the list position equals both the program number and the id.
     */
    private ArrayList<InstrumentItem> noteItems;
    private String[] groupTitles;
    /**
     * Built-in groups, keyed by their index in groupTitles.
     */
    private HashMap<Integer, ArrayList<InstrumentItem>> childrenByGroupId;
    /**
     * The addon label sits at position 0, followed by the group titles in order; the list's group
     * positions index into this.
     */
    private ArrayList<String> groupNames;
    private HashMap<String, ArrayList<InstrumentItem>> childrenByGroupName;
    /**
     * Every access is synchronized on this list, including the one in the playback-finished
     * callback.
     */
    private ArrayList<MidiPlayer> activePlayers;
    /**
     * Only its id is compared when rows are drawn.
     */
    private InstrumentItem selectedItem;

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        // The addon group is always present, so the list is never empty, even when there are no
        // addons.
        return false;
    }

    /**
     * Observers are not kept, since the group and child data are fixed after construction.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    /**
     * The item with selectedId shows as selected. Addons are loaded here, once per adapter.
     */
    public InstrumentListAdapter(FragmentActivity fragmentActivity, int selectedId) {
        this.repository = (AddonLoader) KoinJavaComponent.get(AddonLoader.class);
        this.activity = fragmentActivity;
        this.activePlayers = new ArrayList<>();
        ArrayList<InstrumentItem> addonItems = new ArrayList<>();
        // Addons are loaded before they are read, so the group reflects what AddonLoader finds
        // now.
        this.repository.loadAddons();
        Iterator<SampleAddon> it = this.repository.getAddons().iterator();
        while (it.hasNext()) {
            SampleAddon next = it.next();
            InstrumentItem instrumentItem = new InstrumentItem();
            // Addon ids share their number range with program numbers. Because findItemById checks
            // addons first, an addon whose index equals a program number is returned in place of
            // that program.
            instrumentItem.id = next.getAddonIndex();
            instrumentItem.name = next.getName();
            instrumentItem.group = this.activity.getString(R.string.addon_instruments);
            addonItems.add(instrumentItem);
        }
        this.instrumentItems = addonItems;
        this.groupTitles = this.activity.getResources().getStringArray(R.array.instrument_groups);
        String[] instrumentNames = this.activity.getResources().getStringArray(R.array.instrument_names);
        ArrayList<InstrumentItem> programItems = new ArrayList<>();
        for (int program = 0; program < instrumentNames.length; program++) {
            InstrumentItem item = new InstrumentItem();
            item.id = program;
            item.name = instrumentNames[program];
            programItems.add(item);
        }
        this.noteItems = programItems;
        HashMap<Integer, ArrayList<InstrumentItem>> groupMap = new HashMap<>();
        int groupIndex = 0;
        // This needs at most 16 group titles and at least eight instrument names per title, or the
        // array and list lookups below throw.
        for (int group = 0; group < this.groupTitles.length; group++) {
            Integer groupKey = Integer.valueOf(group);
            // Last program number of each group of eight instruments
            int[] groupEnds = {7, 15, 23, 31, 39, 47, 55, 63, 71, 79, 87, 95, 103, 111, 119, 127};
            // Group 0 starts at 0 and each later group starts one past the previous end, so group
            // 2 covers programs 16 to 23.
            int first = group > 0 ? groupEnds[group - 1] + 1 : 0;
            int last = groupEnds[group];
            ArrayList<InstrumentItem> groupItems = new ArrayList<>();
            for (int program = first; program <= last; program++) {
                InstrumentItem item = this.noteItems.get(program);
                // Stamps the group title on the item so that getGroupIndex can map the item back
                // to a list position.
                item.group = this.activity.getResources().getStringArray(R.array.instrument_groups)[group];
                groupItems.add(item);
            }
            groupMap.put(groupKey, groupItems);
        }
        this.childrenByGroupId = groupMap;
        String addonLabel = fragmentActivity.getString(R.string.addon_instruments);
        this.groupNames = new ArrayList<>();
        // The addon group comes first, so built-in group g sits at list position g + 1.
        this.groupNames.add(addonLabel);
        int titleIndex = 0;
        while (true) {
            String[] titles = this.groupTitles;
            if (titleIndex >= titles.length) {
                break;
            }
            this.groupNames.add(titles[titleIndex]);
            titleIndex++;
        }
        this.childrenByGroupName = new HashMap<>();
        // Children are later looked up by name. If a group title equals the addon label, the later
        // put replaces the addon list under that name.
        this.childrenByGroupName.put(addonLabel, this.instrumentItems);
        while (true) {
            String[] titles = this.groupTitles;
            if (groupIndex < titles.length) {
                this.childrenByGroupName.put(titles[groupIndex], this.childrenByGroupId.get(Integer.valueOf(groupIndex)));
                groupIndex++;
            } else {
                // A placeholder that carries only the id; its name and group stay null.
                this.selectedItem = new InstrumentItem();
                this.selectedItem.id = selectedId;
                return;
            }
        }
    }

    /**
     * Searches the addons and then the programs in order, returning the first id match or null.
     * For id 5 with no addon of index 5, it returns program 5.
     */
    public final InstrumentItem findItemById(int id) {
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.addAll(this.instrumentItems);
        arrayList.addAll(this.noteItems);
        for (Object candidate : arrayList) {
            InstrumentItem instrumentItem = (InstrumentItem) candidate;
            if (instrumentItem.id == id) {
                return instrumentItem;
            }
        }
        return null;
    }

    @Override
    public final void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
    }

    /**
     * Returns -1 when the group name is not in the list, as for the constructor's placeholder,
     * whose group is null.
     */
    public final int getGroupIndex(InstrumentItem item) {
        return this.groupNames.indexOf(item.group);
    }

    /**
     * Players are not removed here; they leave the list only through the playback-finished
     * callback.
     */
    public final void stopAllPlayers() {
        synchronized (this.activePlayers) {
            if (this.activePlayers.size() > 0) {
                // Iterating a copy means a removal that reaches the list during stop, on this
                // thread through the reentrant lock, cannot break the loop. A failing stop is
                // printed and the remaining players are still stopped.
                for (MidiPlayer next : new ArrayList<>(this.activePlayers)) {
                    try {
                        next.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void playSelectedItem() {
        // This works with the constructor's placeholder because playback uses only the item's id.
        playItem(this.selectedItem);
    }

    // Writes a short three-note phrase with the given instrument and plays it back.
    private void playItem(InstrumentItem instrumentItem) {
        // Stops earlier previews so they do not play over this one.
        stopAllPlayers();
        try {
            ExportTarget writer = new ExportTarget(this.activity, instrumentItem.id, instrumentItem.id);
            writer.begin();
            writer.initTrack();
            // The phrase is middle C, D and E on channel 0 at full velocity, each note held from
            // one time mark to the next: 0 to 500, 500 to 1000 and 1000 to 1500.
            writer.setTime(0L);
            writer.noteOn(0, 60, 1.0f, true);
            writer.setTime(500L);
            writer.noteOff(0, 60);
            writer.noteOn(0, 62, 1.0f, true);
            writer.setTime(1000L);
            writer.noteOff(0, 62);
            writer.noteOn(0, 64, 1.0f, true);
            writer.setTime(1500L);
            writer.noteOff(0, 64);
            writer.finish();
            // Every preview writes to the same file name, replacing the previous preview before
            // the new player is created.
            DocumentFile midiFile = new PathFile("instrument_test.mid");
            writer.writeTo(midiFile.openOutputStream());
            final MidiPlayer player = new MidiPlayer(this.activity, MidiPlayer.Backend.LibMidi, midiFile);
            player.setListener(new MidiPlayerListener() {
                @Override
                public final void onPlaybackFinished() {
                    synchronized (InstrumentListAdapter.this.activePlayers) {
                        try {
                            InstrumentListAdapter.this.activePlayers.remove(player);
                        } catch (Exception e) {
                            Reporter.logThrowable(e);
                        }
                    }
                }

                @Override
                public final void onNoteOff(int channel, int note) {
                }

                @Override
                public final void onNoteOn(int channel, int note, float velocity, boolean hold) {
                }

                @Override
                public final void onMessage(SamplerListener message) {
                }

                @Override
                public final void onPlayStateChanged(boolean playing) {
                }

                @Override
                public final void onReadyChanged(boolean ready) {
                }

                @Override
                public final void onStarted() {
                }

                @Override
                public final void onStopped() {
                }
            });
            // The player is added to the list only after it starts, under the same lock that
            // stopAllPlayers uses.
            player.start();
            synchronized (this.activePlayers) {
                this.activePlayers.add(player);
            }
        } catch (Exception e) {
            // Any failure while writing or starting is printed, and no player is added for it.
            e.printStackTrace();
        }
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        ViewGroup viewGroup;
        // A recycled row is rebound, so its text, tag, listener, check mark and colour are all set
        // again below.
        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            viewGroup = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.instrument_list_child, parent, false);
        }
        InstrumentItem instrumentItem = (InstrumentItem) getChild(groupPosition, childPosition);
        TextView textView = (TextView) viewGroup.findViewById(R.id.instrument_name);
        textView.setText(instrumentItem.name);
        View previewButton = viewGroup.findViewById(R.id.instrument_preview);
        // The click handler reads the item from the tag, so a recycled row plays the item it
        // currently shows.
        previewButton.setTag(instrumentItem);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstrumentListAdapter.this.playItem((InstrumentItem) view.getTag());
            }
        });
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) viewGroup.findViewById(R.id.instrument_selected);
        InstrumentItem selected = this.selectedItem;
        // Rows compare ids only, so any item that shares the selected id, such as an addon and a
        // program with the same number, shows as selected.
        if (selected == null || selected.id != instrumentItem.id) {
            appCompatCheckBox.setChecked(false);
            textView.setTextColor(Color.parseColor("#DEFFFFFF"));
        } else {
            appCompatCheckBox.setChecked(true);
            textView.setTextColor(this.activity.getResources().getColor(R.color.selected_instrument));
        }
        return viewGroup;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        String groupName = this.groupNames.get(groupPosition);
        // Position 0 gives the number of addons; other positions resolve through their group
        // title.
        return this.childrenByGroupName.get(groupName).size();
    }

    @Override
    public final long getCombinedChildId(long groupId, long childId) {
        // Unique only while groups hold fewer than 10000 children. For example, group 3, child 5
        // gives 30005 with the top bit set, as in BaseExpandableListAdapter, so no child id equals
        // a group id.
        return Long.MIN_VALUE | ((groupId * 10000) + childId);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Positions double as ids, and they stay stable because the groups never change after
        // construction.
        return (long) groupPosition;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroup viewGroup;
        if (convertView != null) {
            viewGroup = (ViewGroup) convertView;
        } else {
            viewGroup = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.instrument_list_group, parent, false);
        }
        TextView textView = (TextView) viewGroup.findViewById(R.id.group_title);
        // The row shows the group name, and its indicator is marked selected while the group is
        // collapsed.
        textView.setText(getGroup(groupPosition).toString());
        ((ImageView) viewGroup.findViewById(R.id.group_indicator)).setSelected(!isExpanded);
        return viewGroup;
    }

    /**
     * Rows already on screen keep their old check marks until they are rebound, since no observer
     * is notified. A null item leaves every row unchecked.
     */
    public final void setSelectedItem(InstrumentItem instrumentItem) {
        this.selectedItem = instrumentItem;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        String groupName = this.groupNames.get(groupPosition);
        // A position outside the group throws from the list lookup.
        return (InstrumentItem) this.childrenByGroupName.get(groupName).get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }
}
