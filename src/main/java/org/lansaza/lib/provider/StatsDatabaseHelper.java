/*
 * Opens the stats database file at version 1 and creates the battery table when the file is first
 * created.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLog;

/**
 * A helper class to handle creation of the stats database.
 */

class StatsDatabaseHelper extends SQLiteOpenHelper {

  private static final String TAG = AppLog.tagFor(StatsDatabaseHelper.class);

  /**
   * If this number is raised, SQLiteOpenHelper calls onUpgrade, which has an empty body here, so
   * the existing table is left as it was.
   */
  private static final int DATABASE_VERSION = 1;

  public StatsDatabaseHelper(@NonNull Context context) {
    super(context, StatsDatabase.DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(StatsDatabase.CREATE_TABLE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
