/*
 * Fetches one page of pints for a category and sort from the remote API, merges it into the local
 * DBFlow database and reads cached pints back per sort. getPage enqueues a Retrofit call. On
 * success it upserts each pint in an async transaction, tags it with the current sort's flag and
 * trims that sort's list, and only then hands the page to the caller. getPintsBySort queries the
 * stored rows for the sort asynchronously. resetData clears the sort flag, or the favourite votes,
 * without deleting rows. The constructor values are fixed, so one instance serves one category,
 * sort and user.
 */
package com.meldetro.siga.database

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.insert
import com.raizlabs.android.dbflow.kotlinextensions.update
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Update
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.siga.api.SigaApi
import com.meldetro.siga.model.Page
import com.meldetro.siga.model.Pint
import com.meldetro.siga.model.Pint_Table
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SigaRepository(val catid: Int, val sort: String, val usercode: String?) {

    val api = SigaApi.createService()

    /**
     * The callback gets the server's page on every path where a body arrives, or a synthesized
     * failure Page carrying this sort otherwise.
     */
    fun getPage(page: Int, function: (Page) -> Unit) {

        api.getPage(sort, catid, page, usercode).enqueue(object : Callback<Page> {
            override fun onFailure(call: Call<Page>?, t: Throwable) {
                function(Page(sort = sort, success = false, message = "Error retrieving data, please check your internet connection."))
            }

            override fun onResponse(call: Call<Page>?, response: Response<Page>) {
                // A null body yields a failure Page that embeds the HTTP status code.
                response.body()?.let {

                    // A failure reported by the server is passed straight through, and the
                    // database is left untouched.
                    if (!it.success) {
                        function(it)
                        return
                    }

                    // The Boolean is ignored, so the caller receives the same page whether the
                    // database step succeeds, fails, or is skipped because pints is null.
                    val pageCallback: (Boolean) -> Unit = { _ -> function(it) }

                    val pints = it.pints ?: run {
                        pageCallback(false)
                        return
                    }

                    val successCallback = Transaction.Success { _ -> pageCallback(true) }
                    val errorCallback = Transaction.Error { _, _ -> pageCallback(false) }

                    FlowManager.getDatabase(AppDatabase::class.java)
                            .beginTransactionAsync { wrapper ->
                                for (pint in pints) {

                                    // An existing row refreshes only rt, rv and url plus the sort
                                    // flag, so locally kept fields such as my_vote survive, except
                                    // for fav, which forces the vote to 1 and copies rd.
                                    Select().from(Pint::class.java).where(Pint_Table.imgid.eq(pint.imgid)).querySingle()?.let { dbpint ->
                                        dbpint.rt = pint.rt
                                        dbpint.rv = pint.rv
                                        dbpint.url = pint.url
                                        // Flags are only set to true here, so one pint can belong
                                        // to several sorts at once.
                                        if (sort == "hot") dbpint.sort_hot = true
                                        if (sort == "new") dbpint.sort_new = true
                                        if (sort == "top") dbpint.sort_top = true
                                        if (sort == "rnd") dbpint.sort_rnd = true
                                        if (sort == "fav") {
                                            dbpint.my_vote = 1
                                            dbpint.rd = pint.rd
                                        }
                                        dbpint.update()

                                    } ?: run {
                                        if (sort == "hot") pint.sort_hot = true
                                        if (sort == "new") pint.sort_new = true
                                        if (sort == "top") pint.sort_top = true
                                        if (sort == "rnd") pint.sort_rnd = true
                                        if (sort == "fav") pint.my_vote = 1
                                        // A new row is the server object itself, carrying whatever
                                        // rd and other fields it arrived with, and it is inserted
                                        // through the transaction's wrapper.
                                        pint.insert(wrapper)
                                    }
                                }

                                // The sort's full cached list is re-read in descending rank so it
                                // can be capped. Rows with my_vote of -1 or lower are excluded.
                                // rnd and fav get an empty list, so they are never trimmed.
                                val list = when (sort) {
                                    "top" -> Select().from(Pint::class.java).where(Pint_Table.sort_top.`is`(true))
                                            .and(Pint_Table.my_vote.greaterThan(-1))
                                            .orderBy(Pint_Table.rv.desc())
                                            .queryList()
                                    "new" -> Select().from(Pint::class.java).where(Pint_Table.sort_new.`is`(true))
                                            .and(Pint_Table.my_vote.greaterThan(-1))
                                            .orderBy(Pint_Table.imgid.desc())
                                            .queryList()
                                    "hot" -> Select().from(Pint::class.java).where(Pint_Table.sort_hot.`is`(true))
                                            .and(Pint_Table.my_vote.greaterThan(-1))
                                            .orderBy(Pint_Table.rt.desc())
                                            .queryList()
                                    else -> ArrayList<Pint>()
                                }

                                // With more than 150 cached entries for this sort, clear the sort flag on the leading ones
                                if ((list.size - 150) > 0) {
                                    // For example, with 170 rows the loop clears indices 0 to 19,
                                    // the 20 highest-ranked by rt, imgid or rv, and keeps the 150
                                    // after them.
                                    for (i in 0 until list.size - 150) {
                                        val pint = list[i]
                                        if (sort == "hot") pint.sort_hot = false
                                        if (sort == "new") pint.sort_new = false
                                        if (sort == "top") pint.sort_top = false
                                        if (sort == "rnd") pint.sort_rnd = false

                                        // The row stays in the table and only drops out of this
                                        // sort's query.
                                        pint.update()
                                    }
                                }
                            }
                            .success(successCallback)
                            .error(errorCallback)
                            .execute()
                } ?: function(Page(sort = sort, success = false, message = "Error retrieving data [${response.code()}], please try again."))
            }
        })
    }

    /**
     * offline returns cached rows newest imgid first, rnd orders by the rnd column, and fav or any
     * unrecognized sort returns rows with my_vote 1 ordered by rd.
     */
    fun getPintsBySort(function: (MutableList<Pint>) -> Unit) {

        val where = when (sort) {
            "offline" -> Select().from(Pint::class.java).where(Pint_Table.cached.eq(true))
                    .orderBy(Pint_Table.imgid.desc())
            "fav" -> Select().from(Pint::class.java).where(Pint_Table.my_vote.eq(1))
                    .orderBy(Pint_Table.rd.desc())
            "hot" -> Select().from(Pint::class.java).where(Pint_Table.sort_hot.eq(true))
                    .and(Pint_Table.my_vote.greaterThan(-1))
                    .orderBy(Pint_Table.rt.desc())
            "new" -> Select().from(Pint::class.java).where(Pint_Table.sort_new.`is`(true))
                    .and(Pint_Table.my_vote.greaterThan(-1))
                    .orderBy(Pint_Table.imgid.desc())
            "rnd" -> Select().from(Pint::class.java).where(Pint_Table.sort_rnd.eq(true))
                    .and(Pint_Table.my_vote.greaterThan(-1))
                    .orderBy(Pint_Table.rnd.desc())
            "top" -> Select().from(Pint::class.java).where(Pint_Table.sort_top.eq(true))
                    .and(Pint_Table.my_vote.greaterThan(-1))
                    .orderBy(Pint_Table.rv.desc())
            else -> Select().from(Pint::class.java).where(Pint_Table.my_vote.eq(1))
                    .orderBy(Pint_Table.rd.desc())
        }
        // The query runs asynchronously, and the callback receives the result list while the
        // transaction argument goes unused.
        AsyncQuery<Pint>(where)
                .queryResultListCallback(QueryTransaction.QueryResultListCallback<Pint> { transaction, tResult -> function(tResult) })
                .execute()
    }

    /**
     * The update runs synchronously on the calling thread, and sorts other than top, new, hot and
     * fav are left unchanged.
     */
    fun resetData() {

        when (sort) {
            "top" -> {
                Update<Pint>(Pint::class.java).set(Pint_Table.sort_top.eq(false))
                        .where(Pint_Table.sort_top.eq(true)).execute()
            }
            "new" -> {
                Update<Pint>(Pint::class.java).set(Pint_Table.sort_new.eq(false))
                        .where(Pint_Table.sort_new.eq(true)).execute()
            }
            "hot" -> {
                Update<Pint>(Pint::class.java).set(Pint_Table.sort_hot.eq(false))
                        .where(Pint_Table.sort_hot.eq(true)).execute()
            }
            "fav" -> {
                // Favourites return to a neutral vote of 0 rather than -1, so they stay visible in
                // the other sorts' my_vote > -1 filters.
                Update<Pint>(Pint::class.java).set(Pint_Table.my_vote.eq(0))
                        .where(Pint_Table.my_vote.eq(1)).execute()
            }
        }
    }
}
