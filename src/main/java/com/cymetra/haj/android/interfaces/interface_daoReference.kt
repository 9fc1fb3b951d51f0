/*
 * Room data-access interface over the app's local SQLite tables, whose implementation Room
 * generates from the annotations. Each annotated method becomes a query, insert, update or delete
 * on the entity type it names. Raw-query methods run SQL that callers build and return cursors,
 * numbers or entity lists mapped by column name. Those lists serve the get_unsynced_* readers.
 * Reporting queries link RULE rows to KGZ or SKN task tables by substring matches on rul_ids,
 * attach each task's user-progress row, and flatten the result into JOIN_TASK or CHART_DATA rows.
 * Inserts replace rows on key conflict instead of failing.
 */
package com.cymetra.haj.android.interfaces

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD_VALUE
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM_CATEGORY
import com.cymetra.haj.android.sampleClasses.CHART_DATA
import com.cymetra.haj.android.sampleClasses.JOIN_PERSON
import com.cymetra.haj.android.sampleClasses.JOIN_PHONE
import com.cymetra.haj.android.sampleClasses.JOIN_TASK
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION
import com.cymetra.haj.android.sampleClasses.KGZ_TASK
import com.cymetra.haj.android.sampleClasses.KGZ_TASK_USER
import com.cymetra.haj.android.sampleClasses.PERSON
import com.cymetra.haj.android.sampleClasses.PHONE
import com.cymetra.haj.android.sampleClasses.PLACE
import com.cymetra.haj.android.sampleClasses.RULE
import com.cymetra.haj.android.sampleClasses.SKN_ACTION
import com.cymetra.haj.android.sampleClasses.SKN_TASK
import com.cymetra.haj.android.sampleClasses.SKN_TASK_USER
import com.cymetra.haj.android.sampleClasses.SOS_CALL

@Dao
interface interface_daoReference {

    /**
     * Runs SQL built by the caller and reads the returned Int from the query's result set.
     */
    @RawQuery
    fun execute_generic_query(query: SupportSQLiteQuery): Int

    /**
     * Returns an open Cursor over the caller's SQL; the caller owns it and must close it.
     */
    @RawQuery
    fun get_generic_form_cursor(query: SupportSQLiteQuery): Cursor

    /**
     * Same contract as get_generic_form_cursor: the caller builds the query and closes the Cursor.
     */
    @RawQuery
    fun get_generic_field_cursor(query: SupportSQLiteQuery): Cursor

    /**
     * Same mechanism as execute_generic_query; the Int comes from the result of the caller's
     * statement.
     */
    @RawQuery
    fun correctSyncStatuses(query: SupportSQLiteQuery): Int

    /**
     * Looks up one phone by its id column and returns null when no row matches.
     */
    @Query("SELECT * FROM phone WHERE id=:id")
    fun get_phone(id: String): PHONE?

    @Query("select * from rule")
    fun get_allRules(): List<RULE>


    /**
     * This is a prefix match: act_cat_id "3" keeps ids 3, 31 and 305 because LIKE compares the
     * values as text. `index` is quoted because INDEX is an SQL keyword.
     */
    @Query("select * from `KGZ_ACTION` WHERE id like ''||:act_cat_id||'%' order by `index`")
    fun get_all_kgz_actions(act_cat_id: String): List<KGZ_ACTION>

    /**
     * Returns the same rows as get_allRules, since nothing here restricts them.
     */
    @Query("SELECT * FROM RULE")
    fun get_all_skn_rules(): List<RULE>


    /**
     * Concatenates the distinct rul_ids strings of skn_task with commas. Distinctness applies to
     * whole strings, so "1,2" and "2,3" give "1,2,2,3" in some order. With no skn_task rows,
     * group_concat yields SQL NULL.
     */
    @Query("select group_concat(rul_ids) from (select distinct rul_ids from skn_task)")
    fun get_rulesForEskan(): String

    /**
     * Loads the whole SKN_ACTION table with no filter or sort.
     */
    @Query("SELECT * FROM SKN_ACTION")
    fun get_all_skn_actions(): List<SKN_ACTION>

    /**
     * Counts every KGZ_ACTION row regardless of category.
     */
    @Query("select COUNT(*) from KGZ_ACTION")
    fun count_allActions(): Int

    /**
     * Counts every kgz_task row; count_kargozarActivities runs the same query.
     */
    @Query("select COUNT(*) from kgz_task")
    fun count_allTasks(): Int

