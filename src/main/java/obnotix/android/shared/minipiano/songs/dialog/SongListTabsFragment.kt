package obnotix.android.shared.minipiano.songs.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.customization.Customization
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.GeneralSettingsFragment
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabItem
import obnotix.android.shared.minipiano.helper.PianoSetupHelper
import obnotix.android.shared.minipiano.songs.SongSortOrder
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName
import obnotix.android.shared.minipiano.visualisation.ReselectableSpinner

/**
 * Tabbed song list: one [SongListFragment] tab per song category plus one
 * extra tab. A sort order spinner and a button that toggles the shared sort
 * direction are inflated next to the tabs.
 */
class SongListTabsFragment : TabFragment(), KoinComponent {
    companion object {
        private const val OTHER_TAB_ID = 99
    }

    private val customization by inject<Customization>()
    private val featureFlags by inject<PianoSetupHelper>()

    /** Sort order spinner inflated in [setupContent]. */
    lateinit var spinner: ReselectableSpinner

    override fun getPreferenceKey() = "tabbed_song_list_last_used"

    /**
     * Builds one tab per category plus the extra tab.
     */
    override fun createTabs(context: Context): List<TabItem<Fragment>> {
        val tabs = mutableListOf<TabItem<Fragment>>()

        buildCategories().forEach { categoryName ->
            val f = SongListFragment().apply {
                arguments = Bundle().apply {
                    // SongListFragment gets the category as its enum name under this key.
                    putString("key_songs_category", categoryName.name)
                }
            }
            tabs += TabItem(
                id = categoryName.ordinal,
                icon = categoryName.icon(),
                title = categoryName.displayName(context),
                fragment = f,
                false
            )
        }

        // The extra tab sits after the category tabs; its id stays clear of every category ordinal.
        tabs += TabItem(id = OTHER_TAB_ID,
            icon = R.drawable.ic_other_songs,
            title = context.getString(R.string.other_songs),
            fragment = OtherSongsFragment(),
            false)

        return tabs
    }

    private fun buildCategories(): List<SongCategoryName> {
        val categories = mutableListOf<SongCategoryName>()
        // If the three-letter language lookup throws, the empty string fails the "jpn" check and
        // the default order is used.
        val locale = try { resources.configuration.locale.isO3Language } catch (e: Exception) { "" }

        if (locale == "jpn") {
            categories.add(SongCategoryName.Japanese)
            categories.add(SongCategoryName.Classical)
            categories.add(SongCategoryName.Various)
        } else {
            categories.add(SongCategoryName.Classical)
            categories.add(SongCategoryName.Various)
            categories.add(SongCategoryName.Japanese)
        }

        if (PianoSetupHelper.isIndonesianLocale()) {
            // Basuri is inserted before the Christmas step, so in the English holiday window
            // Christmas ends up ahead of it.
            categories.add(0, SongCategoryName.Basuri)
        }

        // This runs after the ordering, so it drops Japanese from either order. Removing an absent
        // entry does nothing.
        if (customization.isChina) categories.remove(SongCategoryName.Japanese)

        // No Christmas tab for Arabic. Up to December 26 it is first for English
        // and last otherwise; for the rest of the year it is appended unless the
        // setting says otherwise.
        val language = resources.configuration.locale.language
        if (language == "ar") {
            // Christmas tab intentionally skipped for Arabic locales.
        } else {
            val today = GregorianCalendar()
            // MONTH is zero-based, so it is compared with the DECEMBER constant rather than 12.
            // The window is December 1 to 26 inclusive in the device's default time zone, so
            // December 26 counts and December 27 does not.
            val isHolidayWindow =
                today.get(Calendar.MONTH) == Calendar.DECEMBER &&
                        today.get(Calendar.DAY_OF_MONTH) <= 26
            if (isHolidayWindow) {
                if (language.equals("en", ignoreCase = true)) {
                    categories.add(0, SongCategoryName.Christmas)
                } else {
                    categories.add(SongCategoryName.Christmas)
                }
            } else if (!GeneralSettingsFragment.isInstrumentIntroEnabled(context)) {
                categories.add(SongCategoryName.Christmas)
            }
        }

        return categories
    }

