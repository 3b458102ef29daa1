/*
 * Drives PintRepository against the test server and local database and checks how server pages of
 * 12 are sliced into local pages of 10. It covers overlap with the previous page, late server
 * pages, hidden and locally sorted pints, votes, favourites, the new-content count and failures.
 * Each repository call answers through a callback, which await turns into a return value. The
 * order of calls matters because the repository keeps its page counters between calls.
 */
package com.meldetro.libconn

import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Pint_Table
import com.meldetro.libconn.model.Rating
import com.meldetro.siga.AppTestSupport
import com.raizlabs.android.dbflow.kotlinextensions.save
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PintRepositoryTest {
    @Before
    fun setUp() {
        AppTestSupport.setUp()
        ConnMain.connInit(RuntimeEnvironment.getApplication())
    }

    /**
     * The nanoTime suffix gives each repository its own usercode. Server pages of 12 against local
     * pages of 10 make local pages cross server-page boundaries.
     */
    private fun repo(sort: String) =
        PintRepository(0, 0, sort).apply { usercode = "u$sort${System.nanoTime()}"; serverPerPage = 12; localLimit = 10 }

    /** Calls [call] and waits for its answer. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // Null means no answer yet, so T must not be a type whose callback answers with null.
        var answer: T? = null
        call { answer = it }
        assertTrue(AppTestSupport.waitFor { answer != null })
        return answer!!
    }

    private fun ids(page: PintPage) = page.pints.map { it.id.toInt() }

    @Test
    fun serverPagesFillLocalPagesInTheSortOrder() {
        val repo = repo("new")
        val first = await(repo::nextPageLoop)
        // The first local page holds the 10 newest ids, 36 to 27, with a next page and no previous
        // one.
        assertEquals((36 downTo 27).toList(), ids(first))
        assertTrue(first.has_next && !first.has_prev)
        repo.localPrevTreshold = 3
        // With a threshold of 3 the next page repeats the last 3 ids, 29 to 27, and then adds 10
        // new ones down to 17, which is 13 ids. Reaching 17 used server pages 1 and 2, hence
        // serverCurrPage 2.
        assertEquals((29 downTo 17).toList(), ids(await(repo::nextPageLoop)))
        assertEquals(2, repo.serverCurrPage)
        await(repo::nextPageLoop)
        // The third call gives 19 to 7; the fourth, page 3, gives 9 to 7 again plus the last 6
        // ids, so 9 items and no next page.
        val last = await(repo::nextPageLoop)
        assertEquals(3 to (9 downTo 1).toList(), last.page to ids(last))
        assertFalse(last.has_next)
        // Asking the stored pages with 9 gives back page 3.
        assertEquals(3, await<PintPage> { repo.selectPintsByPage(9, it) }.page)
    }

    @Test
    fun aLatePageTakesItsServerPlaces() {
        // Page 2 answers first (as for a screen that has gone), then another repository fetches page 1.
        await(repo("new").apply { serverCurrPage = 1 }::nextPageLoop)
        // Ids 24 to 13 are already stored from the early page-2 fetch, yet a fresh repository
        // reading 24 rows gets 36 to 13 in order, so the late page-1 rows sit ahead of them.
        assertEquals((36 downTo 13).toList(), ids(await(repo("new").apply { localLimit = 24 }::nextPageLoop)))
    }

    @Test
    fun favouritesFromTheDatabaseFollowTheVotes() {
        val repo = repo("new")
        await(repo::nextPageLoop)
        // 35 is upvoted and then reset to 0, so only 33 is left as a favourite read from the
        // database.
        for ((id, vote) in listOf(35 to 1, 33 to 1, 35 to 0)) assertTrue(await<Rating> { repo.postRating(id.toLong(), vote, it) }.success)
        assertEquals(listOf(33), ids(await<PintPage> { repo("fav").selectPintsByPage(0, it) }))
    }

    @Test
    fun hiddenPintsResetAndLocalSorts() {
        // Pint 36 is marked viewed, pint 35 gets a vote of -1 and pint 34 is stored as cached;
        // these feed the hide filters and the local sorts below.
        Pint(id = 36).save()
        Pint(id = 36).setViewed()
        Pint(id = 35).save()
        Pint(id = 35).changeRating(-1, 5)
        Pint(id = 34, cached = true).save()
        val repo = repo("new").apply { hideViewed = true; hideDownvoted = true }
        // With both hides on, 36 (viewed) and 35 (downvoted) are skipped, so the page runs from 34
        // to 25.
        assertEquals((34 downTo 25).toList(), ids(await(repo::nextPageLoop)))
        repo.hideViewed = false
        repo.hideDownvoted = false
        // After turning the flags off, resetData starts the paging again, so the page is back to
        // 36 to 27.
        repo.resetData()
        assertEquals((36 downTo 27).toList(), ids(await(repo::nextPageLoop)))
        // Each local sort returns only its one matching row (viewed, downvoted, cached) and no
        // next page.
        for ((sort, id) in listOf("history" to 36, "waste" to 35, "offline" to 34)) {
            val page = await(repo(sort)::nextPageLoop)
            assertEquals(listOf(id), ids(page))
            assertFalse(page.has_next)
        }
    }

    @Test
    fun ratingsFavouritesAndNewContent() {
        val repo = repo("new").apply { serverPerPage = 2 }
        // With two pints per server page, 2 new pints are reported while nothing is stored; after
        // the first page loads the count is 0.
        assertEquals(2, await(repo::checkNewContent))
        await(repo::nextPageLoop)
        assertEquals(0, await(repo::checkNewContent))

        val rating = await<Rating> { repo.postRating(35, 1, it) }
        assertTrue(rating.success)
        val row = SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(35L)).querySingle()!!
        // The stored row holds the vote and the rating value the server returned.
        assertEquals(1 to rating.rv, row.my_vote to row.rating_value)
        // A "fav" repository with the same usercode sees the newly upvoted pint.
        val fav = PintRepository(0, 0, "fav").apply { usercode = repo.usercode }
        assertEquals(listOf(35), ids(await(fav::nextPageLoop)))
        assertEquals("Pint not found", await<Rating> { repo.postRating(999, 1, it) }.message)
    }

    @Test
    fun failuresComeBackAsFailedAnswers() {
        assertEquals("Unknown sort", await(repo("nosuch")::nextPageLoop).message)
        // Port 1 refuses the connection. Each call then answers with a failed object or 0 instead
        // of throwing.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val repo = repo("new")
        assertFalse(await(repo::nextPageLoop).success)
        assertFalse(await<Rating> { repo.postRating(2, 1, it) }.success)
        assertEquals(0, await(repo::checkNewContent))
    }
}
