/*
 * Opens the qianxun.db SQLite file through OrmLite and hands out one helper from getHelper, which
 * makes a new one only when the application context changes. onCreate makes a table for every
 * class in TABLES. onUpgrade runs when DATABASE_VERSION differs from the stored version; it drops
 * all of those tables and calls onCreate, so stored rows do not survive a version change. getDao
 * returns a raw Dao for the entity classes.
 */
package com.cyrarix.qianxun.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库帮助类，每个进程（应用）一个
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "qianxun.db";
    /**
     * Changing this makes onUpgrade run on existing installs, which empties every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * A new entity class needs an entry here, or its table is never created.
     */
    private static final Class<?>[] TABLES = {ORMPlan.class, ORMPlanStep.class, ORMPlanInventory.class,
            ORMPlanCompleteDetail.class};

    /**
     * Cached instance, read and replaced only inside the synchronized getHelper.
     */
    private static DatabaseHelper sHelper;
    private final Context mAppContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = appContext;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        // The helper keeps the application context rather than the caller's, so it never holds on
        // to an activity.
        Context appContext = context.getApplicationContext();
        // The contexts are compared by identity. Any context of the same application gets the
        // cached helper, and a different application object gets a new one.
        if (sHelper == null || sHelper.mAppContext != appContext) {
            sHelper = new DatabaseHelper(appContext);
        }
        return sHelper;
    }

    /**
     * 不带泛型的 Dao，按 id 查询时可直接传入 String 主键
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized Dao getDao(Class clazz) throws SQLException {
        // Delegates to OrmLite. With a raw type, callers cast query results themselves, as in
        // (ORMPlanStep) queryForId(id).
        return super.getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // The open-helper callback cannot throw SQLException, so the error is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors from the drop, such as a table that was never
                // created.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Rebuilds empty tables; no data is migrated.
        onCreate(database, connectionSource);
    }
}
