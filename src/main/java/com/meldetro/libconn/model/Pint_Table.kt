/*
 * Maps Pint to and from the DBFlow `Pint` table. Besides the server's fields, the table holds the
 * local state (vote, cached, viewed, time viewed) and the four per-sort position columns that
 * PintRepository writes when it stores a server page and then orders by. Booleans are stored as
 * INTEGER 1 or 0 and read back as true only when the value is 1. PintRepository and Pint build
 * their where, set and orderBy clauses from the companion Property objects, so renaming a column
 * means changing the SQL strings, the binds, the cursor reads and the property together.
 */
package com.meldetro.libconn.model

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

/**
 * Table `Pint` of the lib's database. Column order in the create, update and insert SQL and the bind
 * indexes must stay in step. view_type and image_extension are not stored.
 */
class Pint_Table(databaseDefinition: DatabaseDefinition) : ModelAdapter<Pint>(databaseDefinition) {
    /**
     * Every column is nullable except as the key allows, which is why loadFromCursor falls back to
     * defaults.
     */
    override fun getCreationQuery(): String =
        "CREATE TABLE IF NOT EXISTS `Pint`(`id` INTEGER, `title` TEXT, `image_url` TEXT, `link` TEXT, `rating_value` INTEGER, `my_vote` INTEGER, `cached` INTEGER, `viewed` INTEGER, `time_viewed` INTEGER, `sort_new` INTEGER, `sort_hot` INTEGER, `sort_top` INTEGER, `sort_fav` INTEGER, PRIMARY KEY(`id`))"

    override fun getModelClass(): Class<Pint> = Pint::class.java

    override fun getTableName(): String = "`Pint`"

    /**
     * Rows are matched by id alone, which both exists and the update WHERE rely on.
     */
    override fun getPrimaryConditionClause(model: Pint): OperatorGroup = OperatorGroup.clause().and(id.eq(model.id))

    override fun getUpdateStatementQuery(): String =
        "UPDATE `Pint` SET `id`=?,`title`=?,`image_url`=?,`link`=?,`rating_value`=?,`my_vote`=?,`cached`=?,`viewed`=?,`time_viewed`=?,`sort_new`=?,`sort_hot`=?,`sort_top`=?,`sort_fav`=? WHERE `id`=?"

    /**
     * INSERT OR REPLACE overwrites a whole row with the same id, including its local state.
     * PintRepository therefore loads a stored pint and copies the server fields onto it before
     * saving, instead of saving the fetched object.
     */
    override fun getCompiledStatementQuery(): String =
        "INSERT OR REPLACE INTO `Pint`(`id`,`title`,`image_url`,`link`,`rating_value`,`my_vote`,`cached`,`viewed`,`time_viewed`,`sort_new`,`sort_hot`,`sort_top`,`sort_fav`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /** Absent or NULL columns read as the constructor defaults. */
    override fun loadFromCursor(cursor: FlowCursor, model: Pint) {
        model.id = cursor.getLongOrDefault("id")
        model.title = cursor.stringOrEmpty("title")
        model.image_url = cursor.stringOrEmpty("image_url")
        model.link = cursor.stringOrEmpty("link")
        model.rating_value = cursor.getIntOrDefault("rating_value")
        model.my_vote = cursor.getIntOrDefault("my_vote")
        // Only a stored 1 reads as true; 0, NULL or a missing column all read as false.
        model.cached = cursor.getIntOrDefault("cached") == 1
        model.viewed = cursor.getIntOrDefault("viewed") == 1
        // setViewed writes System.currentTimeMillis() here, so the history sort orders by
        // milliseconds.
        model.time_viewed = cursor.getLongOrDefault("time_viewed")
        // A position of 0 means the pint is not on that sort's list, and a missing column reads as
        // 0 too.
        model.sort_new = cursor.getIntOrDefault("sort_new")
        model.sort_hot = cursor.getIntOrDefault("sort_hot")
        model.sort_top = cursor.getIntOrDefault("sort_top")
        model.sort_fav = cursor.getIntOrDefault("sort_fav")
    }

    /** Indexes are 1-based and shifted by start: with start 0, id binds at 1 and sort_fav at 13. */
    override fun bindToInsertStatement(statement: DatabaseStatement, model: Pint, start: Int) {
        statement.bindLong(1 + start, model.id)
        statement.bindString(2 + start, model.title)
        statement.bindString(3 + start, model.image_url)
        statement.bindString(4 + start, model.link)
        statement.bindLong(5 + start, model.rating_value.toLong())
        statement.bindLong(6 + start, model.my_vote.toLong())
        // Written as 1 or 0, to match the `== 1` read in loadFromCursor.
        statement.bindLong(7 + start, if (model.cached) 1 else 0)
        statement.bindLong(8 + start, if (model.viewed) 1 else 0)
        // Already a Long, so no conversion is needed.
        statement.bindLong(9 + start, model.time_viewed)
        statement.bindLong(10 + start, model.sort_new.toLong())
        statement.bindLong(11 + start, model.sort_hot.toLong())
        statement.bindLong(12 + start, model.sort_top.toLong())
        statement.bindLong(13 + start, model.sort_fav.toLong())
    }

    /** The SET values as in the insert, then the WHERE id at 14. */
    override fun bindToUpdateStatement(statement: DatabaseStatement, model: Pint) {
        bindToInsertStatement(statement, model, 0)
        // The WHERE id gets the same value as the first SET placeholder, so an update keeps the
        // row's key.
        statement.bindLong(14, model.id)
    }

    override fun newInstance(): Pint = Pint()

    /**
     * A count above zero for the pint's id means the row is already stored.
     */
    override fun exists(model: Pint, wrapper: DatabaseWrapper): Boolean =
        SQLite.selectCountOf().from(Pint::class.java).where(getPrimaryConditionClause(model)).longValue(wrapper) > 0

    companion object {
        /**
         * Long, to match Pint.id, so comparisons such as Pint_Table.id.eq(pint.id) type-check.
         */
        val id: Property<Long> = Property(Pint::class.java, "id")
        val title: Property<String> = Property(Pint::class.java, "title")
        val image_url: Property<String> = Property(Pint::class.java, "image_url")
        val link: Property<String> = Property(Pint::class.java, "link")
        val rating_value: Property<Int> = Property(Pint::class.java, "rating_value")
        val my_vote: Property<Int> = Property(Pint::class.java, "my_vote")
        val cached: Property<Boolean> = Property(Pint::class.java, "cached")
        val viewed: Property<Boolean> = Property(Pint::class.java, "viewed")
        val time_viewed: Property<Long> = Property(Pint::class.java, "time_viewed")
        /**
         * PintRepository picks one of these four by sort name for its list queries and for
         * resetData.
         */
        val sort_new: Property<Int> = Property(Pint::class.java, "sort_new")
        val sort_hot: Property<Int> = Property(Pint::class.java, "sort_hot")
        val sort_top: Property<Int> = Property(Pint::class.java, "sort_top")
        val sort_fav: Property<Int> = Property(Pint::class.java, "sort_fav")
    }
}

/** The text of a column, "" when it is absent or NULL. */
internal fun FlowCursor.stringOrEmpty(columnName: String): String {
    // getColumnIndex returns -1 when the cursor has no such column, and isNull is checked before
    // reading, so neither case calls getString.
    val index = getColumnIndex(columnName)
    return if (index != -1 && !isNull(index)) getString(index) else ""
}
