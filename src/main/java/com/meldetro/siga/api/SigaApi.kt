package com.meldetro.siga.api

import android.os.Handler
import android.os.Looper
import com.meldetro.siga.model.Page
import com.meldetro.siga.model.Rating
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SigaApi {
    @GET("/siga/api2/pint")
    fun getPage(
            @Query("sort") sort: String,
            @Query("catid") catid: Int?,
            @Query("page") page: Int?,
            @Query("usercode") usercode: String?): Call<Page>

    @FormUrlEncoded
    @POST("/siga/api2/rating")
    fun postRating(
            @Field("imgid") imgid: Long,
            @Field("my_vote") my_vote: Int,
            @Field("usercode") usercode: String
    ): Call<Rating>
    /**
     * Creates the Retrofit implementation of this interface.
     */
    companion object {
        // Each call builds a new Retrofit instance.
        fun createService(): SigaApi {
            // The system property siga.base_url points the API at another server (the tests use a local stub).
            val baseUrl = System.getProperty("siga.base_url", "http://dev.example")
            // The endpoint paths start with "/", so they resolve from the host root and ignore any
            // path in baseUrl.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit delivers them on Android (not so on the JVM).
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
            return retrofit.create(SigaApi::class.java)
        }
    }
}
