/*
 * Tests CatRepository against the test server and the database prepared by AppTestSupport and
 * ConnMain.connInit, and checks the argument order and matching rules of the two DiffUtil
 * callbacks. Repository answers come back through callbacks, so each one is caught in a nullable
 * local and polled with waitFor.
 */
package com.meldetro.libconn

import com.meldetro.libconn.database.CatRepository
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.utils.DiffUtilCat
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.siga.AppTestSupport
import com.raizlabs.android.dbflow.kotlinextensions.insert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatRepositoryTest {
    @Before
    fun setUp() {
        AppTestSupport.setUp()
        ConnMain.connInit(RuntimeEnvironment.getApplication())
    }

    private fun getAppCat(): CatPage {
        var page: CatPage? = null
        // A fresh repository is used for each call, so no state carries over between the first and
        // the failing request.
        CatRepository(0).getAppCat { page = it }
        assertTrue(AppTestSupport.waitFor { page != null })
        return page!!
    }

    @Test
    fun categoriesFromTheServerAreStoredByIdAndReadBack() {
        // Id 1 is expected to come back with the server's title "Life", while id 9, which the
        // server does not send, stays: rows are upserted by id, not replaced as a whole.
        Cat(id = 1, title = "Old").insert()
        Cat(id = 9, title = "Kept").insert()
        val page = getAppCat()
        assertTrue(page.success)
        assertEquals(3, page.cats!!.size)
        var stored: List<Cat>? = null
        CatRepository(0).selectCatsBySort { stored = it }
        assertTrue(AppTestSupport.waitFor { stored != null })
        assertEquals(listOf(1 to "Life", 2 to "Love", 3 to "Friends", 9 to "Kept"), stored!!.map { it.id to it.title })

        // Nothing listens on port 1, so the request fails; the repository is expected to answer
        // with sort "cat" and success false instead of throwing.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val failed = getAppCat()
        assertEquals("cat" to false, failed.sort to failed.success)
    }

    @Test
    fun diffCallbacksTakeTheNewListFirstAndMatchIdAndViewType() {
        // The sizes 1 to 2 show that the first argument is the new list. Old item 0 and new item 0
        // share id 1 but differ in view_type, so they are not the same item; new item 1 matches on
        // id and view type but its title differs.
        val pints = DiffUtilPint(listOf(Pint(id = 1, view_type = 2), Pint(id = 1, title = "b")), listOf(Pint(id = 1, title = "a")))
        assertEquals(1 to 2, pints.oldListSize to pints.newListSize)
        assertFalse(pints.areItemsTheSame(0, 0))
        assertTrue(pints.areItemsTheSame(0, 1) && !pints.areContentsTheSame(0, 1))
        // Here the old item and new item 1 are both plain Cat(id = 1), so they match as items and
        // as contents.
        val cats = DiffUtilCat(listOf(Cat(id = 1, view_type = 5), Cat(id = 1)), listOf(Cat(id = 1)))
        assertFalse(cats.areItemsTheSame(0, 0))
        assertTrue(cats.areItemsTheSame(0, 1) && cats.areContentsTheSame(0, 1))
    }
}
