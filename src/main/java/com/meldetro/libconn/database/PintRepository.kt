package com.meldetro.libconn.database

import android.os.Handler
import android.os.Looper
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Pint_Table
import com.meldetro.libconn.model.Rating
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.save
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Where
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The pints of one sort. Server sorts (new, hot, top, fav) are fetched page by page and stored in
 * the lib's database as a list per sort (the pint's position in the sort_<sort> column); rows keep
 * their local state (cached, viewed, my_vote); a stored page's rows take the places that server page gives them.
 * fav lists the pints voted up, those not yet on a stored server page first. Local sorts read the database
 * only: offline (cached), history (viewed), waste (voted down). "preload" fetches pages of "new" and marks
 * them cached.
 *
 * Local page p (0-based) holds list rows up to (p + 1) * localLimit, starting localPrevTreshold rows
 * before the page (from row max(0, p * localLimit - localPrevTreshold)); callers show each answer as
 * their whole list. Every callback runs on the main thread.
 */
class PintRepository(val appId: Int, val catId: Int, val sort: String) {
    var usercode: String? = null
    var serverPerPage = 30
    var serverCurrPage = 0
    var serverMaxPage = 0
    var localLimit = 30
    // The local page last answered; -1 before the first.
    var localCurrPage = -1
    var localPrevTreshold = 0
    // Applied when a server page is stored: viewed or voted-down pints are left out of the list.
    var hideViewed = false
    var hideDownvoted = false

    private val api = SigaApi.createService()
    private val main = Handler(Looper.getMainLooper())
    private val serverSort = if (sort == "preload") "new" else sort
    private val isLocal = sort == "offline" || sort == "history" || sort == "waste"
    private var serverHasNext = true
    // Raised by resetData so answers of requests made before it are dropped.
    private var generation = 0

    private val database get() = FlowManager.getDatabase(AppDatabase::class.java)

    private val position: Property<Int>
        get() = when (serverSort) {
            "hot" -> Pint_Table.sort_hot
            "top" -> Pint_Table.sort_top
            "fav" -> Pint_Table.sort_fav
            else -> Pint_Table.sort_new
        }

    private var Pint.listPosition: Int
        get() = when (serverSort) { "hot" -> sort_hot; "top" -> sort_top; "fav" -> sort_fav; else -> sort_new }
        set(value) {
            when (serverSort) {
                "hot" -> sort_hot = value
                "top" -> sort_top = value
                "fav" -> sort_fav = value
                else -> sort_new = value
            }
        }

    /** This sort's list, in its order. */
    private fun list(): Where<Pint> {
        val from = SQLite.select().from(Pint::class.java)
        return when (sort) {
            "offline" -> from.where(Pint_Table.cached.eq(true)).orderBy(Pint_Table.id, false)
            "history" -> from.where(Pint_Table.viewed.eq(true)).orderBy(Pint_Table.time_viewed, false)
            "waste" -> from.where(Pint_Table.my_vote.eq(-1)).orderBy(Pint_Table.id, false)
            "fav" -> from.where(Pint_Table.my_vote.eq(1)).orderBy(position, true)
            else -> from.where(position.greaterThan(0)).orderBy(position, true)
        }
    }

    private fun failed(message: String) = PintPage(sort = sort, success = false, message = message)

    /** Answers the next local page, fetching server pages until it is full or the server has no more. */
    fun nextPageLoop(callback: (PintPage) -> Unit) {
        if (sort == "preload") preloadLoop(ArrayList(), generation, callback)
        else localStep(localCurrPage + 1, generation, callback)
    }

    /** Answers local page `page` from the database only. */
    fun selectPintsByPage(page: Int, callback: (PintPage) -> Unit) {
        selectPage(page, generation) { _, answer -> deliver(answer, callback) }
    }

    /** Forgets this sort's list and page counters; the pints' local state stays. */
    fun resetData() {
        generation++
        serverCurrPage = 0
        serverMaxPage = 0
        serverHasNext = true
        localCurrPage = -1
        if (isLocal || sort == "preload") return
        val column = position
        database.beginTransactionAsync(ITransaction {
            SQLite.update(Pint::class.java).set(column.eq(0)).where(column.greaterThan(0)).execute()
        }).execute()
    }

    private fun localStep(page: Int, gen: Int, callback: (PintPage) -> Unit) {
        selectPage(page, gen) { total, answer ->
            if (answer.success && !isLocal && serverHasNext && total < (page + 1L) * localLimit)
                fetchNext(gen, null, callback) { localStep(page, gen, callback) }
            else deliver(answer, callback)
        }
    }

    /** An answered page becomes the current one. */
    private fun deliver(answer: PintPage, callback: (PintPage) -> Unit) {
        if (answer.success) localCurrPage = answer.page
        callback(answer)
    }

    /**
     * Reads page `page` (the last page with rows when it is past the end); `then` gets the list size
     * and the page.
     */
    private fun selectPage(page: Int, gen: Int, then: (Long, PintPage) -> Unit) {
        var total = 0L
        var answered = 0
        var rows = ArrayList<Pint>()
        database.beginTransactionAsync(ITransaction {
            total = list().count()
            answered = if (total > page.toLong() * localLimit || page <= 0) maxOf(page, 0)
                       else ((total - 1) / localLimit).toInt()
            val start = maxOf(0, answered * localLimit - localPrevTreshold)
            rows = ArrayList(list().limit((answered + 1) * localLimit - start).offset(start).queryList())
        }).success {
            if (gen != generation) return@success
            then(total, PintPage(sort = sort, success = true, page = answered, has_prev = answered > 0,
                has_next = total > (answered + 1L) * localLimit || (!isLocal && serverHasNext),
                max_page = serverMaxPage, pints = rows))
        }.error { _, e -> if (gen == generation) then(0, failed("Database error: ${e.message}")) }.execute()
    }

