/*
 * Defines the concrete Room database for fifteen tables. It creates and drops their schema, checks
 * each table's shape after a migration, sets up change tracking, wipes all rows on request and
 * hands out one shared DAO. Room calls createOpenHelper while initialising. The RoomOpenHelper
 * built there runs createAllTables on a fresh file. On an upgrade it runs onPreMigrate, the
 * configured migrations, validateMigration and onPostMigrate, and in every case onOpen last. The
 * same fifteen table names appear in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means editing all
 * five in step.
 */
package com.cymetra.haj.android.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cymetra.haj.android.interfaces.interface_daoReference;
import com.cymetra.haj.android.interfaces.interface_daoReference_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclass of Database_haj that supplies Room's schema callbacks, the invalidation tracker and the
 * DAO accessor. Room instantiates it and calls these overrides itself rather than through
 * application code.
 */
public final class Database_haj_Impl extends Database_haj {
  /**
   * Cached DAO, created at most once per database instance by myDao. It is volatile so the
   * unsynchronized null check in myDao sees a fully constructed object published by another
   * thread.
   */
  private volatile interface_daoReference _interfaceDaoReference;

  /**
   * Builds the SQLite helper that owns the database file. It wraps the schema logic below in a
   * RoomOpenHelper callback, combines it with the context and file name from Room's configuration,
   * and lets the configured factory create the concrete helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 3 is the schema version RoomOpenHelper compares against the file's stored
    // version to decide between create, upgrade or plain open. Bumping it without a matching
    // migration sends an existing install down Room's missing-migration path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs only when the database file has no schema yet. The statements must produce exactly
      // the columns, types, NOT NULL flags and keys that validateMigration expects, or a later
      // migration check will fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // rule is keyed by its title text, so two rules with the same title cannot coexist. All
        // three columns are NOT NULL, matching the true flags in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rule` (`title` TEXT NOT NULL, `sync_id` TEXT NOT NULL, `sync_status` TEXT NOT NULL, PRIMARY KEY(`title`))");
        // The column `index` is backquoted because INDEX is an SQL keyword. Every column except id
        // is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kgz_task` (`title` TEXT, `index` INTEGER, `act_id` INTEGER, `rul_ids` TEXT, `dte_id` INTEGER, `days` INTEGER, `score` INTEGER, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Primary key is a TEXT id, so row identity is a string chosen by the caller rather than a
        // number SQLite assigns. The column name date_submited must be kept exactly as spelled
        // here and in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kgz_task_user` (`act_id` INTEGER, `description` TEXT, `done` INTEGER, `usr_id` TEXT, `tsk_id` INTEGER, `sync_status` TEXT, `date_synced` TEXT, `sync_id` TEXT, `date_submited` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kgz_action` (`title` TEXT, `index` INTEGER, `act_cat_id` INTEGER, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // person has two required text columns, pid and the key id. Every other column may be
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `person` (`name` TEXT, `family` TEXT, `pg` TEXT, `pid` TEXT NOT NULL, `pt` TEXT, `mecca_name` TEXT, `line` INTEGER, `maktab` INTEGER, `color` TEXT, `medina_order` TEXT, `medina_name` TEXT, `sync_id` TEXT, `sync_status` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // sos is the only table whose key is AUTOINCREMENT, so SQLite assigns ids that never reuse
        // a value, even after rows are deleted. The six data columns before sync_id are all NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sos` (`lat` TEXT NOT NULL, `lon` TEXT NOT NULL, `gps_type` TEXT NOT NULL, `sos_type` TEXT NOT NULL, `national_number` TEXT NOT NULL, `saved` INTEGER NOT NULL, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phone` (`id` TEXT NOT NULL, `number` TEXT NOT NULL, `sync_id` TEXT, `sync_status` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `place` (`id` INTEGER NOT NULL, `name` TEXT, `latlon` TEXT, `type` TEXT, `icon` TEXT, `description` TEXT, `photo` TEXT, `address` TEXT, `number` TEXT, `sync_id` TEXT, `sync_status` TEXT, PRIMARY KEY(`id`))");
        // Unlike the other index columns, `index` and frm_cat_id here are NOT NULL.
        // validateMigration marks both as required to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `b3_ahkam_form` (`title` TEXT, `index` INTEGER NOT NULL, `frm_cat_id` INTEGER NOT NULL, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `b3_ahkam_field` (`title` TEXT, `frm_cat_id` INTEGER, `frm_id` INTEGER, `index` INTEGER, `datatype` TEXT, `score` INTEGER, `sync_id` TEXT, `sync_status` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // This table spells its column date_submitted, unlike date_submited in the task_user
        // tables. Queries and validation must use each table's own spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `b3_ahkam_field_value` (`frm_cat_id` INTEGER, `frm_id` INTEGER, `fld_id` INTEGER, `value` TEXT, `date_submitted` TEXT, `usr_id` TEXT, `date_synced` TEXT, `sync_id` TEXT, `sync_status` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `b3_ahkam_form_category` (`title` TEXT, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // skn_action, skn_task_user and skn_task repeat the column layouts of kgz_action,
        // kgz_task_user and kgz_task. A change to one family does not carry over to the other by
        // itself.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `skn_action` (`title` TEXT, `index` INTEGER, `act_cat_id` INTEGER, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `skn_task_user` (`act_id` INTEGER, `description` TEXT, `done` INTEGER, `usr_id` TEXT, `tsk_id` INTEGER, `sync_status` TEXT, `date_synced` TEXT, `sync_id` TEXT, `date_submited` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `skn_task` (`title` TEXT, `index` INTEGER, `act_id` INTEGER, `rul_ids` TEXT, `dte_id` INTEGER, `days` INTEGER, `score` INTEGER, `sync_id` TEXT, `sync_status` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the schema identity string that RoomOpenHelper reads on later
        // opens to detect a schema that does not match this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id even if this runs again. The string
        // must equal the first identity argument passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6326d00b158fe761ea4b20db3341cbb8')");
      }

      // Removes every entity table, for example when Room falls back to a destructive rebuild.
      // room_master_table is left in place, and createAllTables then overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `rule`");
        _db.execSQL("DROP TABLE IF EXISTS `kgz_task`");
        _db.execSQL("DROP TABLE IF EXISTS `kgz_task_user`");
        _db.execSQL("DROP TABLE IF EXISTS `kgz_action`");
        _db.execSQL("DROP TABLE IF EXISTS `person`");
        _db.execSQL("DROP TABLE IF EXISTS `sos`");
        _db.execSQL("DROP TABLE IF EXISTS `phone`");
        _db.execSQL("DROP TABLE IF EXISTS `place`");
        _db.execSQL("DROP TABLE IF EXISTS `b3_ahkam_form`");
        _db.execSQL("DROP TABLE IF EXISTS `b3_ahkam_field`");
        _db.execSQL("DROP TABLE IF EXISTS `b3_ahkam_field_value`");
        _db.execSQL("DROP TABLE IF EXISTS `b3_ahkam_form_category`");
        _db.execSQL("DROP TABLE IF EXISTS `skn_action`");
        _db.execSQL("DROP TABLE IF EXISTS `skn_task_user`");
        _db.execSQL("DROP TABLE IF EXISTS `skn_task`");
      }

      // Called once after createAllTables on a brand-new file. It forwards to each callback
      // registered on the RoomDatabase, in registration order, passing the same database handle.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped entirely.
        if (mCallbacks != null) {
          // Size is read once before the loop, so callbacks added while the loop runs are not
          // visited in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration. The steps are ordered so that callbacks
      // see a database that is already recorded and change-tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle on the RoomDatabase so later queries and transactions use this
        // connection.
        mDatabase = _db;
        // Sets up the invalidation tracker's bookkeeping on this connection before any callback
        // code can write, so those writes are observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before the registered migrations touch the schema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS content-sync triggers. None of the tables created here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After migrations, compares each table's live structure with the expected one and throws on
      // the first mismatch, so later tables go unchecked in that run. Each expected table is
      // described by column name, type, NOT NULL flag and primary-key position, with no foreign
      // keys and no indices.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count; it only sizes the map. In TableInfo.Column the
        // boolean is NOT NULL and the last number is the column's position in the primary key,
        // with 0 meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsRule = new HashMap<String, TableInfo.Column>(3);
        // title is key position 1 and required, matching PRIMARY KEY(`title`) with TEXT NOT NULL
        // in createAllTables.
        _columnsRule.put("title", new TableInfo.Column("title", "TEXT", true, 1));
        _columnsRule.put("sync_id", new TableInfo.Column("sync_id", "TEXT", true, 0));
        _columnsRule.put("sync_status", new TableInfo.Column("sync_status", "TEXT", true, 0));
        // Empty sets assert the table has no foreign keys and no indices. Adding either to the
        // CREATE statement without updating these sets makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRule = new TableInfo("rule", _columnsRule, _foreignKeysRule, _indicesRule);
        // Reads the actual column, foreign-key and index layout of the table from the open
        // database.
        final TableInfo _existingRule = TableInfo.read(_db, "rule");
        // Equality covers the table name, every column's name, type, NOT NULL flag and key
        // position, plus the foreign-key and index sets. For example, a migration that leaves
        // sync_id nullable makes the two differ and triggers the exception.
        if (!_infoRule.equals(_existingRule)) {
          // The message prints the expected and the found structure one after the other, so the
          // differing column can be read directly from the exception.
          throw new IllegalStateException("Migration didn't properly handle rule(com.cymetra.haj.android.sampleClasses.RULE).\n"
                  + " Expected:\n" + _infoRule + "\n"
                  + " Found:\n" + _existingRule);
        }
        final HashMap<String, TableInfo.Column> _columnsKgzTask = new HashMap<String, TableInfo.Column>(10);
        _columnsKgzTask.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsKgzTask.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsKgzTask.put("act_id", new TableInfo.Column("act_id", "INTEGER", false, 0));
        _columnsKgzTask.put("rul_ids", new TableInfo.Column("rul_ids", "TEXT", false, 0));
        _columnsKgzTask.put("dte_id", new TableInfo.Column("dte_id", "INTEGER", false, 0));
        _columnsKgzTask.put("days", new TableInfo.Column("days", "INTEGER", false, 0));
        _columnsKgzTask.put("score", new TableInfo.Column("score", "INTEGER", false, 0));
        _columnsKgzTask.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsKgzTask.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        // id is the sole primary key, so its position is 1. The nine other columns carry position
        // 0 and NOT NULL false, matching the nullable columns in the CREATE statement.
        _columnsKgzTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKgzTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKgzTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKgzTask = new TableInfo("kgz_task", _columnsKgzTask, _foreignKeysKgzTask, _indicesKgzTask);
        final TableInfo _existingKgzTask = TableInfo.read(_db, "kgz_task");
        if (!_infoKgzTask.equals(_existingKgzTask)) {
          throw new IllegalStateException("Migration didn't properly handle kgz_task(com.cymetra.haj.android.sampleClasses.KGZ_TASK).\n"
                  + " Expected:\n" + _infoKgzTask + "\n"
                  + " Found:\n" + _existingKgzTask);
        }
        final HashMap<String, TableInfo.Column> _columnsKgzTaskUser = new HashMap<String, TableInfo.Column>(10);
        _columnsKgzTaskUser.put("act_id", new TableInfo.Column("act_id", "INTEGER", false, 0));
        _columnsKgzTaskUser.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsKgzTaskUser.put("done", new TableInfo.Column("done", "INTEGER", false, 0));
        _columnsKgzTaskUser.put("usr_id", new TableInfo.Column("usr_id", "TEXT", false, 0));
        _columnsKgzTaskUser.put("tsk_id", new TableInfo.Column("tsk_id", "INTEGER", false, 0));
        _columnsKgzTaskUser.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsKgzTaskUser.put("date_synced", new TableInfo.Column("date_synced", "TEXT", false, 0));
        _columnsKgzTaskUser.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsKgzTaskUser.put("date_submited", new TableInfo.Column("date_submited", "TEXT", false, 0));
        // The key is declared TEXT here and must stay TEXT in the CREATE statement; an INTEGER
        // column would not compare equal.
        _columnsKgzTaskUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKgzTaskUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKgzTaskUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKgzTaskUser = new TableInfo("kgz_task_user", _columnsKgzTaskUser, _foreignKeysKgzTaskUser, _indicesKgzTaskUser);
        final TableInfo _existingKgzTaskUser = TableInfo.read(_db, "kgz_task_user");
        if (!_infoKgzTaskUser.equals(_existingKgzTaskUser)) {
          throw new IllegalStateException("Migration didn't properly handle kgz_task_user(com.cymetra.haj.android.sampleClasses.KGZ_TASK_USER).\n"
                  + " Expected:\n" + _infoKgzTaskUser + "\n"
                  + " Found:\n" + _existingKgzTaskUser);
        }
        final HashMap<String, TableInfo.Column> _columnsKgzAction = new HashMap<String, TableInfo.Column>(6);
        _columnsKgzAction.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsKgzAction.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsKgzAction.put("act_cat_id", new TableInfo.Column("act_cat_id", "INTEGER", false, 0));
        _columnsKgzAction.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsKgzAction.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsKgzAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKgzAction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKgzAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKgzAction = new TableInfo("kgz_action", _columnsKgzAction, _foreignKeysKgzAction, _indicesKgzAction);
        final TableInfo _existingKgzAction = TableInfo.read(_db, "kgz_action");
        if (!_infoKgzAction.equals(_existingKgzAction)) {
          throw new IllegalStateException("Migration didn't properly handle kgz_action(com.cymetra.haj.android.sampleClasses.KGZ_ACTION).\n"
                  + " Expected:\n" + _infoKgzAction + "\n"
                  + " Found:\n" + _existingKgzAction);
        }
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(14);
        _columnsPerson.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPerson.put("family", new TableInfo.Column("family", "TEXT", false, 0));
        _columnsPerson.put("pg", new TableInfo.Column("pg", "TEXT", false, 0));
        // pid is required but not part of the key, so its entry is true with position 0.
        _columnsPerson.put("pid", new TableInfo.Column("pid", "TEXT", true, 0));
        _columnsPerson.put("pt", new TableInfo.Column("pt", "TEXT", false, 0));
        _columnsPerson.put("mecca_name", new TableInfo.Column("mecca_name", "TEXT", false, 0));
        _columnsPerson.put("line", new TableInfo.Column("line", "INTEGER", false, 0));
        _columnsPerson.put("maktab", new TableInfo.Column("maktab", "INTEGER", false, 0));
        _columnsPerson.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsPerson.put("medina_order", new TableInfo.Column("medina_order", "TEXT", false, 0));
        _columnsPerson.put("medina_name", new TableInfo.Column("medina_name", "TEXT", false, 0));
        _columnsPerson.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsPerson.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsPerson.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "person");
        if (!_infoPerson.equals(_existingPerson)) {
          throw new IllegalStateException("Migration didn't properly handle person(com.cymetra.haj.android.sampleClasses.PERSON).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        // Nine entries: six required data columns, two nullable sync columns and the key.
        final HashMap<String, TableInfo.Column> _columnsSos = new HashMap<String, TableInfo.Column>(9);
        _columnsSos.put("lat", new TableInfo.Column("lat", "TEXT", true, 0));
        _columnsSos.put("lon", new TableInfo.Column("lon", "TEXT", true, 0));
        _columnsSos.put("gps_type", new TableInfo.Column("gps_type", "TEXT", true, 0));
        _columnsSos.put("sos_type", new TableInfo.Column("sos_type", "TEXT", true, 0));
        _columnsSos.put("national_number", new TableInfo.Column("national_number", "TEXT", true, 0));
        _columnsSos.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0));
        _columnsSos.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsSos.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        // The AUTOINCREMENT key is still described as INTEGER, required, position 1; TableInfo
        // does not record the AUTOINCREMENT keyword.
        _columnsSos.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSos = new TableInfo("sos", _columnsSos, _foreignKeysSos, _indicesSos);
        final TableInfo _existingSos = TableInfo.read(_db, "sos");
        if (!_infoSos.equals(_existingSos)) {
          throw new IllegalStateException("Migration didn't properly handle sos(com.cymetra.haj.android.sampleClasses.SOS_CALL).\n"
                  + " Expected:\n" + _infoSos + "\n"
                  + " Found:\n" + _existingSos);
        }
        // phone is keyed by a TEXT id and requires a number; only the two sync columns may be
        // null.
        final HashMap<String, TableInfo.Column> _columnsPhone = new HashMap<String, TableInfo.Column>(4);
        _columnsPhone.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhone.put("number", new TableInfo.Column("number", "TEXT", true, 0));
        _columnsPhone.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsPhone.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhone = new TableInfo("phone", _columnsPhone, _foreignKeysPhone, _indicesPhone);
        final TableInfo _existingPhone = TableInfo.read(_db, "phone");
        if (!_infoPhone.equals(_existingPhone)) {
          throw new IllegalStateException("Migration didn't properly handle phone(com.cymetra.haj.android.sampleClasses.PHONE).\n"
                  + " Expected:\n" + _infoPhone + "\n"
                  + " Found:\n" + _existingPhone);
        }
        final HashMap<String, TableInfo.Column> _columnsPlace = new HashMap<String, TableInfo.Column>(11);
        _columnsPlace.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlace.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPlace.put("latlon", new TableInfo.Column("latlon", "TEXT", false, 0));
        _columnsPlace.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsPlace.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsPlace.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPlace.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsPlace.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsPlace.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsPlace.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsPlace.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlace = new TableInfo("place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final TableInfo _existingPlace = TableInfo.read(_db, "place");
        if (!_infoPlace.equals(_existingPlace)) {
          throw new IllegalStateException("Migration didn't properly handle place(com.cymetra.haj.android.sampleClasses.PLACE).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        final HashMap<String, TableInfo.Column> _columnsB3AhkamForm = new HashMap<String, TableInfo.Column>(6);
        _columnsB3AhkamForm.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        // These two true flags mirror the NOT NULL on `index` and frm_cat_id in createAllTables.
        // The same columns in b3_ahkam_field stay nullable.
        _columnsB3AhkamForm.put("index", new TableInfo.Column("index", "INTEGER", true, 0));
        _columnsB3AhkamForm.put("frm_cat_id", new TableInfo.Column("frm_cat_id", "INTEGER", true, 0));
        _columnsB3AhkamForm.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsB3AhkamForm.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsB3AhkamForm.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysB3AhkamForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesB3AhkamForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoB3AhkamForm = new TableInfo("b3_ahkam_form", _columnsB3AhkamForm, _foreignKeysB3AhkamForm, _indicesB3AhkamForm);
        final TableInfo _existingB3AhkamForm = TableInfo.read(_db, "b3_ahkam_form");
        if (!_infoB3AhkamForm.equals(_existingB3AhkamForm)) {
          throw new IllegalStateException("Migration didn't properly handle b3_ahkam_form(com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM).\n"
                  + " Expected:\n" + _infoB3AhkamForm + "\n"
                  + " Found:\n" + _existingB3AhkamForm);
        }
        final HashMap<String, TableInfo.Column> _columnsB3AhkamField = new HashMap<String, TableInfo.Column>(9);
        _columnsB3AhkamField.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsB3AhkamField.put("frm_cat_id", new TableInfo.Column("frm_cat_id", "INTEGER", false, 0));
        _columnsB3AhkamField.put("frm_id", new TableInfo.Column("frm_id", "INTEGER", false, 0));
        _columnsB3AhkamField.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsB3AhkamField.put("datatype", new TableInfo.Column("datatype", "TEXT", false, 0));
        _columnsB3AhkamField.put("score", new TableInfo.Column("score", "INTEGER", false, 0));
        _columnsB3AhkamField.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsB3AhkamField.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsB3AhkamField.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysB3AhkamField = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesB3AhkamField = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoB3AhkamField = new TableInfo("b3_ahkam_field", _columnsB3AhkamField, _foreignKeysB3AhkamField, _indicesB3AhkamField);
        final TableInfo _existingB3AhkamField = TableInfo.read(_db, "b3_ahkam_field");
        if (!_infoB3AhkamField.equals(_existingB3AhkamField)) {
          throw new IllegalStateException("Migration didn't properly handle b3_ahkam_field(com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD).\n"
                  + " Expected:\n" + _infoB3AhkamField + "\n"
                  + " Found:\n" + _existingB3AhkamField);
        }
        final HashMap<String, TableInfo.Column> _columnsB3AhkamFieldValue = new HashMap<String, TableInfo.Column>(10);
        _columnsB3AhkamFieldValue.put("frm_cat_id", new TableInfo.Column("frm_cat_id", "INTEGER", false, 0));
        _columnsB3AhkamFieldValue.put("frm_id", new TableInfo.Column("frm_id", "INTEGER", false, 0));
        _columnsB3AhkamFieldValue.put("fld_id", new TableInfo.Column("fld_id", "INTEGER", false, 0));
        _columnsB3AhkamFieldValue.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        // Spelled date_submitted, unlike the date_submited column checked in the task_user tables.
        _columnsB3AhkamFieldValue.put("date_submitted", new TableInfo.Column("date_submitted", "TEXT", false, 0));
        _columnsB3AhkamFieldValue.put("usr_id", new TableInfo.Column("usr_id", "TEXT", false, 0));
        _columnsB3AhkamFieldValue.put("date_synced", new TableInfo.Column("date_synced", "TEXT", false, 0));
        _columnsB3AhkamFieldValue.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsB3AhkamFieldValue.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsB3AhkamFieldValue.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysB3AhkamFieldValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesB3AhkamFieldValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoB3AhkamFieldValue = new TableInfo("b3_ahkam_field_value", _columnsB3AhkamFieldValue, _foreignKeysB3AhkamFieldValue, _indicesB3AhkamFieldValue);
        final TableInfo _existingB3AhkamFieldValue = TableInfo.read(_db, "b3_ahkam_field_value");
        if (!_infoB3AhkamFieldValue.equals(_existingB3AhkamFieldValue)) {
          throw new IllegalStateException("Migration didn't properly handle b3_ahkam_field_value(com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD_VALUE).\n"
                  + " Expected:\n" + _infoB3AhkamFieldValue + "\n"
                  + " Found:\n" + _existingB3AhkamFieldValue);
        }
        final HashMap<String, TableInfo.Column> _columnsB3AhkamFormCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsB3AhkamFormCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsB3AhkamFormCategory.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsB3AhkamFormCategory.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsB3AhkamFormCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysB3AhkamFormCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesB3AhkamFormCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoB3AhkamFormCategory = new TableInfo("b3_ahkam_form_category", _columnsB3AhkamFormCategory, _foreignKeysB3AhkamFormCategory, _indicesB3AhkamFormCategory);
        final TableInfo _existingB3AhkamFormCategory = TableInfo.read(_db, "b3_ahkam_form_category");
        if (!_infoB3AhkamFormCategory.equals(_existingB3AhkamFormCategory)) {
          throw new IllegalStateException("Migration didn't properly handle b3_ahkam_form_category(com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM_CATEGORY).\n"
                  + " Expected:\n" + _infoB3AhkamFormCategory + "\n"
                  + " Found:\n" + _existingB3AhkamFormCategory);
        }
        // The skn_ tables are validated against the same column sets as their kgz_ counterparts,
        // since their CREATE statements match.
        final HashMap<String, TableInfo.Column> _columnsSknAction = new HashMap<String, TableInfo.Column>(6);
        _columnsSknAction.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSknAction.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsSknAction.put("act_cat_id", new TableInfo.Column("act_cat_id", "INTEGER", false, 0));
        _columnsSknAction.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsSknAction.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsSknAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSknAction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSknAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSknAction = new TableInfo("skn_action", _columnsSknAction, _foreignKeysSknAction, _indicesSknAction);
        final TableInfo _existingSknAction = TableInfo.read(_db, "skn_action");
        if (!_infoSknAction.equals(_existingSknAction)) {
          throw new IllegalStateException("Migration didn't properly handle skn_action(com.cymetra.haj.android.sampleClasses.SKN_ACTION).\n"
                  + " Expected:\n" + _infoSknAction + "\n"
                  + " Found:\n" + _existingSknAction);
        }
        final HashMap<String, TableInfo.Column> _columnsSknTaskUser = new HashMap<String, TableInfo.Column>(10);
        _columnsSknTaskUser.put("act_id", new TableInfo.Column("act_id", "INTEGER", false, 0));
        _columnsSknTaskUser.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsSknTaskUser.put("done", new TableInfo.Column("done", "INTEGER", false, 0));
        _columnsSknTaskUser.put("usr_id", new TableInfo.Column("usr_id", "TEXT", false, 0));
        _columnsSknTaskUser.put("tsk_id", new TableInfo.Column("tsk_id", "INTEGER", false, 0));
        _columnsSknTaskUser.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsSknTaskUser.put("date_synced", new TableInfo.Column("date_synced", "TEXT", false, 0));
        _columnsSknTaskUser.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsSknTaskUser.put("date_submited", new TableInfo.Column("date_submited", "TEXT", false, 0));
        _columnsSknTaskUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSknTaskUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSknTaskUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSknTaskUser = new TableInfo("skn_task_user", _columnsSknTaskUser, _foreignKeysSknTaskUser, _indicesSknTaskUser);
        final TableInfo _existingSknTaskUser = TableInfo.read(_db, "skn_task_user");
        if (!_infoSknTaskUser.equals(_existingSknTaskUser)) {
          throw new IllegalStateException("Migration didn't properly handle skn_task_user(com.cymetra.haj.android.sampleClasses.SKN_TASK_USER).\n"
                  + " Expected:\n" + _infoSknTaskUser + "\n"
                  + " Found:\n" + _existingSknTaskUser);
        }
        final HashMap<String, TableInfo.Column> _columnsSknTask = new HashMap<String, TableInfo.Column>(10);
        _columnsSknTask.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSknTask.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsSknTask.put("act_id", new TableInfo.Column("act_id", "INTEGER", false, 0));
        _columnsSknTask.put("rul_ids", new TableInfo.Column("rul_ids", "TEXT", false, 0));
        _columnsSknTask.put("dte_id", new TableInfo.Column("dte_id", "INTEGER", false, 0));
        _columnsSknTask.put("days", new TableInfo.Column("days", "INTEGER", false, 0));
        _columnsSknTask.put("score", new TableInfo.Column("score", "INTEGER", false, 0));
        _columnsSknTask.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsSknTask.put("sync_status", new TableInfo.Column("sync_status", "TEXT", false, 0));
        _columnsSknTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSknTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSknTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSknTask = new TableInfo("skn_task", _columnsSknTask, _foreignKeysSknTask, _indicesSknTask);
        final TableInfo _existingSknTask = TableInfo.read(_db, "skn_task");
        if (!_infoSknTask.equals(_existingSknTask)) {
          throw new IllegalStateException("Migration didn't properly handle skn_task(com.cymetra.haj.android.sampleClasses.SKN_TASK).\n"
                  + " Expected:\n" + _infoSknTask + "\n"
                  + " Found:\n" + _existingSknTask);
        }
      }

      // Nothing is done after migrations and validation finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "6326d00b158fe761ea4b20db3341cbb8", "9d27fbfc21be981a9b3f05e11d502585");
    // The helper opens the file under the configured name, which Room takes from its builder, and
    // routes create, upgrade and open events to the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
      .name(configuration.name)
      .callback(_openCallback)
      .build();
    // The factory from Room's configuration decides which SQLite helper implementation is used.
    // This method only supplies the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Creates the tracker that lets observers learn which tables changed after writes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views that would map
    // onto base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These are the fifteen tables whose changes are tracked. A table created but left out of this
    // list would never notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rule","kgz_task","kgz_task_user","kgz_action","person","sos","phone","place","b3_ahkam_form","b3_ahkam_field","b3_ahkam_field_value","b3_ahkam_form_category","skn_action","skn_task_user","skn_task");
  }

  /**
   * Deletes every row from all fifteen tables in one transaction while keeping the schema, then
   * checkpoints and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block while they run.
    super.assertNotMainThread();
    // Opens or reuses a writable connection, so the method works even if nothing has queried the
    // database yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins through the RoomDatabase so its own transaction bookkeeping sees this transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rule`");
      _db.execSQL("DELETE FROM `kgz_task`");
      _db.execSQL("DELETE FROM `kgz_task_user`");
      _db.execSQL("DELETE FROM `kgz_action`");
      _db.execSQL("DELETE FROM `person`");
      // DELETE does not reset the AUTOINCREMENT counter kept by SQLite. If sos held ids 1 to 5,
      // the next inserted row still gets 6.
      _db.execSQL("DELETE FROM `sos`");
      _db.execSQL("DELETE FROM `phone`");
      _db.execSQL("DELETE FROM `place`");
      _db.execSQL("DELETE FROM `b3_ahkam_form`");
      _db.execSQL("DELETE FROM `b3_ahkam_field`");
      _db.execSQL("DELETE FROM `b3_ahkam_field_value`");
      _db.execSQL("DELETE FROM `b3_ahkam_form_category`");
      _db.execSQL("DELETE FROM `skn_action`");
      _db.execSQL("DELETE FROM `skn_task_user`");
      _db.execSQL("DELETE FROM `skn_task`");
      // Only reached if every DELETE succeeded. If one throws, endTransaction rolls back all
      // fifteen and the exception propagates after the finally block.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, so the transaction is never left open by this method.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main file. The
      // returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // it is still active here and VACUUM is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to reclaim the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the single DAO bound to this database, creating it on first call.
   */
  @Override
  public interface_daoReference myDao() {
    // Fast path without locking. Once the field is set, every later call returns here.
    if (_interfaceDaoReference != null) {
      return _interfaceDaoReference;
    } else {
      // Locks on this database so two threads racing past the first check cannot both construct a
      // DAO.
      synchronized(this) {
        // Checked again under the lock because another thread may have set the field between the
        // first check and acquiring the lock.
        if(_interfaceDaoReference == null) {
          // The DAO is built around this database instance, so its queries use the connection and
          // tracker set up above.
          _interfaceDaoReference = new interface_daoReference_Impl(this);
        }
        // Returns from inside the lock, so a caller that just created the DAO and one that found
        // it already set get the same object.
        return _interfaceDaoReference;
      }
    }
  }
}
