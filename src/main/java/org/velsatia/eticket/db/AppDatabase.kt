/*
 * Defines the app's Room database over six entity tables at schema version 7, and hands out one
 * shared instance per process. Callers go through getInstance, which builds the database on first
 * use and reuses it afterwards. The DAO accessors are then called on that instance. Upgrades from
 * version 4, 5 or 6 run the listed migrations in order, each adding columns. Any other version gap
 * falls back to dropping and recreating the tables.
 */
package org.velsatia.eticket.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.MapRoute
import org.velsatia.eticket.data.MyPoiItem
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.QR_CODE_LIMIT_DEFAULT
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.db.dao.AdsDao
import org.velsatia.eticket.db.dao.MapPoiDao
import org.velsatia.eticket.db.dao.MapRouteDao
import org.velsatia.eticket.db.dao.PayAccountDao
import org.velsatia.eticket.db.dao.QrCodeSeedDao
import org.velsatia.eticket.db.dao.UserDao
import org.velsatia.eticket.extentions.logI

@Database(
    entities = arrayOf(
        UserInfo::class,
        PayAccount::class,
        QrCodeSeed::class,
        Ads::class,
        MyPoiItem::class,
        MapRoute::class
    ),
    version = 7,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun payAccountDao(): PayAccountDao
    abstract fun qrCodeSeedDao(): QrCodeSeedDao
    abstract fun adsDao(): AdsDao
    abstract fun mapPoiDao(): MapPoiDao
    abstract fun mapRouteDao(): MapRouteDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads that read it on
         * the fast path without locking.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from building two databases.
         */
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * Migrations chain, so a version 4 file runs 4→5, 5→6 and 6→7 in turn before opening at
         * version 7.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE user_info ADD COLUMN appKey TEXT ")
            }
        }
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column name is quoted because DESC is an SQL keyword, and a bare desc would
                // not parse as a column name.
                database.execSQL("ALTER TABLE ads ADD COLUMN 'desc' TEXT ")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only lets ALTER TABLE add a NOT NULL column when it has a default value,
                // so existing rows take QR_CODE_LIMIT_DEFAULT here, and 0 in the next two columns.
                database.execSQL("ALTER TABLE user_info ADD COLUMN qrCodeLimit INTEGER NOT NULL DEFAULT $QR_CODE_LIMIT_DEFAULT")
                database.execSQL("ALTER TABLE user_info ADD COLUMN qr_code_expire_date INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE user_info ADD COLUMN isNewUser INTEGER NOT NULL DEFAULT 0")
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room
                .databaseBuilder(context, AppDatabase::class.java, "zz_metro.db")
                .fallbackToDestructiveMigration()
                .addCallback(object : RoomDatabase.Callback() {
                    // Runs only when Room creates the database schema, not on later opens of an
                    // existing file.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        logI("数据库创建完成------------------")
                    }
                })
                .addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6).addMigrations(MIGRATION_6_7)
                .build()
        }

    }


}
