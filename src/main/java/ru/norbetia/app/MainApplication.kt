package ru.norbetia.app

import android.app.Application
import androidx.work.Configuration
import com.russhwolf.settings.SharedPreferencesSettings
import ru.norbetia.shared.Prefs

/** Prefs are ready before any activity, service or worker runs; WorkManager starts on demand. */
class MainApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity, service or worker in the process, so
        // Prefs is set for all of them.
        Prefs.init(SharedPreferencesSettings(getSharedPreferences("norbetia", MODE_PRIVATE)))
    }

    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
}
