/*
 * Koin wiring. Each single is built on first request and then shared, so the api.url property must
 * be set before anything first asks for Api; viewModel gives each owner its own AppViewModel.
 */
package dev.leo.loshipeo.di

import androidx.room.Room
import coil.ImageLoader
import com.valvotra.client.api.Api
import dev.leo.loshipeo.repository.AppRepository
import dev.leo.loshipeo.viewmodel.AppViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend address is the "api.url" system property, the production address when it is unset.
 */
val appModule = module {
    single<Api> {
        // Retrofit requires the base URL to end in a slash, and startBackend's url does.
        Retrofit.Builder()
            .baseUrl(System.getProperty("api.url") ?: "https://files.example/internetgratis/public/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }
    single { Room.databaseBuilder(androidContext(), HeroTravDB::class.java, "herotrav.db").build() }
    single { AppRepository(get(), get()) }
    viewModel { AppViewModel(get()) }
    single { ImageLoader(androidContext()) }
}
