package com.meldetro.libconn.model

import com.meldetro.libconn.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.squareup.moshi.Json

/**
 * A pint of the server (JSON names of the server contract) with the local state kept in the lib's
 * database. view_type is not stored: 1 = pint row, 2 = loading row, 11 = inline ad row.
 * sort_new/sort_hot/sort_top/sort_fav hold the pint's position in that sort's stored list (0 = not
 * listed).
 */
@Table(database = AppDatabase::class)
data class Pint(
    @field:Json(name = "imgid") var id: Long = 0L,
    var title: String = "",
    @field:Json(name = "url") var image_url: String = "",
    var link: String = "",
    @field:Json(name = "rv") var rating_value: Int = 0,
    var my_vote: Int = 0,
    var view_type: Int = 1,
    var cached: Boolean = false,
    var viewed: Boolean = false,
    var time_viewed: Long = 0L,
    var sort_new: Int = 0,
    var sort_hot: Int = 0,
    var sort_top: Int = 0,
    var sort_fav: Int = 0
) {
    /** The file extension of image_url with its dot, e.g. ".png"; "" when it has none. */
    val image_extension: String
        get() = getExtension()

    fun getExtension(): String {
        val ext = image_url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return if (ext.isEmpty()) "" else ".${ext.lowercase()}"
    }

    /** Marks the pint viewed (history) and stores that on the DBFlow thread. */
    fun setViewed() {
        if (viewed || view_type != 1) return
        viewed = true
        time_viewed = System.currentTimeMillis()
        val id = id
        val time = time_viewed
        saveLocal {
            SQLite.update(Pint::class.java).set(Pint_Table.viewed.eq(true), Pint_Table.time_viewed.eq(time))
                .where(Pint_Table.id.eq(id)).execute()
        }
    }

    /** Sets the user's vote and the shown rating, and stores both on the DBFlow thread. */
    fun changeRating(newVote: Int, ratingValue: Int) {
        my_vote = newVote
        rating_value = ratingValue
        val id = id
        saveLocal {
            SQLite.update(Pint::class.java).set(Pint_Table.my_vote.eq(newVote), Pint_Table.rating_value.eq(ratingValue))
                .where(Pint_Table.id.eq(id)).execute()
        }
    }

    private fun saveLocal(block: () -> Unit) {
        FlowManager.getDatabase(AppDatabase::class.java).beginTransactionAsync(ITransaction { block() }).execute()
    }
}
