/*
 * Constants for the stats SQLite database: the file name, the battery table name, a millisecond
 * interval, and the statements that create and drop that table.
 */
package org.lansaza.lib.provider;

import org.lansaza.lib.provider.StatsContract.BatteryContract;

/**
 * Names and statements of the stats database, used by {@link StatsDatabaseHelper}.
 */
interface StatsDatabase {

    String DATABASE_NAME = "stats.db";

    String TABLE_NAME = "battery";

    /**
     * 5 * 1000 = 5000 ms, five seconds.
     */
    int UPDATE_INTERVAL_MS = 5 * 1000;

    /**
     * BatterySample stores its capture time in the _id primary key, so two samples with the same
     * millisecond share one key.
     */
    String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            BatteryContract._ID + " INTEGER PRIMARY KEY, \n" +
            BatteryContract.COLUMN_STATUS + " INTEGER, \n" +
            BatteryContract.COLUMN_PLUGGED + " INTEGER, \n" +
            BatteryContract.COLUMN_LEVEL + " INTEGER, \n" +
            BatteryContract.COLUMN_VOLT + " INTEGER, \n" +
            BatteryContract.COLUMN_TEMP + " INTEGER \n" +
            ")";

    String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
