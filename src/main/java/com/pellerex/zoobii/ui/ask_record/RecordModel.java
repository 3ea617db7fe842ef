package com.pellerex.zoobii.ui.ask_record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recording of a device: its file name (imei_yyyyMMddHHmmss.amr) and path.
 */
@DatabaseTable(tableName = "record")
public class RecordModel {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String imei;
    @DatabaseField
    private String name;
    @DatabaseField
    private String path;

    RecordModel() {
    }

    public RecordModel(String imei, String name, String path) {
        this.imei = imei;
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
