/*
 * Robolectric tests of AppDatabase. One test writes a version-4 database file by hand with raw
 * SQL, then clears the private static instance field so getInstance opens that file and upgrades
 * it. It checks that the stored user survives and that the newer column and defaults are present.
 * The other test uses an in-memory database to check the POI search history's per-type counts,
 * newest-first paging and per-type clearing. The singleton is cleared again in finally, so the
 * upgraded instance is not reused afterwards.
 */
package org.velsatia.eticket.core

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.MyPoiItem
import org.velsatia.eticket.db.AppDatabase

/** The app's Room database: upgrade of an old install, and the search-history paging. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * Runs the block on the io scheduler and blocks for its result. The ads DAO calls go through
     * it because Room throws on main-thread queries unless the builder allows them, as the
     * in-memory database below does.
     */
    private fun <T> onWorker(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    private fun resetSingleton() {
        // The field is static, so both the receiver and the new value are null; the next
        // getInstance call then builds a new database.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun version4InstallUpgradesAndKeepsTheUser() {
        val app = RuntimeEnvironment.getApplication()
        // Any file left by an earlier run is deleted, so the schema below is exactly the version-4
        // one.
        val file = app.getDatabasePath("zz_metro.db").apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The version-4 user_info table has no qrCodeLimit column, and the ads table below has
            // no column for the extra Ads value inserted later.
            execSQL("CREATE TABLE `user_info` (`id` INTEGER NOT NULL, `app_token` TEXT, `isCheck` INTEGER NOT NULL, `aliPayUserId` TEXT, `aliPayToken` TEXT, `phone` TEXT, `password` INTEGER NOT NULL, `userId` TEXT NOT NULL, `nickName` TEXT, `mobile` TEXT, `certNo` TEXT, `certType` TEXT, `avator` TEXT, `certName` TEXT, `mileage` INTEGER NOT NULL, `score` INTEGER NOT NULL, `certDetail` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE UNIQUE INDEX `index_user_info_app_token` ON `user_info` (`app_token`)")
            execSQL("CREATE TABLE `pay_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `userId` TEXT, `channelNo` TEXT, `cardNo` TEXT, `pay_method` TEXT NOT NULL, `faceTag` INTEGER NOT NULL, `locked` INTEGER NOT NULL)")
            execSQL("CREATE UNIQUE INDEX `index_pay_account_pay_method` ON `pay_account` (`pay_method`)")
            execSQL("CREATE TABLE `qr_code_seed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `seed` TEXT, `qrCodeLimit` INTEGER NOT NULL, `qr_code_expire_date` INTEGER NOT NULL)")
            execSQL("CREATE UNIQUE INDEX `index_qr_code_seed_seed` ON `qr_code_seed` (`seed`)")
            execSQL("CREATE TABLE `ads` (`adsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `sequence` TEXT, `duration` INTEGER NOT NULL, `displayCounts` INTEGER NOT NULL, `showPosition` INTEGER NOT NULL, `localPath` TEXT, `detailType` INTEGER NOT NULL, `url` TEXT NOT NULL)")
            execSQL("CREATE TABLE `poi` (`poiId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `title` TEXT NOT NULL, `typeCode` TEXT NOT NULL, `snippet` TEXT NOT NULL, `time` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`poiId`))")
            execSQL("CREATE UNIQUE INDEX `index_poi_poiId` ON `poi` (`poiId`)")
            execSQL("CREATE TABLE `line` (`time` INTEGER NOT NULL, `startTitle` TEXT NOT NULL, `startLat` REAL NOT NULL, `startLon` REAL NOT NULL, `endTitle` TEXT NOT NULL, `endLat` REAL NOT NULL, `endLon` REAL NOT NULL, `cityCode` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            execSQL("CREATE UNIQUE INDEX `index_line_startTitle_endTitle` ON `line` (`startTitle`, `endTitle`)")
            // A single user row; the columns left out are nullable.
            execSQL("INSERT INTO user_info (id, app_token, isCheck, phone, password, userId, nickName, mileage, score) VALUES (1, 'token-4', 0, '13812345678', 1, 'u-4', 'old rider', 12, 30)")
            // Sets SQLite's user_version, which Room reads to choose the upgrade path from 4 to
            // the current version.
            version = 4
            close()
        }
        // Without this, getInstance could return an instance cached by an earlier test instead of
        // opening the file above.
        resetSingleton()
        try {
            val db = AppDatabase.getInstance(app)
            // single() fails unless exactly one user came through the upgrade.
            val user = db.userDao().getUser().blockingFirst().single()
            assertEquals(listOf("token-4", "u-4", "old rider", "13812345678"), listOf(user.app_token, user.user.userId, user.user.nickName, user.phone))
            // The version-4 table had no such column, so the 10 must come from the upgrade.
            assertEquals(10, user.qrCodeLimit)
            // The 15th argument, "new column", fills a field the version-4 ads table lacked, so
            // the insert works only if the upgrade added that column.
            onWorker { db.adsDao().insert(Ads(0, 7, "c", "t", 0, "n", "1", "1", 3, 1, 1, "", 0, "u", "new column")) }
            // The ad was inserted with type "1", so getAdsByType(1) must return it alone, with
            // desc kept.
            assertEquals("new column", onWorker { db.adsDao().getAdsByType(1) }.single().desc)
            db.close()
        } finally {
            resetSingleton()
        }
    }

    @Test
    fun poiHistoryPagesNewestFirstPerType() {
        // The in-memory database allows main-thread queries, so the DAO calls run directly on the
        // test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.mapPoiDao()
        // 25 items with start=0 and times 1 to 25, plus 3 items with start=1; the start value is
        // the type the DAO queries filter on.
        dao.insert((1..25).map { MyPoiItem("p$it", time = it.toLong(), start = 0) } + (1..3).map { MyPoiItem("e$it", time = it.toLong(), start = 1) })
        assertEquals(25, dao.getPoiItemSize(0))
        // Page 0 with size 20 and type 0 gives times 25 down to 6, 20 items, newest first.
        assertEquals((25 downTo 6).map { "p$it" }, dao.getPoiItemByPage(0, 20, 0).blockingFirst().map { it.poiId })
        // Page 1 gives the remaining 5 items, times 5 down to 1.
        assertEquals((5 downTo 1).map { "p$it" }, dao.getPoiItemByPage(1, 20, 0).blockingFirst().map { it.poiId })
        // Called without a size, all 3 type-1 items still come back in one page, newest first.
        assertEquals(listOf("e3", "e2", "e1"), dao.getPoiItemByPage(0, type = 1).blockingFirst().map { it.poiId })
        // cleanAllPoiItem returns the number of rows deleted, here 3, and the type-0 count is
        // unchanged afterwards.
        assertEquals(3, dao.cleanAllPoiItem(1))
        assertEquals(25, dao.getPoiItemSize(0))
        db.close()
    }
}
