/*
 * Declares the server's HTTP endpoints as a Retrofit interface and builds the client that serves
 * them. Callers get a Call from each method and enqueue it; the JSON answer is decoded by Moshi
 * into the model class named in the return type. createService puts a Moshi instance, extended by
 * the ArrayList adapter factory, together with a base URL, so every Call it yields can decode
 * PintPage.pints.
 */
package com.meldetro.libconn.http

import com.meldetro.libconn.model.CatConfig
import com.meldetro.libconn.model.CatPage
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Rating
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SigaApi {
    /**
     * The path starts with a slash, so Retrofit resolves it against the host root and any path in
     * the base URL is dropped. A null usercode leaves its query parameter out.
     */
    @GET("/siga/api2/pint")
    fun getPintPage(
            @Query("sort") sort: String,
            @Query("catid") catid: Int,
            @Query("page") page: Int,
            @Query("usercode") usercode: String?,
            @Query("per_page") per_page: Int,
            @Query("appid") appid: Int): Call<PintPage>

    /**
     * The parameters are sent as a form-encoded body, and Retrofit needs FormUrlEncoded for that;
     * a null usercode field is left out.
     */
    @FormUrlEncoded
    @POST("/siga/api2/rating")
    fun postRating(
            @Field("imgid") imgid: Long,
            @Field("my_vote") my_vote: Int,
            @Field("usercode") usercode: String?): Call<Rating>

    @GET("/siga/api2/cat")
    fun getAppCat(@Query("appid") appid: Int): Call<CatPage>

    @GET("/siga/api2/config")
    fun getCatConfig(@Query("catid") catid: Int): Call<CatConfig>

    companion object {
        /**
         * Moshi 1.8 reads only List/Collection/Set, not ArrayList fields (PintPage.pints): such a
         * field is read through the List adapter, which builds an ArrayList.
         */
        private val arrayListFactory = JsonAdapter.Factory { type, _, moshi ->
            if (type is ParameterizedType && type.rawType == ArrayList::class.java)
                // The type arguments are spread into the new type, so ArrayList<Pint> is read
                // through Moshi's List<Pint> adapter. Returning null for every other type lets
                // Moshi try its other factories.
                moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java, *type.actualTypeArguments))
            else null
        }

        // Each call builds a new Retrofit instance; the system property points it at a test server.
        fun createService(): SigaApi {
            // When the property is not set, the default URL given here is used.
            val baseUrl = System.getProperty("siga.base_url", "http://dev.example")
            // Factories added to the builder come before Moshi's built-in adapters.
            val moshi = Moshi.Builder().add(arrayListFactory).build()
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()
            // Retrofit answers with a proxy that turns each annotated method into an HTTP call.
            return retrofit.create(SigaApi::class.java)
        }
    }
}