    @Query("select COUNT(*) from PERSON")
    fun count_zaers(): Int

    /**
     * All three filters must hold. A null act_id makes act_id=NULL unknown, and a null taskOwner
     * turns the pattern into NULL, so either gives 0. Example: act_id 31, act_cat_id "3" and
     * taskOwner "5" count action-31 tasks whose rul_ids contain "5" anywhere, including "15".
     */
    @Query("select COUNT(*) from kgz_task where act_id=:act_id and act_id like ''||:act_cat_id||'%' and rul_ids like '%'||:taskOwner||'%'")
    fun count_kgz_myAll(act_id: Int?, taskOwner: String?, act_cat_id: String): Int

    /**
     * SKN counterpart of count_kgz_myAll, with no category prefix; null arguments likewise give 0.
     */
    @Query("select COUNT(*) from skn_task where act_id=:act_id and rul_ids like '%'||:taskOwner||'%'")
    fun count_skn_myAll(act_id: Int?, taskOwner: String?): Int

    /**
     * Counts user-progress rows, not tasks, so a task with two done rows adds 2.
     */
    @Query("select COUNT(*) from kgz_task_user where done=1 and act_id=:act_id and act_id like ''||:act_cat_id||'%'")
    fun count_my_kgz_done(act_id: Int?, act_cat_id: String): Int

    @Query("select COUNT(*) from kgz_task")
    fun count_kargozarActivities(): Int

    /**
     * act_id must equal the argument and also start with act_cat_id, so a mismatched pair such as
     * 42 with "3" returns 0.
     */
    @Query("SELECT COUNT(*) FROM KGZ_TASK WHERE act_id=:act_id AND act_id like ''||:act_cat_id||'%'")
    fun count_all_kgz_RulesActivities(act_id: Int?, act_cat_id: String): Int

    /**
     * Number of SKN tasks defined for one action; a null act_id gives 0.
     */
    @Query("SELECT COUNT(*) FROM SKN_TASK WHERE act_id=:act_id")
    fun count_all_skn_RulesActivities(act_id: Int?): Int

    /**
     * Counts SKN user rows marked done=1 for one action, one per row.
     */
    @Query("select COUNT(*) from SKN_TASK_USER WHERE done=1 AND act_id=:act_id")
    fun count_my_skn_done(act_id: Int?): Int

    /**
     * Counts SOS rows still marked saved=0, the same rows that get_allSosCalls returns.
     */
    @Query("select COUNT(*) from SOS where saved=0")
    fun count_allSosCalls(): Int

    /**
     * Executes arbitrary caller SQL; the returned Cursor must be closed by the caller.
     */
    @RawQuery
    fun run_raw_query(query: SupportSQLiteQuery): Cursor

    /**
     * Same behaviour as run_raw_query; the caller builds the SQL and closes the Cursor.
     */
    @RawQuery
    fun runQueryFromFireBase(query: SupportSQLiteQuery): Cursor

    /**
     * Room maps each result column to the SOS_CALL field of the same name, so the caller's SELECT
     * must return that entity's columns.
     */
    @RawQuery
    fun get_unsynced_sos(query: SupportSQLiteQuery): List<SOS_CALL>

    /**
     * The caller's query must select RULE columns; rows that fail to map fail the call.
     */
    @RawQuery
    fun get_unsynced_rule(query: SupportSQLiteQuery): List<RULE>

    /**
     * Column-to-field mapping rules are as for get_unsynced_sos, applied to PLACE.
     */
    @RawQuery
    fun get_unsynced_place(query: SupportSQLiteQuery): List<PLACE>

    @RawQuery
    fun get_unsynced_phone(query: SupportSQLiteQuery): List<PHONE>

    @RawQuery
    fun get_unsynced_person(query: SupportSQLiteQuery): List<PERSON>

    /**
     * Same contract for SKN_TASK rows; the filtering criteria live in the caller's SQL.
     */
    @RawQuery
    fun get_unsynced_skn_task(query: SupportSQLiteQuery): List<SKN_TASK>

    @RawQuery
    fun get_unsynced_skn_task_user(query: SupportSQLiteQuery): List<SKN_TASK_USER>

    @RawQuery
    fun get_unsynced_skn_action(query: SupportSQLiteQuery): List<SKN_ACTION>

    @RawQuery
    fun get_unsynced_kgz_task_user(query: SupportSQLiteQuery): List<KGZ_TASK_USER>

