// Stand-in for DBFlow 4 (not served by Maven Central): Kotlin save calls through the model's adapter.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

fun <T : Any> T.insert(): Long = FlowManager.getModelAdapter(javaClass).insert(this)

fun <T : Any> T.insert(databaseWrapper: DatabaseWrapper): Long = FlowManager.getModelAdapter(javaClass).insert(this, databaseWrapper)

fun <T : Any> T.update(): Boolean = FlowManager.getModelAdapter(javaClass).update(this)

fun <T : Any> T.save(): Boolean = FlowManager.getModelAdapter(javaClass).save(this)

fun <T : Any> T.delete(): Boolean = FlowManager.getModelAdapter(javaClass).delete(this)
