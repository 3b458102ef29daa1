/*
 * Maps Pint objects to the `Pint` SQLite table through DBFlow's ModelAdapter, keyed by imgid. The
 * create, insert-or-replace and update statements share one 13-column order.
 * bindToInsertStatement, bindToUpdateStatement and ALL_COLUMN_PROPERTIES follow that order by
 * position, so a column added or moved must change in all of them together. loadFromCursor reads
 * columns by name, so order does not matter there. The companion Property objects let queries such
 * as the primary-key clause used by exists name columns with typed values.
 */
package com.meldetro.siga.model

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

class Pint_Table (databaseDefinition: DatabaseDefinition) :
    ModelAdapter<Pint>(databaseDefinition) {
    /**
     * Booleans are stored as INTEGER 0 or 1 and rt as REAL; view_type has no column, so it is
     * never written or read back.
     */
    override fun getCreationQuery(): String {
        return ("CREATE TABLE IF NOT EXISTS `Pint`(`imgid` INTEGER, `rv` INTEGER, `rt` REAL, `rd` INTEGER, `url` TEXT, `my_vote` INTEGER, `rnd` INTEGER, `cached` INTEGER, `visited` INTEGER, `sort_hot` INTEGER, `sort_new` INTEGER, `sort_top` INTEGER, `sort_rnd` INTEGER, PRIMARY KEY(`imgid`))")
    }

    override fun getModelClass(): Class<Pint> {
        return Pint::class.java
    }

    override fun getTableName(): String {
        return "`Pint`"
    }

    /**
     * Row identity is imgid alone; exists counts rows through this clause.
     */
    override fun getPrimaryConditionClause(model: Pint): OperatorGroup {
        val clause: OperatorGroup = OperatorGroup.clause()
        clause.and(imgid.eq(model.imgid))
        return clause
    }

    /**
     * There are fourteen placeholders: the thirteen SET values, then imgid once more for the
     * WHERE, which bindToUpdateStatement fills at index 14.
     */
    override fun getUpdateStatementQuery(): String {
        return "UPDATE `Pint` SET `imgid`=?,`rv`=?,`rt`=?,`rd`=?,`url`=?,`my_vote`=?,`rnd`=?,`cached`=?,`visited`=?,`sort_hot`=?,`sort_new`=?,`sort_top`=?,`sort_rnd`=? WHERE `imgid`=?"
    }

    /**
     * Because of INSERT OR REPLACE, saving a Pint whose imgid is already stored overwrites the
     * whole row instead of failing on the primary key.
     */
    override fun getCompiledStatementQuery(): String {
        return ("INSERT OR REPLACE INTO `Pint`(`imgid`,`rv`,`rt`,`rd`,`url`,`my_vote`,`rnd`,`cached`,`visited`,`sort_hot`,`sort_new`,`sort_top`,`sort_rnd`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")
    }

    /**
     * Each value is found by column name. When a column is missing from the cursor or holds SQL
     * NULL, rt, url and the booleans fall back to 0f, an empty string and false, and the numeric
     * fields use FlowCursor's default-returning getters. view_type is left untouched.
     */
    override fun loadFromCursor(cursor: FlowCursor, model: Pint) {
        model.imgid = cursor.getLongOrDefault("imgid")
        model.rv = cursor.getIntOrDefault("rv")
        // rt is read through the wrapped Android cursor, which looks up the column index again for
        // the null check and for the read.
        model.rt =
            if (cursor.wrappedCursor.getColumnIndex("rt") != -1 && !cursor.wrappedCursor.isNull(
                    cursor.wrappedCursor.getColumnIndex(
                        "rt"
                    )
                )
            ) cursor.wrappedCursor.getFloat(
                cursor.wrappedCursor.getColumnIndex("rt")
            ) else 0f
        model.rd = cursor.getLongOrDefault("rd")
        model.url =
            if (cursor.wrappedCursor.getColumnIndex("url") != -1 && !cursor.wrappedCursor.isNull(
                    cursor.wrappedCursor.getColumnIndex(
                        "url"
                    )
                )
            ) cursor.wrappedCursor.getString(
                cursor.wrappedCursor.getColumnIndex("url")
            ) else ""
        model.my_vote = cursor.getIntOrDefault("my_vote")
        model.rnd = cursor.getIntOrDefault("rnd")
        // A stored 1, as written by the bind methods, reads back as true, and 0 reads back as
        // false.
        val index_cached = cursor.getColumnIndex("cached")
        if (index_cached != -1 && !cursor.isNull(index_cached)) {
            model.cached = cursor.getBoolean(index_cached)
        } else {
            model.cached = false
        }
        val index_visited = cursor.getColumnIndex("visited")
        if (index_visited != -1 && !cursor.isNull(index_visited)) {
            model.visited =
                cursor.getBoolean(index_visited)
        } else {
            model.visited = false
        }
        val index_sort_hot = cursor.getColumnIndex("sort_hot")
        if (index_sort_hot != -1 && !cursor.isNull(index_sort_hot)) {
            model.sort_hot =
                cursor.getBoolean(index_sort_hot)
        } else {
            model.sort_hot = false
        }
        val index_sort_new = cursor.getColumnIndex("sort_new")
        if (index_sort_new != -1 && !cursor.isNull(index_sort_new)) {
            model.sort_new =
                cursor.getBoolean(index_sort_new)
        } else {
            model.sort_new = false
        }
        val index_sort_top = cursor.getColumnIndex("sort_top")
        if (index_sort_top != -1 && !cursor.isNull(index_sort_top)) {
            model.sort_top =
                cursor.getBoolean(index_sort_top)
        } else {
            model.sort_top = false
        }
        val index_sort_rnd = cursor.getColumnIndex("sort_rnd")
        if (index_sort_rnd != -1 && !cursor.isNull(index_sort_rnd)) {
            model.sort_rnd =
                cursor.getBoolean(index_sort_rnd)
        } else {
            model.sort_rnd = false
        }
    }

    /**
     * Placeholder n is start plus the column's 1-based position. With start 0, imgid binds to 1
     * and sort_rnd to 13, matching the INSERT column list. Ints and the Float rt are widened to
     * long and double, and each Boolean becomes 1 or 0.
     */
    override fun bindToInsertStatement(
        statement: DatabaseStatement,
        model: Pint,
        start: Int
    ) {
        statement.bindLong(1 + start, model.imgid)
        statement.bindLong(2 + start, model.rv.toLong())
        statement.bindDouble(3 + start, model.rt.toDouble())
        statement.bindLong(4 + start, model.rd)
        if (model.url != null) {
            statement.bindString(5 + start, model.url)
        } else {
            statement.bindString(5 + start, "")
        }
        statement.bindLong(6 + start, model.my_vote.toLong())
        statement.bindLong(7 + start, model.rnd.toLong())
        statement.bindLong(8 + start, if (model.cached) 1 else 0)
        statement.bindLong(9 + start, if (model.visited) 1 else 0)
        statement.bindLong(10 + start, if (model.sort_hot) 1 else 0)
        statement.bindLong(11 + start, if (model.sort_new) 1 else 0)
        statement.bindLong(12 + start, if (model.sort_top) 1 else 0)
        statement.bindLong(13 + start, if (model.sort_rnd) 1 else 0)
    }

    /**
     * There is no offset here: indexes 1 to 13 fill the SET list. imgid fills both index 1 and the
     * WHERE placeholder, so an update rewrites the row that has that same key.
     */
    override fun bindToUpdateStatement(
        statement: DatabaseStatement,
        model: Pint
    ) {
        statement.bindLong(1, model.imgid)
        statement.bindLong(2, model.rv.toLong())
        statement.bindDouble(3, model.rt.toDouble())
        statement.bindLong(4, model.rd)
        if (model.url != null) {
            statement.bindString(5, model.url)
        } else {
            statement.bindString(5, "")
        }
        statement.bindLong(6, model.my_vote.toLong())
        statement.bindLong(7, model.rnd.toLong())
        statement.bindLong(8, if (model.cached) 1 else 0)
        statement.bindLong(9, if (model.visited) 1 else 0)
        statement.bindLong(10, if (model.sort_hot) 1 else 0)
        statement.bindLong(11, if (model.sort_new) 1 else 0)
        statement.bindLong(12, if (model.sort_top) 1 else 0)
        statement.bindLong(13, if (model.sort_rnd) 1 else 0)
        statement.bindLong(14, model.imgid)
    }

    /**
     * Returns a Pint with constructor defaults, so a model filled only by loadFromCursor keeps
     * view_type 1.
     */
    override fun newInstance(): Pint {
        return Pint()
    }

    /**
     * Counts rows matching the imgid clause, so any count above 0 means the Pint is already
     * stored; other columns are not compared.
     */
    override fun exists(
        model: Pint,
        wrapper: DatabaseWrapper
    ): Boolean {
        return SQLite.selectCountOf()
            .from(Pint::class.java)
            .where(getPrimaryConditionClause(model))
            .longValue(wrapper) > 0
    }

    /**
     * Each Property names a column of the Pint table with its Kotlin type, for building typed
     * conditions such as imgid.eq in getPrimaryConditionClause.
     */
    companion object {
        val imgid: Property<Long> = Property(Pint::class.java, "imgid")
        val rv: Property<Int> = Property(Pint::class.java, "rv")
        val rt: Property<Float> = Property(Pint::class.java, "rt")
        val rd: Property<Long> = Property(Pint::class.java, "rd")
        val url: Property<String> = Property(Pint::class.java, "url")
        val my_vote: Property<Int> = Property(Pint::class.java, "my_vote")
        val rnd: Property<Int> = Property(Pint::class.java, "rnd")
        val cached: Property<Boolean> = Property(Pint::class.java, "cached")
        val visited: Property<Boolean> = Property(Pint::class.java, "visited")
        val sort_hot: Property<Boolean> = Property(Pint::class.java, "sort_hot")
        val sort_new: Property<Boolean> = Property(Pint::class.java, "sort_new")
        val sort_top: Property<Boolean> = Property(Pint::class.java, "sort_top")
        val sort_rnd: Property<Boolean> = Property(Pint::class.java, "sort_rnd")
        /**
         * Lists the thirteen columns in the same order as the SQL statements and the bind methods.
         */
        val ALL_COLUMN_PROPERTIES = arrayOf<IProperty<*>>(
            imgid, rv, rt, rd, url, my_vote,
            rnd, cached, visited, sort_hot, sort_new, sort_top, sort_rnd
        )
    }
}
