package com.meldetro.siga.database

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The program's database: the pints of every sort, cached and voted.
 */
@Database(name = "siga", version = 1)
object AppDatabase