    /**
     * Hides the sort spinner on the extra tab.
     */
    override fun onTabSelected(tab: TabItem<*>) {
        super.onTabSelected(tab)
        // This relies on setupContent having set the lateinit spinner before any tab is selected.
        // Otherwise the access throws.
        val showFilter = tab.id != OTHER_TAB_ID
        spinner.visibility = if (showFilter) View.VISIBLE else View.GONE
    }

    override fun setupContent(view: View) {
        val overlay = LayoutInflater.from(context)
            .inflate(R.layout.item_song_spinner_overlay, view.findViewById<ViewGroup>(R.id.spinner_container), true)
        spinner = overlay.findViewById(R.id.sort_spinner)

        // Sort order and direction live on the activity-scoped view model.
        val vm = ViewModelProvider(requireActivity()).get(SongListViewModel::class.java)

        val options = listOf(
            SongSortOrder.Title, SongSortOrder.Composer, SongSortOrder.Difficulty
        )
        // Both view model values must be non-null here, or the !! throws.
        val adapter = SongSpinnerAdapter(
            requireContext(),
            options,
            vm.sortOrder.value!!,
            vm.ascending.value!!
        )
        spinner.adapter = adapter
        spinner.setSelection(options.indexOf(vm.sortOrder.value!!))

        // Keep the spinner in step with the view model's sort order.
        lifecycleScope.launch {
            vm.sortOrder.collectLatest { selection ->
                val pos = adapter.getItems().indexOf(selection)
                // The spinner moves only when the position differs, so a choice the user already
                // made and that comes back through the view model is not applied again.
                if (spinner.selectedItemPosition != pos) {
                    spinner.setSelection(pos)
                }
            }
        }

        val filterButton = overlay.findViewById<View>(R.id.sort_direction_button)
        filterButton.setOnClickListener { onFilterClick(vm, it) }

        // Reflect the sort direction in the adapter and in the button's rotation.
        lifecycleScope.launch {
            vm.ascending.collectLatest { ascending ->
                adapter.setHighlighted(ascending)
                // Changing the highlight flag alone does not redraw rows. The notify call makes
                // the shown rows pick it up.
                adapter.notifyDataSetChanged()
                // Ascending, the button sits at 0 degrees; descending, it is turned upside
                // down at 180.
                filterButton.rotation = if (ascending) 0f else 180f
            }
        }

        spinner.setOnOpenListener { enableOpenButton(it) }

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(view: AdapterView<*>?) {
                disableOpenButton()
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A selection closes the popup, so the dismiss area no longer needs to catch taps.
                disableOpenButton()

                // The position indexes the adapter's own list, which was built from options in the
                // same order.
                val selectedSortOrder = adapter.getItems()[position]
                adapter.setSelectedItem(selectedSortOrder)
                vm.selectSortOrder(selectedSortOrder)
            }
        })
    }

    /** Toggles the shared sort direction; the button rotation follows via the collector in [setupContent]. */
    private fun onFilterClick(vm: SongListViewModel, view: View) {
        vm.toggleSortDirection()
    }

    /** Closes the hosting activity. */
    override fun onCloseClicked() {
        activity?.finish()
    }

    /**
     * While the spinner is open, makes the dismiss area clickable so a tap on it
     * closes the spinner.
     */
    private fun enableOpenButton(view: View) {
        val button = requireView().findViewById<View>(R.id.spinner_dismiss_area)
        button.setOnClickListener { onClearClick() }
        button.isClickable = true
        button.isFocusable = true
    }

    /** Makes the dismiss area inert again. */
    private fun disableOpenButton() {
        val button = requireView().findViewById<View>(R.id.spinner_dismiss_area)
        button.setOnClickListener(null)
        button.isClickable = false
        button.isFocusable = false
    }

    /**
     * Closes the open spinner and makes the dismiss area inert again.
     */
    private fun onClearClick() {
        spinner.detachFromWindowReflectively()
        val button = requireView().findViewById<View>(R.id.spinner_dismiss_area)
        button.setOnClickListener(null)
        button.isClickable = false
        button.isFocusable = false
    }
}
