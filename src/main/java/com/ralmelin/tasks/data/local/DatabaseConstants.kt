package com.ralmelin.tasks.data.local

object DatabaseConstants {
    const val DB_VERSION = 1
}
