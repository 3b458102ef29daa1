/*
 * Stores and loads Cat rows for DBFlow by hand. The SQL strings name four columns,
 * bindToInsertStatement fills their placeholders in that order, and loadFromCursor reads them back
 * by name. Because id is the primary key and the insert is INSERT OR REPLACE, saving a Cat whose
 * id is already stored overwrites that row. The companion properties supply column names to query
 * builders, such as the id clause used by exists.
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

/** Table `Cat` of the lib's database; view_type and sort are not stored. */
class Cat_Table(databaseDefinition: DatabaseDefinition) : ModelAdapter<Cat>(databaseDefinition) {
    /**
     * A Cat is stored as its four server fields only, with id as the key.
     */
    override fun getCreationQuery(): String =
        "CREATE TABLE IF NOT EXISTS `Cat`(`id` INTEGER, `title` TEXT, `descr` TEXT, `image_url` TEXT, PRIMARY KEY(`id`))"

    override fun getModelClass(): Class<Cat> = Cat::class.java

    override fun getTableName(): String = "`Cat`"

    /**
     * Rows are matched by id alone, so two Cat objects with the same id count as the same row.
     */
    override fun getPrimaryConditionClause(model: Cat): OperatorGroup = OperatorGroup.clause().and(id.eq(model.id))

    /**
     * Four SET placeholders come first, then the WHERE id as the fifth.
     */
    override fun getUpdateStatementQuery(): String =
        "UPDATE `Cat` SET `id`=?,`title`=?,`descr`=?,`image_url`=? WHERE `id`=?"

    override fun getCompiledStatementQuery(): String =
        "INSERT OR REPLACE INTO `Cat`(`id`,`title`,`descr`,`image_url`) VALUES (?,?,?,?)"

    /**
     * Columns are read by name, so their order in the select does not matter. A missing or NULL
     * text column becomes "".
     */
    override fun loadFromCursor(cursor: FlowCursor, model: Cat) {
        model.id = cursor.getIntOrDefault("id")
        model.title = cursor.stringOrEmpty("title")
        model.descr = cursor.stringOrEmpty("descr")
        model.image_url = cursor.stringOrEmpty("image_url")
    }

    /**
     * Placeholders are 1-based and shifted by start: with start 0, id binds at 1 and image_url at
     * 4. The Int id is widened because it is bound with bindLong.
     */
    override fun bindToInsertStatement(statement: DatabaseStatement, model: Cat, start: Int) {
        statement.bindLong(1 + start, model.id.toLong())
        statement.bindString(2 + start, model.title)
        statement.bindString(3 + start, model.descr)
        statement.bindString(4 + start, model.image_url)
    }

    /**
     * The WHERE id binds the same value as the first SET placeholder, so an update never changes a
     * row's key.
     */
    override fun bindToUpdateStatement(statement: DatabaseStatement, model: Cat) {
        bindToInsertStatement(statement, model, 0)
        statement.bindLong(5, model.id.toLong())
    }

    /**
     * Fields that are not stored keep these defaults when a row is loaded: view_type 1 and sort
     * "hot".
     */
    override fun newInstance(): Cat = Cat()

    /**
     * A count above zero for the row's id means the row exists.
     */
    override fun exists(model: Cat, wrapper: DatabaseWrapper): Boolean =
        SQLite.selectCountOf().from(Cat::class.java).where(getPrimaryConditionClause(model)).longValue(wrapper) > 0

    companion object {
        /**
         * These name the table's columns for the SQLite query builders.
         */
        val id: Property<Int> = Property(Cat::class.java, "id")
        val title: Property<String> = Property(Cat::class.java, "title")
        val descr: Property<String> = Property(Cat::class.java, "descr")
        val image_url: Property<String> = Property(Cat::class.java, "image_url")
    }
}
