/*
 * ORMLite SQLite helper for a single DriveQuestion table, shared through a lazily created
 * instance. The constructor and onCreate both create the table only if it is absent; onUpgrade
 * drops and recreates it, so stored rows are lost on a version change. The question DAO is fetched
 * once and cached until close clears it.
 */
package com.velrerel.students.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrerel.students.AppConfig;
import com.velrerel.students.bean.DriveQuestion;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  /**
   * Built by the first getInstance call and reused afterwards; Context arguments in later calls
   * are ignored.
   */
  private static DatabaseHelper instance;

  private static final String logTag = DatabaseHelper.class.getName();

  // 设置管理数据库的操作类
  private Dao<DriveQuestion, Integer> questionDao = null;

  public DatabaseHelper(Context context) {
    // Schema version 1; raising it makes onUpgrade drop and recreate the table.
    super(context, AppConfig.DB_NAME, null, 1);
    try {
      // A creation failure here is printed and swallowed, so construction still completes.
      createTables();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseHelper(context);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    try {
      createTables();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
      int oldVersion, int newVersion) {
    try {
      // Dropping first makes the new table match the current DriveQuestion mapping; the true
      // argument tells ORMLite to ignore errors such as a missing table.
      dropTables();
      createTables();
    } catch (SQLException e) {
      Log.e(logTag, "更新数据库失败", e);
    }
  }

  @Override
  public void close() {
    super.close();
    // Cleared so a later getQuestionDao call fetches a new DAO instead of reusing the old one.
    questionDao = null;
  }

  private void createTables() throws SQLException {
    try {
      TableUtils.createTableIfNotExists(connectionSource, DriveQuestion.class);
    } catch (SQLException e) {
      Log.e(logTag, "创建数据库失败", e);
      // Rethrown after logging so the callers above decide how to handle it.
      throw e;
    }
  }

  private void dropTables() throws SQLException {
    try {
      TableUtils.dropTable(connectionSource, DriveQuestion.class, true);
    } catch (SQLException e) {
      Log.e(logTag, "删除数据库失败", e);
      throw e;
    }
  }

  public Dao<DriveQuestion, Integer> getQuestionDao() throws SQLException {
    if (questionDao == null) {
      // getDao runs only when nothing is cached; later calls return the same DAO until close.
      questionDao = getDao(DriveQuestion.class);
    }
    return questionDao;
  }
}
