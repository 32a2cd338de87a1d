/*
 * Koin module for the pro edition, exposed through a JVM static getter so Java can call
 * ProKoinModules.getModules().
 */
package obnotix.android.minipiano_pro

import org.koin.core.module.Module
import org.koin.dsl.module
import obnotix.android.minipiano_pro.pro.ProPreferences
import obnotix.android.shared.minipiano.di.MainActivitySetting
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.navigation.PianoNavigator

/**
 * Definitions of the pro edition.
 */
object ProKoinModules {

    private val module = module {
        // One ProPreferences serves every PianoNavigator request in the Koin container.
        single<PianoNavigator> { ProPreferences() }
        single { MainActivitySetting(PianoFragmentActivity::class.java) }
    }

    @JvmStatic
    fun getModules(): List<Module> = listOf(module)
}
