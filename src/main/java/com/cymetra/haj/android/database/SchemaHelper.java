/*
 * Reads and writes the SQLite file theme.so through SQLiteDatabase. Every method opens its own
 * read-write connection and closes it with try-with-resources, so no connection outlives a call.
 * The constructor first points the shared static DBPATH at this device's folder and runs util.
 * Person rows feed getPerson, searchPerson and getPersonDetails. getCurrentUser and
 * personInfoToSignedUser combine those into a SignedUser. The Location table works as a queue:
 * insertLocation fills it, and getLocations and deleteLocation drain it.
 */
package com.cymetra.haj.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetra.haj.android.util.Convert;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the legacy database theme.so: the variables row, persons (MeliCode stored
 * AES-encrypted), their places, the signed-in user and the queue of location fixes.
 */
public class SchemaHelper {

    /** The databases folder, ending in "/"; the Application sets the device's own. */
    public static String DBPATH = "/data/data/com.cymetra.haj.android/databases/";
    private static final String NAME = "theme.so";
    /**
     * While true, a nested constructor skips util. The class lock is reentrant, so the nested call
     * from util's own thread gets in and sees true. Other threads wait until the outer check ends.
     */
    private static boolean checking;

    public SchemaHelper(Context context) {
        // This runs on every construction, so DBPATH holds the device's path before util or open()
        // use it.
        DBPATH = context.getDatabasePath(NAME).getParent() + "/";
        // The asset copy and version check come first; util itself opens a SchemaHelper.
        synchronized (SchemaHelper.class) {
            if (!checking) {
                checking = true;
                try {
                    new util(context);
                } finally {
                    checking = false;
                }
            }
        }
    }

    /**
     * OPEN_READWRITE without CREATE_IF_NECESSARY, so opening throws when theme.so is not already
     * in DBPATH.
     */
    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(DBPATH + NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public Variable getVariable() {
        // Only the first row is read, in whatever order SQLite returns rows. An empty table yields
        // a Variable with default field values rather than null.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT ID, API_IP, API_POLL, API_PHONE, API_Support, App_Version FROM Variable LIMIT 1", null)) {
            Variable v = new Variable();
            if (c.moveToFirst()) {
                v.ID = c.getLong(0);
                v.API_IP = c.getString(1);
                v.API_POLL = c.getString(2);
                v.API_PHONE = c.getString(3);
                v.API_Support = c.getString(4);
                v.App_Version = c.getInt(5);
            }
            return v;
        }
    }

    /**
     * person() reads these by position 0 to 14, so adding or reordering columns here needs the
     * same change there.
     */
    private static final String PERSON_COLUMNS = "Id, PID, Name, Family, MeliCode, PhoneNumber, Color, Line, GroupId, Type, ManagerId, MaktabId, MeccaHotelId, MedinaHotelId, CurrentLatlng, Image";

    /**
     * Maps the row the cursor is already on; the caller must position it first.
     */
    private static PersonInfo person(Cursor c) {
        PersonInfo p = new PersonInfo();
        p.Id = c.getLong(0);
        p.PID = c.getString(1);
        p.Name = c.getString(2);
        p.Family = c.getString(3);
        p.MeliCode = c.getString(4);
        p.PhoneNumber = c.getLong(5);
        p.Color = c.getString(6);
        p.Line = c.getString(7);
        p.GroupId = c.getInt(8);
        p.Type = c.getInt(9);
        p.ManagerId = c.getString(10);
        p.MaktabId = c.getString(11);
        p.MeccaHotelId = c.getString(12);
        p.MedinaHotelId = c.getString(13);
        p.CurrentLatlng = c.getString(14);
        return p;
    }

