/*
 * Base for song list adapters. It holds the rows in catalog order and publishes a sorted list that
 * onBindViewHolder reads. It also fills a shared scan map for the holders. Three coroutines in the
 * owner's lifecycleScope drive it: one per flow resorts on each new order or direction, and one
 * scans every item's MIDI file on Dispatchers.Default and then refreshes all rows on the main
 * thread. Subclasses only create holders, and these must be SongItemViewHolder.
 */
package obnotix.android.shared.minipiano.songs.dialog

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.midi.InstrumentScanner
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obnotix.android.shared.minipiano.songs.SongSortOrder

/**
 * Song list adapter base: keeps the rows sorted by the given sort order and direction (true is
 * ascending) while the owner's lifecycle lasts, and scans each song's MIDI file once, off the main
 * thread, for the rows' duration and instruments.
 */
abstract class SongAdapterBase(
    val context: Context,
    lifecycleOwner: LifecycleOwner,
    private val items: List<@JvmWildcard SongListingItem>,
    sortOrder: StateFlow<@JvmWildcard SongSortOrder>,
    ascending: StateFlow<Boolean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Scans by song key; rows not scanned yet scan on their own. */
    val songDetails: MutableMap<String, InstrumentScanner> = ConcurrentHashMap()

    private var selectionListener: SongSelectionListener? = null
    /**
     * Rows stay in catalog order until a flow delivers. A StateFlow hands over its current value
     * at once, so both collectors resort right after start.
     */
    private var sorted: List<SongListingItem> = items

    init {
        lifecycleOwner.lifecycleScope.launch {
            // Each collector reads the other flow's current value, so a change to either one
            // resorts with both settings.
            sortOrder.collectLatest { order -> resort(order, ascending.value) }
        }
        lifecycleOwner.lifecycleScope.launch {
            ascending.collectLatest { up -> resort(sortOrder.value, up) }
        }
        lifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Default) {
                for (item in items) {
                    try {
                        // A song whose scan throws gets no entry in the map, and the remaining
                        // songs are still scanned.
                        songDetails[item.key] = InstrumentScanner(item.song.midiFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Runs after withContext returns, back on lifecycleScope's main dispatcher, once after
            // all songs are scanned.
            notifyDataSetChanged()
        }
    }

    /** The same map as [songDetails]. */
    fun getInstruments(): Map<String, InstrumentScanner> = songDetails

    fun setSelectionListener(listener: SongSelectionListener?) {
        selectionListener = listener
    }

    /**
     * Sorts a new list from items each time, leaving items in catalog order.
     */
    private fun resort(order: SongSortOrder, up: Boolean) {
        val comparator: Comparator<SongListingItem>? = when (order) {
            SongSortOrder.Title -> compareBy { it.label }
            // Ties on composer or on difficulty fall back to the label.
            SongSortOrder.Composer -> compareBy<SongListingItem> { it.song.composer }.thenBy { it.label }
            SongSortOrder.Difficulty -> compareBy<SongListingItem> { it.song.difficulty }.thenBy { it.label }
            // no popularity or age is known: the catalog order stands
            SongSortOrder.Popularity, SongSortOrder.Newest -> null
        }
        val inOrder = if (comparator == null) items else items.sortedWith(comparator)
        // Descending reverses the whole list, catalog order included: for Title, [A, B, C] becomes
        // [C, B, A].
        sorted = if (up) inOrder else inOrder.reversed()
        notifyDataSetChanged()
    }

    /**
     * Throws ClassCastException unless the subclass creates SongItemViewHolder holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SongItemViewHolder).bind(sorted[position], selectionListener)
    }

    override fun getItemCount(): Int = sorted.size
}
