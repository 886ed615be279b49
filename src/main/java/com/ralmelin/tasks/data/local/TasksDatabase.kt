/*
 * Declares the Room database over the task and list tables, with Converters storing Priority as
 * text, and exposes its two DAOs. getInstance builds the database, caches it in INSTANCE and
 * returns the cached object on later calls. When the file is first created, a callback launches
 * seedDefaultData on the IO dispatcher. That call reaches the same cached instance and inserts
 * five lists and one welcome task.
 */
package com.ralmelin.tasks.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ralmelin.tasks.data.model.Priority
import com.ralmelin.tasks.data.model.TaskEntity
import com.ralmelin.tasks.data.model.TaskListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * With no migrations added to the builder, raising DB_VERSION makes Room refuse to open an
 * existing file until a migration is provided.
 */
@Database(
    entities = [TaskEntity::class, TaskListEntity::class],
    version = DatabaseConstants.DB_VERSION,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class TasksDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao
    abstract fun taskListDao(): TaskListDao

    companion object {
        /**
         * Volatile lets a thread reading outside the lock see an instance written by another
         * thread.
         */
        @Volatile private var INSTANCE: TasksDatabase? = null

        fun getInstance(context: Context): TasksDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TasksDatabase::class.java,
                    "indic_tasks.db"
                )
                    .addCallback(object : RoomDatabase.Callback() {
                        // Runs only when the database file is first created, not on every open, so
                        // seeding happens once per fresh install or cleared data.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            // Seeding is launched as a coroutine instead of running inline, so the
                            // inserts happen after Room finishes opening rather than inside this
                            // callback.
                            CoroutineScope(Dispatchers.IO).launch {
                                // By the time Room opens the file and calls onCreate, build() has
                                // returned and INSTANCE is set, so this resolves to the same
                                // database.
                                seedDefaultData(getInstance(context))
                            }
                        }
                    })
                    .build()
                    .also { INSTANCE = it }
            }

        /**
         * Seeds the default lists and a welcome task.
         */
        suspend fun seedDefaultData(db: TasksDatabase) {
            val listDao  = db.taskListDao()
            val taskDao  = db.taskDao()

            // Fixed ids 1 to 5 let other code refer to these lists by number; the welcome task
            // below uses id 1, the Inbox, which is the only default list.
            val defaultLists = listOf(
                TaskListEntity(
                    id = 1, name = "Inbox", colorHex = "#3F51B5",
                    iconKey = "Inbox", isDefault = true, orderIndex = 0
                ),
                TaskListEntity(
                    id = 2, name = "Work", colorHex = "#E65100",
                    iconKey = "Work", isDefault = false, orderIndex = 1
                ),
                TaskListEntity(
                    id = 3, name = "Personal", colorHex = "#00897B",
                    iconKey = "Person", isDefault = false, orderIndex = 2
                ),
                TaskListEntity(
                    id = 4, name = "Shopping", colorHex = "#8E24AA",
                    iconKey = "ShoppingCart", isDefault = false, orderIndex = 3
                ),
                TaskListEntity(
                    id = 5, name = "Ideas", colorHex = "#F57F17",
                    iconKey = "Lightbulb", isDefault = false, orderIndex = 4
                )
            )
            // Lists go in before the task, so its listId of 1 already names an existing row. The
            // task is due 86,400,000 ms (24 hours) after seeding and is marked HIGH, so it sorts
            // above NORMAL tasks.
            listDao.insertDefaultLists(defaultLists)

            // One welcome task so the list isn't empty on first launch
            taskDao.insertTask(
                TaskEntity(
                    title = "Welcome to Indic Tasks!",
                    description = "Tap the checkmark to mark complete, or tap to edit details. Tap '+' to create a new task.",
                    listId = 1,
                    dueDateMillis = System.currentTimeMillis() + 86_400_000,
                    priority = Priority.HIGH,
                    isCompleted = false
                )
            )
        }
    }
}