    /** Preload: fetches pages of "new" until localLimit pints were newly cached or none are left. */
    private fun preloadLoop(fresh: ArrayList<Pint>, gen: Int, callback: (PintPage) -> Unit) {
        fetchNext(gen, fresh, callback) {
            if (fresh.size < localLimit && serverHasNext) preloadLoop(fresh, gen, callback)
            else callback(PintPage(sort = sort, success = true, page = serverCurrPage, has_prev = serverCurrPage > 1,
                has_next = serverHasNext, max_page = serverMaxPage, pints = fresh))
        }
    }

    /**
     * Fetches server page serverCurrPage + 1 and stores it (for preload: marks its pints cached and
     * adds the newly cached ones to `fresh`), then runs `then` on the main thread. Errors go to the
     * callback.
     */
    private fun fetchNext(gen: Int, fresh: ArrayList<Pint>?, callback: (PintPage) -> Unit, then: () -> Unit) {
        val next = serverCurrPage + 1
        api.getPintPage(serverSort, catId, next, usercode, serverPerPage, appId).enqueue(object : Callback<PintPage> {
            override fun onFailure(call: Call<PintPage>, t: Throwable) {
                main.post { if (gen == generation) callback(failed("Error retrieving data, please check your internet connection.")) }
            }

            override fun onResponse(call: Call<PintPage>, response: Response<PintPage>) {
                val serverPage = response.body()
                if (serverPage == null || !serverPage.success) {
                    val message = serverPage?.message ?: "Error retrieving data, server answered ${response.code()}."
                    main.post { if (gen == generation) callback(failed(message)) }
                    return
                }
                database.beginTransactionAsync(ITransaction {
                    for ((index, pint) in serverPage.pints.withIndex()) {
                        val row = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(pint.id)).querySingle()
                            ?.apply {
                                title = pint.title
                                image_url = pint.image_url
                                link = pint.link
                                rating_value = pint.rating_value
                            } ?: pint
                        if (fresh != null) {
                            if (!row.cached) {
                                row.cached = true
                                fresh.add(row)
                            }
                        } else if (row.listPosition == 0 && !(hideViewed && row.viewed) && !(hideDownvoted && row.my_vote == -1)) {
                            row.listPosition = (next - 1) * serverPerPage + index + 1
                        }
                        row.save()
                    }
                }).success {
                    if (gen != generation) return@success
                    serverCurrPage = next
                    serverMaxPage = serverPage.max_page
                    serverHasNext = serverPage.has_next
                    then()
                }.error { _, e -> if (gen == generation) callback(failed("Database error: ${e.message}")) }.execute()
            }
        })
    }

    /** Posts the vote and stores the server's rating; a failure answers Rating(success = false). */
    fun postRating(id: Long, myVote: Int, callback: (Rating) -> Unit) {
        api.postRating(id, myVote, usercode).enqueue(object : Callback<Rating> {
            override fun onFailure(call: Call<Rating>, t: Throwable) {
                main.post { callback(Rating(message = "Error sending rating, please check your internet connection.", imgid = id)) }
            }

            override fun onResponse(call: Call<Rating>, response: Response<Rating>) {
                val rating = response.body() ?: Rating(message = "Error sending rating, server answered ${response.code()}.", imgid = id)
                if (!rating.success) {
                    main.post { callback(rating) }
                    return
                }
                database.beginTransactionAsync(ITransaction {
                    SQLite.update(Pint::class.java)
                        .set(Pint_Table.rating_value.eq(rating.rv), Pint_Table.my_vote.eq(rating.my_vote))
                        .where(Pint_Table.id.eq(rating.imgid)).execute()
                }).success { callback(rating) }.error { _, _ -> callback(rating) }.execute()
            }
        })
    }

    /** Fetches page 1 of the sort (serverPerPage pints) and answers how many the database does not hold yet; 0 on errors. */
    fun checkNewContent(callback: (Int) -> Unit) {
        api.getPintPage(serverSort, catId, 1, usercode, serverPerPage, appId).enqueue(object : Callback<PintPage> {
            override fun onFailure(call: Call<PintPage>, t: Throwable) {
                main.post { callback(0) }
            }

            override fun onResponse(call: Call<PintPage>, response: Response<PintPage>) {
                val pints = response.body()?.takeIf { it.success }?.pints ?: ArrayList()
                var newItems = 0
                database.beginTransactionAsync(ITransaction {
                    newItems = pints.count {
                        SQLite.selectCountOf().from(Pint::class.java).where(Pint_Table.id.eq(it.id)).count() == 0L
                    }
                }).success { callback(newItems) }.error { _, _ -> callback(0) }.execute()
            }
        })
    }

    /** How many pints are stored for offline use. */
    suspend fun countPintsCached(): Long = withContext(Dispatchers.IO) {
        SQLite.selectCountOf().from(Pint::class.java).where(Pint_Table.cached.eq(true)).count()
    }
}
