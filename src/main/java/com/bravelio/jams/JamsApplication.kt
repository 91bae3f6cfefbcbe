/*
 * Sets up app-wide services once when the process starts: Firebase with offline disk persistence,
 * a default font for inflated views, the audio converter, and the Room database with its version 1
 * to 2 migration. The app instance and the system language are published through companion fields
 * for static access. Those lateinit fields are assigned only in onCreate, so reading them earlier
 * throws. onConfigurationChanged refreshes the language so it follows device setting changes.
 */
package com.bravelio.jams

import android.app.Application
import android.arch.persistence.room.Room
import android.content.res.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.bravelio.jams.core.ILoadCallback
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.persistence.AppDatabase
import com.bravelio.jams.utils.Constants
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.util.Locale
import unnamed.AudioConverter

class JamsApplication : Application() {
    companion object {
        lateinit var systemLocale: String
        lateinit var context: JamsApplication
        var currentSoundPackSessionStartTime: Long = 0
    }

    lateinit var database: AppDatabase

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setCurrentLocale()
    }

    private fun setCurrentLocale() {
        // Only the language code is kept, so an en_US default locale stores "en".
        systemLocale = Locale.getDefault().language
    }

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // Firebase requires persistence to be enabled before any other use of this database
        // instance, so this call must stay right after getInstance.
        firebaseDatabase.setPersistenceEnabled(true)

        setCurrentLocale()
        context = this

        /* Audio starts unmuted on every launch */
        SessionManager(context).setMuteAudio(false)

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(getString(R.string.font_medium))
                            .build()
                    )
                )
                .build()
        )

        AudioConverter.load(context, object : ILoadCallback {
            override fun onSuccess() {

            }

            // A load failure is only printed, and startup continues without it.
            override fun onFailure(error: Exception) {
                println(error.localizedMessage)
            }
        })

        // Room opens the database lazily, on first access, rather than here.
        database = Room.databaseBuilder(this, AppDatabase::class.java, Constants.DB_NAME)
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    }

}
