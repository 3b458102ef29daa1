package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.annotation.Database

/** The lib's own database (libconn.db) holding its Pint and Cat tables. */
@Database(name = "libconn", version = 1)
class AppDatabase
