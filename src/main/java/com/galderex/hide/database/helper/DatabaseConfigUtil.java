package com.galderex.hide.database.helper;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 *   This class writes a configuration file for ORMLite in the raw folder of the application
 * */
public class DatabaseConfigUtil
        extends OrmLiteConfigUtil
{
    /**
     * Run as a plain Java program off the device. Rerun it after changing any table class.
     */
    public static void main(String[] args) throws SQLException, IOException
    {
        writeConfigFile("ormlite_config.txt");
    }

}