    /**
     * Same contract for KGZ_TASK rows.
     */
    @RawQuery
    fun get_unsynced_kgz_task(query: SupportSQLiteQuery): List<KGZ_TASK>

    @RawQuery
    fun get_unsynced_kgz_action(query: SupportSQLiteQuery): List<KGZ_ACTION>

    /**
     * Same contract for the B3_AHKAM_* tables from here to get_unsynced_b3_ahkam_form_category.
     */
    @RawQuery
    fun get_unsynced_b3_ahkam_field_value(query: SupportSQLiteQuery): List<B3_AHKAM_FIELD_VALUE>

    @RawQuery
    fun get_unsynced_b3_ahkam_field(query: SupportSQLiteQuery): List<B3_AHKAM_FIELD>

    @RawQuery
    fun get_unsynced_b3_ahkam_form(query: SupportSQLiteQuery): List<B3_AHKAM_FORM>

    @RawQuery
    fun get_unsynced_b3_ahkam_form_category(query: SupportSQLiteQuery): List<B3_AHKAM_FORM_CATEGORY>

    @Update
    fun update_person(person: PERSON)

    /**
     * Room runs list writes in one transaction, so either all elements are updated or, on an
     * exception, none are.
     */
    @Update
    fun update_persons(persons: List<PERSON>)

    /**
     * REPLACE deletes any row that conflicts on the primary key or a unique index and then
     * inserts, so null fields in the new object overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_person(person: PERSON)

    /**
     * Returns the new rowids in input order, one per element; an empty list inserts nothing and
     * returns an empty list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_persons(persons: List<PERSON>): List<Long>

    /**
     * Deletes by primary key; elements without a matching row are skipped.
     */
    @Delete
    fun delete_persons(persons: List<PERSON>)

    @Update
    fun update_phone(phone: PHONE)

    /**
     * Updates one KGZ_ACTION by primary key; a missing row is left absent.
     */
    @Update
    fun update_action(action: KGZ_ACTION)

