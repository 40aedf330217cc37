/*
 * Stores each account's named driver lists in Room and hands out one database per application
 * context. DriverDao.replace swaps an account's rows in one transaction at sign-in, and names
 * reads one list back in insertion order. Main-thread queries are allowed, and the list pages rely
 * on this.
 */
package com.galnodor.data.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Transaction
import java.util.WeakHashMap

@Entity(tableName = "drivers")
class Driver(val name: String, val list: String, val account: String, @PrimaryKey(autoGenerate = true) val id: Long = 0)

@Dao
abstract class DriverDao {
    /**
     * A null account matches no row, because SQL equality with NULL is never true.
     */
    @Query("SELECT name FROM drivers WHERE account = :account AND list = :list ORDER BY id")
    abstract fun names(account: String?, list: String): List<String>

    @Query("DELETE FROM drivers WHERE account = :account")
    abstract fun delete(account: String)

    @Insert
    abstract fun insert(drivers: List<Driver>)

    @Transaction
    open fun replace(account: String, drivers: List<Driver>) {
        delete(account)
        insert(drivers)
    }
}

@Database(entities = [Driver::class], version = 1, exportSchema = false)
abstract class AppRoomDatabase : RoomDatabase() {
    abstract fun driverDao(): DriverDao

    companion object {
        private val instances = WeakHashMap<Context, AppRoomDatabase>()

        /**
         * The map is keyed by the application context and guarded by a lock, so all callers in one
         * application share a single instance.
         */
        fun getDatabase(context: Context): AppRoomDatabase = synchronized(instances) {
            instances.getOrPut(context.applicationContext) {
                Room.databaseBuilder(context.applicationContext, AppRoomDatabase::class.java, "app.db")
                    .allowMainThreadQueries().build()
            }
        }
    }
}
