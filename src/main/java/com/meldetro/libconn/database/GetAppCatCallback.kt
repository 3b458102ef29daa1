/*
 * Turns a Retrofit CatPage response into one callback result. Network failures, a null body or a
 * null cat list yield an error page carrying the repository's sort; a page marked unsuccessful
 * passes through untouched. A successful page has its cats saved in a DBFlow transaction, whose
 * success or error listener then delivers the result.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import com.meldetro.siga.CatSaveTransaction
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAppCatCallback(private val callback: (CatPage) -> Unit,
                        val repository: CatRepository) : Callback<CatPage> {

    override fun onFailure(call: Call<CatPage>, t: Throwable) {
        callback(CatPage(sort = repository.sort, message = "Error retrieving data, please check your internet connection."))
    }
    
    override fun onResponse(call: Call<CatPage>, response: Response<CatPage>) {
        // Retrofit leaves the body null for unsuccessful HTTP responses, which lands here.
        val catPage = response.body() ?: run {
            callback(CatPage(sort = repository.sort, message = "onResponse error, null catPage."))
            return
        }
        catPage.cats ?: run {
            callback(CatPage(sort = repository.sort, message = "onResponse error, null cats."))
            return
        }

        // Unsuccessful pages skip the database entirely and reach the caller unchanged.
        if (!catPage.success) {
            callback(catPage)
            return
        }

        // Store the received cats, then report the page on success or an error page on failure.
        val onSaved = OnResponseCallback(callback)
        val cats: List<Cat> = catPage.cats!!
        val database = FlowManager.getDatabase(AppDatabase::class.java)
        val builder = Transaction.Builder(CatSaveTransaction(cats), database)
        builder.success(PageSuccessCallback(catPage, onSaved))
        builder.error(PageErrorCallback(onSaved, repository))
        builder.build().execute()
    }
}
