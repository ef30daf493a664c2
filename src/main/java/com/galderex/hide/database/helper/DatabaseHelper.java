package com.galderex.hide.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galderex.hide.database.tables.ServiceDataCache;
import com.galderex.hide.database.tables.ViewInstaStoryStats;
import com.galderex.hide.models.ImageCache;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite database helper of the application
 * <p>
 * for performing Database operations
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Constants for the Name and Version of the Database to create
     */

    private static final String DATABASE_NAME = "HideDB.db";
    /**
     * Raising this value makes the framework call onUpgrade on installs that have an older
     * version.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Private data members
     */
    private Dao<ImageCache, Integer> imageCachesDao = null;
    private Dao<ServiceDataCache, Integer> serviceDataCacheDao = null;
    private Dao<ViewInstaStoryStats, Integer> viewInstaStoryStatsDao = null;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The onCreate makes a call to TableUtils
     * to create the corresponding tables in the Database
     *
     * @param sqLiteDatabase   : the SQLite database being created
     * @param connectionSource : Used construct datbase connection
     */
    @Override
    public void onCreate(
            SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource) {
        // Calling this a second time is harmless, since each table is created only if it is
        // absent.
        try {
            TableUtils.createTableIfNotExists(connectionSource,
                    ImageCache.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    ServiceDataCache.class);

            TableUtils.createTableIfNotExists(connectionSource,
                    ViewInstaStoryStats.class);

        } catch (SQLException e) {
            // The overridden signature cannot throw SQLException, so the failure is rethrown
            // unchecked and aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * The onUpgrade makes a call to TableUtils
     * to create any missing tables in the case of the Database upgrade to new version
     *
     * @param sqLiteDatabase   : the SQLite database being upgraded
     * @param connectionSource : Used construct datbase connection
     * @param oldVersion       : Earlier version of the database
     * @param newVersion       : Next version of the next database
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource,
            int oldVersion, int newVersion)
    {
        // Upgrades only add tables that are missing. Existing tables keep their columns and data,
        // so schema changes to an existing table are not applied here.
        try {
            TableUtils.createTableIfNotExists(connectionSource,
                    ImageCache.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    ServiceDataCache.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    ViewInstaStoryStats.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the ImageCache Dao for a CRUD(Create Read Update and Delete) Operations referred by ORMLite
     *
     * @return ImageCache connections wrapped over DAO
     * @throws SQLException : exception for the SQL ORMLite.
     */
    public Dao<ImageCache, Integer> getImageCachesDao() throws SQLException {
        // The DAO is created on first use and cached until close().
        if (imageCachesDao == null) {
            imageCachesDao = getDao(ImageCache.class);
        }
        return imageCachesDao;
    }

    public Dao<ServiceDataCache, Integer> getServiceDataCache() throws SQLException
    {
        if (serviceDataCacheDao == null) {
            serviceDataCacheDao = getDao(ServiceDataCache.class);
        }
        return serviceDataCacheDao;
    }

    public Dao<ViewInstaStoryStats, Integer> getViewInstaStroyStatsDao() throws SQLException {
        if (viewInstaStoryStatsDao == null) {
            viewInstaStoryStatsDao = getDao(ViewInstaStoryStats.class);
        }
        return viewInstaStoryStatsDao;
    }

    /**
     * Clears cached references and closes the helper
     */
    @Override
    public void close()
    {
        // Cleared DAOs are fetched again by their getters if the helper is used after closing.
        imageCachesDao = null;
        serviceDataCacheDao = null;
        viewInstaStoryStatsDao = null;
        context = null;
        super.close();
    }

}
