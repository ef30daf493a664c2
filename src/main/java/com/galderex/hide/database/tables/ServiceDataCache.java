package com.galderex.hide.database.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of cached server responses, looked up by url (and params for requests with a
 * body). timestamp is the time of storing in milliseconds, as text.
 */
@DatabaseTable(tableName = "ServiceDataCache")
public class ServiceDataCache {

    @DatabaseField(columnName = "primaryKey", generatedId = true)
    private int primaryKey;

    @DatabaseField(columnName = "url", index = true)
    public String url;

    @DatabaseField(columnName = "module")
    public String module;

    @DatabaseField(columnName = "response", dataType = DataType.LONG_STRING)
    public String response;

    @DatabaseField(columnName = "params", dataType = DataType.LONG_STRING)
    public String params;

    @DatabaseField(columnName = "timestamp")
    public String timestamp;

    public ServiceDataCache() {
    }
}
