package com.ralrevio.support.database;

import com.j256.ormlite.field.DatabaseField;

public abstract class StdDao {

    public static final String ID = "id";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    public int getId() {
        return id;
    }

    /**
     * Returns the same generated key as getId.
     */
    public int getDbId() {
        return id;
    }
}