    /** The person with this (encrypted) MeliCode, or null. */
    public PersonInfo getPerson(String meliCode) {
        // The value is bound as-is, so it must be in the encrypted form stored in MeliCode. Only
        // the first match is returned.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT " + PERSON_COLUMNS + " FROM Person WHERE MeliCode = ?", new String[]{meliCode})) {
            return c.moveToFirst() ? person(c) : null;
        }
    }

    /** Persons matching every given criterion; empty strings and a group 0 are not criteria. */
    public List<PersonInfo> searchPerson(String meliCode, String name, String family, String meccaHotelId, String medinaHotelId,
                                         String maktabId, String managerId, int groupId) {
        // Starting from 1=1 lets every criterion begin with " AND ", and no criteria at all
        // returns every person. Example: meliCode "", name "Ali", groupId 3 gives "1=1 AND Name
        // LIKE ? AND GroupId = ?" with args ["%Ali%", "3"].
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        String[][] exact = {{"MeliCode", meliCode}, {"MeccaHotelId", meccaHotelId}, {"MedinaHotelId", medinaHotelId}, {"MaktabId", maktabId}, {"ManagerId", managerId}};
        // Column names come only from the fixed array, and values are bound. Args are appended in
        // the same order as their placeholders, which binding depends on.
        for (String[] e : exact) if (e[1] != null && !e[1].isEmpty()) {
            where.append(" AND ").append(e[0]).append(" = ?");
            args.add(e[1]);
        }
        // Name and family match as substrings, unlike the exact columns above.
        if (name != null && !name.isEmpty()) { where.append(" AND Name LIKE ?"); args.add("%" + name + "%"); }
        if (family != null && !family.isEmpty()) { where.append(" AND Family LIKE ?"); args.add("%" + family + "%"); }
        // Zero and negative groups are both ignored.
        if (groupId > 0) { where.append(" AND GroupId = ?"); args.add(String.valueOf(groupId)); }
        List<PersonInfo> out = new ArrayList<>();
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT " + PERSON_COLUMNS + " FROM Person WHERE " + where, args.toArray(new String[0]))) {
            while (c.moveToNext()) out.add(person(c));
        }
        return out;
    }

    /** A person's profile with the hotels and places of Mecca, Medina, Mena and Arafat. */
    public PersonDetails getPersonDetails(String meliCode) {
        // LEFT JOINs keep the person when a hotel, place, maktab or manager id has no matching
        // row; those columns then come back null. The manager is matched on PID, the places on Id.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(
                "SELECT p.Name || ' ' || p.Family, p.MeliCode, p.Color, p.Line, p.GroupId, p.Type, p.MaktabId, mk.Name, "
                        + "mc.Name, mc.Phone, mc.Address, mc.Latlng, md.Name, md.Phone, md.Address, md.Latlng, "
                        + "mn.Name, mn.Phone, mn.Address, mn.Latlng, ar.Name, ar.Address, ar.Latlng, "
                        + "p.DeputyName, p.DeputyPhone, p.CollectionAssistantName, p.CollectionAssistantPhone, "
                        + "p.DeputyCollectionName, p.DeputyCollectionPhone, p.SaudiPhone, m.Name || ' ' || m.Family "
                        + "FROM Person p LEFT JOIN Place mc ON mc.Id = p.MeccaHotelId LEFT JOIN Place md ON md.Id = p.MedinaHotelId "
                        + "LEFT JOIN Place mn ON mn.Id = p.MenaId LEFT JOIN Place ar ON ar.Id = p.ArafatId "
                        + "LEFT JOIN Place mk ON mk.Id = p.MaktabId LEFT JOIN Person m ON m.PID = p.ManagerId WHERE p.MeliCode = ?",
                new String[]{meliCode})) {
            if (!c.moveToFirst()) return null;
            PersonDetails d = new PersonDetails();
            d.Name = c.getString(0);
            d.MeliCode = c.getString(1);
            d.Color = c.getString(2);
            d.Line = c.getString(3);
            d.GroupId = c.getInt(4);
            // Type 1 marks a manager, the same rule personInfoToSignedUser uses.
            d.IsManager = c.getInt(5) == 1;
            d.MaktabId = c.getString(6);
            d.MaktabName = c.getString(7);
            d.MeccaName = c.getString(8);
            d.MeccaPhone = c.getString(9);
            d.MeccaAddress = c.getString(10);
            d.MeccaLatlng = Convert.stringToLatlng(c.getString(11));
            d.MedinaName = c.getString(12);
            d.MedinaPhone = c.getString(13);
            d.MedinaAddress = c.getString(14);
            d.MedinaLatlng = Convert.stringToLatlng(c.getString(15));
            d.MenaName = c.getString(16);
            d.MenaPhone = c.getString(17);
            d.MenaAddress = c.getString(18);
            d.MenaLatlng = Convert.stringToLatlng(c.getString(19));
            // Arafat has no phone column, so from here each index is one lower than the
            // four-per-place pattern above.
            d.ArafatName = c.getString(20);
            d.ArafatAddress = c.getString(21);
            d.ArafatLatlng = Convert.stringToLatlng(c.getString(22));
            d.DeputyName = c.getString(23);
            d.DeputyPhone = c.getString(24);
            d.CollectionAssistantName = c.getString(25);
            d.CollectionAssistantPhone = c.getString(26);
            d.DeputyCollectionName = c.getString(27);
            d.DeputyCollectionPhone = c.getString(28);
            d.SaudiArabiaPhoneNumber = c.getString(29);
            d.convoyManagerName = c.getString(30);
            return d;
        }
    }

    /** The signed-in user, or null when nobody is signed in. */
    public SignedUser getCurrentUser() {
        // Only one row is read; insertSignedUser keeps the table at one row.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT MeliCode, Image, Uploaded, HasSosReq, SosReqDate, PlayerId FROM SignedUser LIMIT 1", null)) {
            if (!c.moveToFirst()) return null;
            // The user is rebuilt from the Person row with that MeliCode. If that person is
            // missing, null is returned even though a SignedUser row exists.
            SignedUser u = personInfoToSignedUser(getPerson(c.getString(0)), c.getBlob(1));
            if (u == null) return null;
            u.Uploaded = c.getInt(2) == 1;
            u.HasSosReq = c.getInt(3) == 1;
            // This is the reverse of the Convert.dateToString that insertSignedUser stores.
            u.SosReqDate = Convert.stringToDate(c.getString(4));
            u.PlayerId = c.getString(5);
            return u;
        }
    }

    /** Makes this user the only signed-in one. */
    public void insertSignedUser(SignedUser user) {
        // A null user leaves the current sign-in untouched.
        if (user == null) return;
        try (SQLiteDatabase db = open()) {
            // Deleting every row first is what keeps the table at one row.
            db.delete("SignedUser", null, null);
            ContentValues v = new ContentValues();
            v.put("MeliCode", user.MeliCode);
            v.put("Image", user.Image);
            // Booleans are stored as 1 or 0 and read back by comparing with 1.
            v.put("Uploaded", user.Uploaded ? 1 : 0);
            v.put("HasSosReq", user.HasSosReq ? 1 : 0);
            v.put("SosReqDate", Convert.dateToString(user.SosReqDate));
            v.put("PlayerId", user.PlayerId);
            db.insert("SignedUser", null, v);
        }
    }

    /**
     * Copies the person's fields, sets IsManager from Type == 1 and adds the Mecca, Medina and
     * Mena coordinates. Those come from getPersonDetails, a second query on its own connection,
     * and stay unset when it returns null.
     */
    public SignedUser personInfoToSignedUser(PersonInfo p, byte[] image) {
        if (p == null) return null;
        SignedUser u = new SignedUser();
        u.Type = p.Type;
        u.Name = p.Name;
        u.Family = p.Family;
        u.MeliCode = p.MeliCode;
        u.Line = p.Line;
        u.Color = p.Color;
        u.GroupId = p.GroupId;
        u.IsManager = p.Type == 1;
        u.ManagerId = p.ManagerId;
        u.Image = image;
        PersonDetails d = getPersonDetails(p.MeliCode);
        if (d != null) {
            u.MeccaLatlng = d.MeccaLatlng;
            u.MedinaLatlng = d.MedinaLatlng;
            u.MenaLatlng = d.MenaLatlng;
        }
        return u;
    }

    /**
     * Runs one statement with no result set. Any exception is printed and turned into false
     * instead of propagating.
     */
    public boolean executeQuery(String sql) {
        try (SQLiteDatabase db = open()) {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the SignedUser row with this MeliCode changes; if none matches, nothing is written.
     */
    public void setUploadFlag(String meliCode, boolean uploaded) {
        try (SQLiteDatabase db = open()) {
            ContentValues v = new ContentValues();
            v.put("Uploaded", uploaded ? 1 : 0);
            db.update("SignedUser", v, "MeliCode = ?", new String[]{meliCode});
        }
    }

    /** Queues a location fix for upload and returns its row id. */
    public long insertLocation(String latLng, String date) {
        // The returned id comes from SQLiteDatabase.insert, which gives -1 when the row could not
        // be inserted.
        try (SQLiteDatabase db = open()) {
            ContentValues v = new ContentValues();
            v.put("latLng", latLng);
            v.put("RDate", date);
            return db.insert("Location", null, v);
        }
    }

    /** The queued fixes, oldest first. */
    public List<Location> getLocations() {
        List<Location> out = new ArrayList<>();
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT Id, latLng, RDate FROM Location ORDER BY Id", null)) {
            while (c.moveToNext()) {
                Location l = new Location();
                l.Id = c.getInt(0);
                l.latLng = c.getString(1);
                l.RDate = c.getString(2);
                out.add(l);
            }
        }
        return out;
    }

    /**
     * Removes one queued fix by its Id; an unknown id deletes nothing.
     */
    public void deleteLocation(int id) {
        try (SQLiteDatabase db = open()) {
            db.delete("Location", "Id = ?", new String[]{String.valueOf(id)});
        }
    }
}
