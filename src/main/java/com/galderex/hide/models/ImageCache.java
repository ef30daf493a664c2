/*
 * Maps one row of the ImageCache table through ORMLite annotations. Each row has a
 * database-assigned integer key, an indexed string id built from two parts by
 * Utilities.prepareIdForImageCache, the image as a byte-array column, and an updatedOn timestamp.
 * Rows are found by the composite id, and replacing the bytes through setImageBytes moves the
 * timestamp along with them.
 */
package com.galderex.hide.models;

import com.galderex.hide.utils.Utilities;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ImageCache")
public class ImageCache {

    /**
     * generatedId makes the database assign this key on insert, so a newly built object holds 0
     * here until ORMLite saves it.
     */
    @DatabaseField(columnName = "primaryKey", generatedId = true)
    private int primaryKey;

    /**
     * Indexed so lookups by the composite id don't have to scan the whole table.
     */
    @DatabaseField(columnName = "id", index = true)
    private String id;

    @DatabaseField(columnName = "imageBytes", dataType = DataType.BYTE_ARRAY)
    private byte[] imageBytes;

    /**
     * Set when the object is created and reset by setImageBytes.
     */
    @DatabaseField(columnName = "updatedOn")
    private Date updatedOn = new Date();


    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows back.
     */
    public ImageCache() {

    }

    /**
     * Builds the id from ownerId and title through prepareId, and stores the bytes directly rather
     * than through setImageBytes.
     */
    public ImageCache(String ownerId, String title, byte[] imageBytes) {
        this.id = prepareId(ownerId, title);
        this.imageBytes = imageBytes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        this.updatedOn = new Date();
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public String prepareId(String myUid, String urlId) {
        return Utilities.prepareIdForImageCache(myUid, urlId);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }
}
