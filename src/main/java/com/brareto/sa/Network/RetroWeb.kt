/*
 * Builds Retrofit implementations of Services for two hosts: getClientMap targets Urls.MAPURL and
 * getClient targets Urls.BASE_URL. Each read of either property builds a new OkHttp client and
 * Retrofit instance, with Gson for JSON bodies and the RxJava2 adapter so Services methods may
 * return Call, Observable or Flowable. The client Retrofit ends up using comes from
 * provideOkHttpClient, which applies 60-second timeouts. The object keeps no state, so callers can
 * cache the returned Services themselves.
 */
package com.brareto.sa.Network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetroWeb {



    /**
     * Use this instance for getRouts, since its paths resolve against the maps host rather than
     * BASE_URL.
     */
    val getClientMap: Services get() {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        val client: OkHttpClient.Builder = OkHttpClient.Builder()
            .addInterceptor(interceptor)
        client
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(Urls.MAPURL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(provideOkHttpClient(provideLoggingInterceptor()))
            .build().create(Services::class.java)
    }

    /**
     * BODY level logs request and response lines, headers and bodies.
     */
    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        return logging
    }

    /**
     * callTimeout bounds the whole call from start to finish, while the other three bound single
     * connect, read and write phases; all four are 60 seconds.
     */
    private fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        val client: OkHttpClient.Builder = OkHttpClient.Builder()
        client.callTimeout(60, TimeUnit.SECONDS)
        client.readTimeout(60, TimeUnit.SECONDS)
        client.writeTimeout(60, TimeUnit.SECONDS)
        client.connectTimeout(60, TimeUnit.SECONDS)
        return client.build()
    }

    //Get Data Retrofit
    val getClient: Services get() {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build()
        return Retrofit.Builder()
            .baseUrl(Urls.BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(provideOkHttpClient(provideLoggingInterceptor()))
            .build().create(Services::class.java)
    }
}
