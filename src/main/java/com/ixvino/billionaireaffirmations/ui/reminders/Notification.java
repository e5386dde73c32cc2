/*
 * Room stores the Java field id in the column notify_id. It is 0 until insert assigns a value.
 * Both text fields start as empty strings, so a row built without setters stores "" rather than
 * null.
 */
package com.ixvino.billionaireaffirmations.ui.reminders;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A message shown in the Reminders tab; created_datetime holds DateTime's ISO string.
 */
@Entity(tableName = "notifications")
public class Notification {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "notify_id")
    private int id;

    private String message = "";

    private String created_datetime = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated_datetime() {
        return created_datetime;
    }

    public void setCreated_datetime(String created_datetime) {
        this.created_datetime = created_datetime;
    }
}
