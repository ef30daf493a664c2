package com.galderex.hide.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table kept for the stories feature. DatabaseHelper creates it and offers its Dao;
 * nothing reads or writes rows.
 */
@DatabaseTable(tableName = "ViewInstaStoryStats")
public class ViewInstaStoryStats {

    @DatabaseField(columnName = "primaryKey", generatedId = true)
    private int primaryKey;

    public ViewInstaStoryStats() {
    }
}