    @Update
    fun update_phones(phones: List<PHONE>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_phone(phone: PHONE)

    /**
     * Despite the parameter name, takes PHONE rows; REPLACE semantics as in insert_person.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_phones(persons: List<PHONE>): List<Long>

    @Delete
    fun delete_phones(persons: List<PHONE>)

    @Delete
    fun delete_places(persons: List<PLACE>)

    @Delete
    fun delete_rules(rules: List<RULE>)

    @Update
    fun update_rule(rule: RULE)

    @Update
    fun update_rules(rules: List<RULE>)

    @Update
    fun update_places(persons: List<PLACE>)

    @Update
    fun update_sosCall(sosCall: SOS_CALL)

    @Update
    fun update_soss(persons: List<SOS_CALL>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_place(place: PLACE)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_places(persons: List<PLACE>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_rule(rule: RULE)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_rules(rules: List<RULE>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_sos(sosCall: SOS_CALL)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_soss(persons: List<SOS_CALL>): List<Long>

    @Delete
    fun delete_soss(persons: List<SOS_CALL>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_action(action: KGZ_ACTION)

    /**
     * Returns rowids in input order, as insert_persons does.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_actions(actions: List<KGZ_ACTION>):List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_action(action: SKN_ACTION)

    /**
     * Unlike insert_kgz_actions, returns nothing, so callers cannot read back rowids.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_actions(action: List<SKN_ACTION>)

    @Delete
    fun delete_kgz_actions(actions: List<KGZ_ACTION>)

    @Delete
    fun delete_kgz_tasks(tasks: List<KGZ_TASK>)

    @Delete
    fun delete_kgz_task_users(tasks: List<KGZ_TASK_USER>)

    /**
     * Replaces an existing user-progress row with the same key, so saving a task's state twice
     * keeps one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_task_user(karTask: KGZ_TASK_USER)

    /**
     * Despite the name, updates a KGZ_TASK_USER row by its primary key.
     */
    @Update
    fun update_Task(task: KGZ_TASK_USER)

    @Update
    fun update_kgz_actions(actions: List<KGZ_ACTION>)

    @Update
    fun update_kgz_tasks(tasks: List<KGZ_TASK>)


    @Update
    fun update_kgz_task_users(task_users: List<KGZ_TASK_USER>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_task(refTask: KGZ_TASK)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_tasks(tasks: List<KGZ_TASK>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_task(refTask: SKN_TASK)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_tasks(refTask: List<SKN_TASK>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_task_user(karTask: SKN_TASK_USER)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_kgz_task_users(tasks: List<KGZ_TASK_USER>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_skn_task_users(karTask: List<SKN_TASK_USER>)

    @Delete
    fun delete_skn_actions(actions: List<SKN_ACTION>)

    @Delete
    fun delete_skn_tasks(tasks: List<SKN_TASK>)

    @Delete
    fun delete_skn_task_users(tasks: List<SKN_TASK_USER>)


    /**
     * Matches against "name family" joined by a space, so a term spanning both parts matches. A
     * null name or family nulls the concatenation and excludes that person.
     */
    @Query("select * from person where name||' '||family like '%'||:searchTerm||'%' and pg=:caravanNumber")
    fun get_allTargets(caravanNumber: String, searchTerm: String): List<PERSON>

    @Query("select * from SOS where saved = 0")
    fun get_allSosCalls(): List<SOS_CALL>

    /**
     * Each distinct pt value appears once, in no fixed order.
     */
    @Query("select distinct pt from person")
    fun get_allRulesFromPerson(): List<String>

    /**
     * Matches a fixed literal pt value within caravan pg. When several people match, Room returns
     * the first row the query yields.
     */
    @Query("select * from person where pg=:pg and pt = 'مدیر کاروان'")
    fun get_caravanManager(pg: String): PERSON?

    @Query("select ref.rul_ids,CASE WHEN KGZ_TASK_USER.id IS NULL THEN -1 ELSE KGZ_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN KGZ_TASK_USER.description IS NULL THEN '' WHEN KGZ_TASK_USER.description = '' THEN '' ELSE KGZ_TASK_USER.description END description,CASE WHEN KGZ_TASK_USER.done IS NULL THEN 0 ELSE KGZ_TASK_USER.done END done from RULE as rule left join KGZ_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id) as KGZ_TASK_USER on KGZ_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id group by ref.id order by ref.`index`")
    fun get_kgz_tasks(act_id: Int): List<JOIN_TASK>

    /**
     * RULE rows are left-joined to tasks whose rul_ids contain the rule title, then to each task's
     * user row, and group by ref.id folds them to one row per task. For example, a task with
     * rul_ids "X,Y" and rules X, Y and Z gives rules "X,Y". tsk_id is the user row's id, or -1
     * without one; description defaults to '' and done to 0.
     */
    @Query("select ref.rul_ids,CASE WHEN SKN_TASK_USER.id IS NULL THEN -1 ELSE SKN_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN SKN_TASK_USER.description IS NULL THEN '' WHEN SKN_TASK_USER.description = '' THEN '' ELSE SKN_TASK_USER.description END description,CASE WHEN SKN_TASK_USER.done IS NULL THEN 0 ELSE SKN_TASK_USER.done END done from RULE as rule left join SKN_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM SKN_TASK as ref left join SKN_TASK_USER as kar on kar.tsk_id=ref.id) as SKN_TASK_USER on SKN_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id group by ref.id order by ref.`index`")
    fun get_skn_tasks(act_id: Int): List<JOIN_TASK>

    /**
     * Same shape as get_kgz_tasks, but rul_ids must also contain rule_id, a substring test, so "2"
     * also matches "12".
     */
    @Query("select ref.rul_ids,CASE WHEN KGZ_TASK_USER.id IS NULL THEN -1 ELSE KGZ_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN KGZ_TASK_USER.description IS NULL THEN '' WHEN KGZ_TASK_USER.description = '' THEN '' ELSE KGZ_TASK_USER.description END description,CASE WHEN KGZ_TASK_USER.done IS NULL THEN 0 ELSE KGZ_TASK_USER.done END done from RULE as rule left join KGZ_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id) as KGZ_TASK_USER on KGZ_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_kgz_tasksForRule(act_id: Int, rule_id: String): List<JOIN_TASK>

    /**
     * SKN form of get_kgz_tasksForRule; the defaults of -1, '' and 0 for a missing user row still
     * apply.
     */
    @Query("select ref.rul_ids,CASE WHEN SKN_TASK_USER.id IS NULL THEN -1 ELSE SKN_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN SKN_TASK_USER.description IS NULL THEN '' WHEN SKN_TASK_USER.description = '' THEN '' ELSE SKN_TASK_USER.description END description,CASE WHEN SKN_TASK_USER.done IS NULL THEN 0 ELSE SKN_TASK_USER.done END done from RULE as rule left join SKN_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM SKN_TASK as ref left join SKN_TASK_USER as kar on kar.tsk_id=ref.id) as SKN_TASK_USER on SKN_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_skn_tasksForRule(act_id: Int, rule_id: String): List<JOIN_TASK>

    /**
     * REPLACE on key conflict, like the other inserts; this file reads B3_AHKAM rows back only
     * through get_unsynced_* raw queries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_form_category(refTask: B3_AHKAM_FORM_CATEGORY)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_form_categorys(refTask: List<B3_AHKAM_FORM_CATEGORY>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_forms(refTask: List<B3_AHKAM_FORM>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_fields(refTask: List<B3_AHKAM_FIELD>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_field_values(refTask: List<B3_AHKAM_FIELD_VALUE>)

    /**
     * Deletes the form categories by primary key and skips rows that are absent.
     */
    @Delete
    fun delete_b3_ahkam_form_categorys(actions: List<B3_AHKAM_FORM_CATEGORY>)
    @Delete
    fun delete_b3_ahkam_forms(actions: List<B3_AHKAM_FORM>)
    @Delete
    fun delete_b3_ahkam_fields(actions: List<B3_AHKAM_FIELD>)
    @Delete
    fun delete_b3_ahkam_field_values(actions: List<B3_AHKAM_FIELD_VALUE>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_form(refTask: B3_AHKAM_FORM)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_field(refTask: B3_AHKAM_FIELD)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert_b3_ahkam_field_value(refTask: B3_AHKAM_FIELD_VALUE)

    /**
     * Returns the action's tasks in `index` order without user progress.
     */
    @Query("SELECT * FROM KGZ_TASK WHERE act_id=:act_id ORDER BY `index`")
    fun get_allReferenceTasks(act_id:Int) :List<KGZ_TASK>

    /**
     * For each action, counted is the number of its tasks whose rul_ids contain rule_id, and done
     * is the sum of those tasks' done flags, with a missing user row counting 0. The WHERE
     * act_id=ref.id pairs both sides, so only actions with matching tasks appear. Example: 5 tasks
     * with 2 done give counted 5 and done 2.
     */
    @Query("select * from (select act.`index`,act.id,act.title,count(ref.id) as counted,act.`index` from `KGZ_ACTION` as act left join KGZ_TASK as ref on ref.act_id=act.id WHERE rul_ids  LIKE '%'||:rule_id||'%'  group by act.id order by act.`index`) as ref left join (select kar.act_id,sum(done) as done from (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id WHERE rul_ids LIKE '%'||:rule_id||'%') kar  group by act_id) where act_id=ref.id and id like ''||:act_cat_id||'%' order by `index`")
    fun get_statsForChart(rule_id:String,act_cat_id: String):List<CHART_DATA>

    /**
     * JOIN_TASK rows of one action for rule_id, kept only when done is 1.
     */
    @Query("select ref.rul_ids,CASE WHEN KGZ_TASK_USER.id IS NULL THEN -1 ELSE KGZ_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN KGZ_TASK_USER.description IS NULL THEN '' WHEN KGZ_TASK_USER.description = '' THEN '' ELSE KGZ_TASK_USER.description END description,CASE WHEN KGZ_TASK_USER.done IS NULL THEN 0 ELSE KGZ_TASK_USER.done END done from RULE as rule left join KGZ_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id) as KGZ_TASK_USER on KGZ_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and done=1 and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_kgz_myDones(rule_id:String,act_id:Int) :List<JOIN_TASK>

    @Query("select ref.rul_ids,CASE WHEN SKN_TASK_USER.id IS NULL THEN -1 ELSE SKN_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN SKN_TASK_USER.description IS NULL THEN '' WHEN SKN_TASK_USER.description = '' THEN '' ELSE SKN_TASK_USER.description END description,CASE WHEN SKN_TASK_USER.done IS NULL THEN 0 ELSE SKN_TASK_USER.done END done from RULE as rule left join SKN_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM SKN_TASK as ref left join SKN_TASK_USER as kar on kar.tsk_id=ref.id) as SKN_TASK_USER on SKN_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and done=1 and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_skn_myDones(rule_id:String,act_id:Int) :List<JOIN_TASK>

    /**
     * Undone tasks include those with no user row, whose done defaults to 0. act_id must also
     * start with act_cat_id. A null rule_id nulls the pattern, so the result is empty.
     */
    @Query("select ref.rul_ids,CASE WHEN KGZ_TASK_USER.id IS NULL THEN -1 ELSE KGZ_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN KGZ_TASK_USER.description IS NULL THEN '' WHEN KGZ_TASK_USER.description = '' THEN '' ELSE KGZ_TASK_USER.description END description,CASE WHEN KGZ_TASK_USER.done IS NULL THEN 0 ELSE KGZ_TASK_USER.done END done from RULE as rule left join KGZ_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id) as KGZ_TASK_USER on KGZ_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and done=0 and ref.act_id like ''||:act_cat_id||'%' and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_my_kgz_undones(rule_id: String?, act_id: Int?,act_cat_id: String): List<JOIN_TASK>

    /**
     * SKN form of get_my_kgz_undones, without the category prefix.
     */
    @Query("select ref.rul_ids,CASE WHEN SKN_TASK_USER.id IS NULL THEN -1 ELSE SKN_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN SKN_TASK_USER.description IS NULL THEN '' WHEN SKN_TASK_USER.description = '' THEN '' ELSE SKN_TASK_USER.description END description,CASE WHEN SKN_TASK_USER.done IS NULL THEN 0 ELSE SKN_TASK_USER.done END done from RULE as rule left join SKN_TASK as ref on (ref.rul_ids like '%'||RULE.title||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM SKN_TASK as ref left join SKN_TASK_USER as kar on kar.tsk_id=ref.id) as SKN_TASK_USER on SKN_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and done=0  and ref.rul_ids like '%'||:rule_id||'%' group by ref.id order by ref.`index`")
    fun get_my_skn_undones(rule_id: String?, act_id: Int?): List<JOIN_TASK>


    /**
     * The join here tests rul_ids against rule_id rather than each rule title, and grouping leaves
     * one row per task. The count is therefore the number of undone tasks of act_id whose rul_ids
     * contain rule_id, as long as RULE has at least one row.
     */
    @Query("SELECT count(*) FROM (SELECT ref.rul_ids,CASE WHEN KGZ_TASK_USER.id IS NULL THEN -1 ELSE KGZ_TASK_USER.id END tsk_id,ref.id as ref_id,ref.title ,group_concat(rule.title) as rules,ref.act_id,ref.`index`,CASE WHEN KGZ_TASK_USER.description IS NULL THEN '' WHEN KGZ_TASK_USER.description = '' THEN '' ELSE KGZ_TASK_USER.description END description,CASE WHEN KGZ_TASK_USER.done IS NULL THEN 0 ELSE KGZ_TASK_USER.done END done from RULE as rule left join KGZ_TASK as ref on (ref.rul_ids like '%'||:rule_id||'%') left join (SELECT ref.act_id,kar.description,case when kar.done is null then 0 else kar.done end done,kar.usr_id,ref.id as tsk_id,kar.sync_status,kar.date_synced,kar.sync_id,kar.date_submited,kar.id FROM KGZ_TASK as ref left join KGZ_TASK_USER as kar on kar.tsk_id=ref.id) as KGZ_TASK_USER on KGZ_TASK_USER.tsk_id=ref.id where ref.act_id=:act_id and done=0 group by ref.id order by ref.`index`)")
    fun count_myUndone(rule_id:String,act_id:Int) :Int

    /**
     * Looks up a person by id. The overload below also requires pid, and takes passportNumber
     * first even though Room binds parameters by name.
     */
    @Query("select * from PERSON where id=:nationalNumber")
    fun get_zaer(nationalNumber: String): PERSON?

    @Query("select * from PERSON where id=:nationalNumber and pid=:passportNumber")
    fun get_zaer(passportNumber: String, nationalNumber: String): PERSON?

    @RawQuery
    fun get_allSearchedZaers(query: SupportSQLiteQuery): List<JOIN_PERSON>

    /**
     * Despite the left join, the WHERE on person columns drops phones without a matching person.
     * All three substrings must match, and any null name, family or pt excludes the row.
     */
    @Query("select phone.id as id,phone.number,person.name,person.family,person.pt from phone left join person on phone.id=person.id where person.name like '%'||:name||'%' AND  person.family like '%'||:family||'%' AND pt like '%'||:rule||'%'")
    fun searchForPhone(name:String,family:String,rule:String):List<JOIN_PHONE>
}
