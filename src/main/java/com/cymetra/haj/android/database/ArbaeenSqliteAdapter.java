/*
 * Reads and writes two SQLite databases through nested SQLiteOpenHelper subclasses: ArbaeenHelper
 * creates the PLACES and FRIENDS tables, while LocalZaerHelper opens haj.db and never creates its
 * person table. Place and type queries turn each row's type text into a drawable id through a
 * fixed map, with a retry that swaps U+064A for U+06CC. personEncrypter rewrites unsynced person
 * rows with their national and passport numbers encrypted by AES and sets synced to 1. Most
 * methods take a database from a helper, run one query or write and close it before returning.
 */
package com.cymetra.haj.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.sampleClasses.CATEGORY;
import com.cymetra.haj.android.sampleClasses.FRIEND;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;
import com.cymetra.haj.android.sampleClasses.ZAERr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArbaeenSqliteAdapter
{

    /**
     * Both helpers are built once per adapter; SQLiteOpenHelper opens a database file only when a
     * method asks for a readable or writable database.
     */
    private ArbaeenHelper arbaeenHelper;
    private LocalZaerHelper localZaerHelper;

    public ArbaeenSqliteAdapter(Context context)
    {
        this.arbaeenHelper = new ArbaeenHelper(context);
        this.localZaerHelper = new LocalZaerHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert, for example a null title
     * against the NOT NULL column.
     */
    public long insertPlace(PLACE_newer place)
    {
        SQLiteDatabase db = this.arbaeenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ArbaeenHelper.TITLE, place.getTitle());
        cv.put(ArbaeenHelper.LAT, place.getLat());
        cv.put(ArbaeenHelper.LON, place.getLon());
        cv.put(ArbaeenHelper.TYPE, place.getType());
        cv.put(ArbaeenHelper.DESCRIPTION, place.getDescription());
        cv.put(ArbaeenHelper.ICON, place.getIcon());
        long start = db.insert(ArbaeenHelper.TABLE_PLACES, null, cv);
        db.close();
        return start;
    }

    public void dropFriends()
    {
        try
        {
            SQLiteDatabase db = this.arbaeenHelper.getWritableDatabase();
            // A null where-clause removes every friend row; errors are printed and ignored, so
            // callers cannot tell whether the table was emptied.
            db.delete(ArbaeenHelper.TABLE_FRIENDS,null,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public long insertFriend(FRIEND friend)
    {
        SQLiteDatabase db = this.arbaeenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ArbaeenHelper.NAME, friend.getName());
        // The friend's id is stored in the number column, and getAllFriends reads it back from
        // there into setId.
        cv.put(ArbaeenHelper.NUMBER, friend.getId());
        cv.put(ArbaeenHelper.PHOTO, friend.getAvatar());
        long myid = db.insert(ArbaeenHelper.TABLE_FRIENDS, null, cv);
        db.close();
        return myid;
    }

    public List<FRIEND> getAllFriends()
    {
        List<FRIEND> allFriends = new ArrayList<>();
        SQLiteDatabase db = this.arbaeenHelper.getReadableDatabase();
        String[] columns = { ArbaeenHelper.NAME, ArbaeenHelper.NUMBER, ArbaeenHelper.PHOTO};

        try {
            // Cursor indexes 0 to 2 follow the order of the columns array, not the table layout,
            // so the array and the getString calls must change together.
            Cursor cursor = db.query(ArbaeenHelper.TABLE_FRIENDS, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FRIEND friend = new FRIEND();
                friend.setName(cursor.getString(0));
                friend.setId(cursor.getString(1));
                friend.setAvatar(cursor.getString(2));
                allFriends.add(friend);
            }
            cursor.close();
            db.close();
        }
        catch(Exception e){
            // On failure the friends read so far are returned, which may be an empty list.
            e.printStackTrace();
        }
        return allFriends;
    }

    //get: allPlaces
    public List<PLACE_newer> getAllPlaces()
    {
        List<PLACE_newer> allPlaces = new ArrayList<>();
        SQLiteDatabase db = this.arbaeenHelper.getReadableDatabase();
        String[] columns = { ArbaeenHelper.ID, ArbaeenHelper.TITLE, ArbaeenHelper.LAT, ArbaeenHelper.LON, ArbaeenHelper.TYPE
                ,ArbaeenHelper.DESCRIPTION ,ArbaeenHelper.ICON};
        Cursor cursor = db.query(ArbaeenHelper.TABLE_PLACES, columns, null, null, null, null, null);

        // Built on each call: each key is a type string as stored in the type column, each value
        // the drawable shown for it; two keys share the iran drawable.
        HashMap<String, Integer> icons = new HashMap<>();
        icons.put("هتل", R.drawable.ic_hotel);
        icons.put("رستوران", R.drawable.ic_restaurant);
        icons.put("موکب", R.drawable.ic_mokeb);
        icons.put("عمود", R.drawable.ic_amod);
        icons.put("محله", R.drawable.ic_area);
        icons.put("زیارتی", R.drawable.ic_holy);
        icons.put("درمانی", R.drawable.ic_medical);
        icons.put("سایر", R.drawable.ic_other);
        icons.put("پارکینگ", R.drawable.ic_parking);
        icons.put("مدرسه", R.drawable.ic_school);
        icons.put("کنسولگری ایران", R.drawable.iran);
        icons.put("\u062f\u0641\u062a\u0631 \u062d\u062c \u0648 \u0632\u064a\u0627\u0631\u062a", R.drawable.iran);
        icons.put("ستاد گم شدگان", R.drawable.ic_lost);
        icons.put("منطقه", R.drawable.ic_lost);

        // Cursor indexes follow the columns array; the stored icon at index 6 is not read, the
        // icon is derived from the type at index 4 instead.
        while (cursor.moveToNext()) {
            PLACE_newer place = new PLACE_newer();
            place.setId(cursor.getInt(0));
            place.setTitle(cursor.getString(1));
            place.setLat(cursor.getString(2));
            place.setLon(cursor.getString(3));
            place.setType(cursor.getString(4));
            place.setDescription(cursor.getString(5));
            try
            {
                place.setIcon(icons.get(cursor.getString(4)));
            }
            catch (Exception e) //unknown type, or a type written with Arabic yeh
            {
                // The retry replaces every U+064A with U+06CC and looks the type up again; a type
                // without U+064A gets ic_other.
                if(cursor.getString(4).contains("\u064a"))
                    place.setIcon(icons.get(cursor.getString(4).replace("\u064a","\u06cc")));
                else
                    place.setIcon(R.drawable.ic_other);
            }
            allPlaces.add(place);
        }
        cursor.close();
        db.close();
        return allPlaces;
    }

    //get: searchedPlaces
    public List<PLACE_newer> getSearchedPlaces(String data)
    {
        data=Utils.persianDigitToEnglishConverter(data);
        List<PLACE_newer> searchedPlaces = new ArrayList<>();
        SQLiteDatabase db = this.arbaeenHelper.getReadableDatabase();
        String[] columns = { ArbaeenHelper.ID, ArbaeenHelper.TITLE, ArbaeenHelper.LAT, ArbaeenHelper.LON, ArbaeenHelper.TYPE
                ,ArbaeenHelper.DESCRIPTION, ArbaeenHelper.ICON};
        // A row matches when the query appears anywhere in its title, description or type. The
        // text is bound through the three ? arguments, so quotes in it cannot break the SQL,
        // though % and _ still act as LIKE wildcards; for data "12" each argument becomes "%12%".
        String selection = ArbaeenHelper.TITLE + " LIKE ? " + "OR " + ArbaeenHelper.DESCRIPTION + " LIKE ? " + "OR " + ArbaeenHelper.TYPE + " LIKE ? ";
        String[] selectionArgs = { "%" + data + "%" , "%" + data + "%" ,"%" + data + "%" };
        Cursor cursor = db.query(ArbaeenHelper.TABLE_PLACES, columns, selection, selectionArgs, null, null, null);

        HashMap<String, Integer> icons = new HashMap<>();
        icons.put("هتل", R.drawable.ic_hotel);
        icons.put("رستوران", R.drawable.ic_restaurant);
        icons.put("موکب", R.drawable.ic_mokeb);
        icons.put("عمود", R.drawable.ic_amod);
        icons.put("محله", R.drawable.ic_area);
        icons.put("زیارتی", R.drawable.ic_holy);
        icons.put("درمانی", R.drawable.ic_medical);
        icons.put("سایر", R.drawable.ic_other);
        icons.put("پارکینگ", R.drawable.ic_parking);
        icons.put("مدرسه", R.drawable.ic_school);
        icons.put("کنسولگری ایران", R.drawable.iran);
        icons.put("\u062f\u0641\u062a\u0631 \u062d\u062c \u0648 \u0632\u064a\u0627\u0631\u062a", R.drawable.iran);
        icons.put("ستاد گم شدگان", R.drawable.ic_lost);
        icons.put("منطقه", R.drawable.ic_area);

        while (cursor.moveToNext()) {
            PLACE_newer place = new PLACE_newer();
            place.setId(cursor.getInt(0));
            place.setTitle(cursor.getString(1));
            place.setLat(cursor.getString(2));
            place.setLon(cursor.getString(3));
            place.setType(cursor.getString(4));
            place.setDescription(cursor.getString(5));
            try
            {
                place.setIcon(icons.get(cursor.getString(4)));
            }
            catch (Exception e) //unknown type, or a type written with Arabic yeh
            {
                // Same yeh retry and ic_other fallback as in getAllPlaces.
                if(cursor.getString(4).contains("\u064a"))
                    place.setIcon(icons.get(cursor.getString(4).replace("\u064a","\u06cc")));
                else
                    place.setIcon(R.drawable.ic_other);
            }
            searchedPlaces.add(place);
        }
        cursor.close();
        db.close();
        return searchedPlaces;
    }

    //encrypts national and passport codes of unsynced persons and marks them as synced
    public void personEncrypter(String sharedKey, String sharedIV)
    {
        SQLiteDatabase db = this.localZaerHelper.getWritableDatabase();
        try
        {
            // Positions 0 to 10 in this array are what the cursor indexes below refer to.
            String[] columns = { LocalZaerHelper.FIRST_NAME, LocalZaerHelper.LAST_NAME, LocalZaerHelper.NATIONAL_NUMBER
                    , LocalZaerHelper.PASSPORT_NUMBER, LocalZaerHelper.CARAVAN_MANAGER,LocalZaerHelper.MECCA_HOTEL,
                    LocalZaerHelper.MEDINA_HOTEL,LocalZaerHelper.TYPE,LocalZaerHelper.LINE
                    ,LocalZaerHelper.COLOR,LocalZaerHelper.MAKTAB };
            // Only rows still marked 0 are read, and each rewritten row is set to 1, so a later
            // run does not encrypt an already encrypted number again.
            String selection = "synced=?";
            String[] selectionArgs = {"0"};
            Cursor cursor = db.query(LocalZaerHelper.TABLE_PERSON, columns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext())
            {
                ZAERr zaer = new ZAERr();
                // The plaintext national number is kept because the update locates the row by it;
                // after the write that column holds ciphertext.
                String pid = cursor.getString(2);

                zaer.setFirstName(cursor.getString(0));
                zaer.setLastName(cursor.getString(1));
                // AES.encrypt returns null when encryption fails, and that null is then written
                // into the column.
                zaer.setNationalCode(AES.encrypt(sharedKey, sharedIV, cursor.getString(2)));
                zaer.setPassportCode(AES.encrypt(sharedKey, sharedIV, cursor.getString(3)));
                zaer.setCaravanManager(cursor.getString(4));
                zaer.setMeccaHotel(cursor.getString(5));
                zaer.setMedinaHotel(cursor.getString(6));
                zaer.setType(cursor.getInt(7));
                zaer.setLine(cursor.getInt(8));
                zaer.setColors(cursor.getInt(9));


                Log.e("dbb",cursor.getString(0));

                ContentValues cv = new ContentValues();
                cv.put(LocalZaerHelper.FIRST_NAME, zaer.getFirstName());
                cv.put(LocalZaerHelper.LAST_NAME, zaer.getLastName());
                cv.put(LocalZaerHelper.NATIONAL_NUMBER, zaer.getNationalCode());
                cv.put(LocalZaerHelper.PASSPORT_NUMBER, zaer.getPassportCode());
                cv.put(LocalZaerHelper.CARAVAN_MANAGER, zaer.getCaravanManager());
                cv.put("synced", 1);
                cv.put(LocalZaerHelper.MECCA_HOTEL, zaer.getMeccaHotel());
                cv.put(LocalZaerHelper.MEDINA_HOTEL, zaer.getMedinaHotel());

                // Names, manager and hotels are written back as read, alongside the encrypted
                // codes and synced=1.
                db.update(LocalZaerHelper.TABLE_PERSON,cv, LocalZaerHelper.NATIONAL_NUMBER + "=?",new String[]{pid});
            }
            cursor.close();
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public List<ZAERr> getSearchedZaer(ZAERr zaer)
    {
        // Both names must be non-null, since equals is called on them.
        List<ZAERr> allZaer = new ArrayList<>();
        SQLiteDatabase db = this.localZaerHelper.getReadableDatabase();
        String[] columns = { LocalZaerHelper.FIRST_NAME, LocalZaerHelper.LAST_NAME };

        String selection = "";
        List<String> sp_selectionArgs = new ArrayList<>();
        List<String> selectionList = new ArrayList<>();
        // Each non-empty name adds one LIKE condition and one matching argument, keeping the two
        // lists in step.
        if (!zaer.getFirstName().equals(""))
        {
            selectionList.add(LocalZaerHelper.FIRST_NAME + " LIKE ?");
            sp_selectionArgs.add("%" + zaer.getFirstName() + "%");
        }
        if (!zaer.getLastName().equals(""))
        {
            selectionList.add(LocalZaerHelper.LAST_NAME + " LIKE ?");
            sp_selectionArgs.add("%" + zaer.getLastName() + "%");
        }
        // Conditions are joined with AND: first name "Ali" and last name "" give the selection
        // "name LIKE ?" with argument "%Ali%". With both names empty the selection is empty, no
        // WHERE clause is added and every person row is returned.
        for (int i=0;i<selectionList.size();i++)
        {
            selection += selectionList.get(i);
            if(i!= (selectionList.size()-1))
                selection += " AND ";
        }
        String[] selectionArgs = sp_selectionArgs.toArray(new String[0]) ;
        Cursor cursor = db.query(LocalZaerHelper.TABLE_PERSON, columns, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext())
        {
            ZAERr z = new ZAERr();
            z.setFirstName(cursor.getString(0));
            z.setLastName(cursor.getString(1));
            allZaer.add(z);
        }
        cursor.close();
        db.close();
        return allZaer;
    }

    public List<CATEGORY> getTypes()
    {
        List<CATEGORY> allTypes = new ArrayList<>();
        SQLiteDatabase db = this.arbaeenHelper.getReadableDatabase();
        String[] selections = { ArbaeenHelper.TYPE };
        // Grouping by type returns each distinct type value once, and each becomes one CATEGORY.
        Cursor cursor = db.query(ArbaeenHelper.TABLE_PLACES, selections, null, null, selections[0], null, null);

        HashMap<String, Integer> icons = new HashMap<>();
        icons.put("هتل", R.drawable.ic_hotel);
        icons.put("رستوران", R.drawable.ic_restaurant);
        icons.put("زیارتی", R.drawable.ic_holy);
        icons.put("درمانی", R.drawable.ic_medical);
        icons.put("سایر", R.drawable.ic_other);
        icons.put("محله", R.drawable.ic_area);
        icons.put("موکب", R.drawable.ic_mokeb);
        icons.put("پارکینگ", R.drawable.ic_parking);
        icons.put("عمود", R.drawable.ic_amod);
        icons.put("مدرسه", R.drawable.ic_school);
        icons.put("کنسولگری ایران", R.drawable.iran);
        icons.put("\u062f\u0641\u062a\u0631 \u062d\u062c \u0648 \u0632\u064a\u0627\u0631\u062a", R.drawable.iran);
        icons.put("ستاد گم شدگان", R.drawable.ic_lost);
        icons.put("منطقه", R.drawable.ic_lost);

        while (cursor.moveToNext()) {
            CATEGORY column = new CATEGORY();
            column.setTitle(cursor.getString(0));
            try
            {
                column.setIcon(icons.get(cursor.getString(0)));
            }
            catch (Exception e) //unknown type, or a type written with Arabic yeh
            {
                // Same yeh retry and ic_other fallback as in the place queries.
                if(cursor.getString(0).contains("\u064a"))
                    column.setIcon(icons.get(cursor.getString(0).replace("\u064a","\u06cc")));
                else
                    column.setIcon(R.drawable.ic_other);
            }
            allTypes.add(column);
        }
        cursor.close();
        db.close();
        return allTypes;
    }

    public void transferDataToRoom()
    {
    }

    /**
     * Opens google.api.so at version 2 and holds the table and column names the adapter's place
     * and friend queries use.
     */
    static class ArbaeenHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "google.api.so";
        private static final int DATABASE_VERSION = 2;

        //PLACES:...
        private static final String TABLE_PLACES = "PLACES";
        private static final String ID = "id";
        private static final String TITLE = "title";
        private static final String LAT = "lat";
        private static final String LON = "lon";
        private static final String TYPE = "type";
        private static final String DESCRIPTION = "description";
        private static final String ICON = "icon";

        //FRIENDS:...
        private static final String TABLE_FRIENDS = "FRIENDS";
        private static final String NAME = "name";
        private static final String NUMBER = "number";
        private static final String PHOTO = "photo";

        private ArbaeenHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.e("sql","created");
        }

        /**
         * SQLiteOpenHelper calls this only when the database file is first created; a failing
         * CREATE is printed, and no table from that statement onward is made.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            // The id column name is shared by both tables; title is the only NOT NULL data column.
            String CREATE_TABLE_PLACES = "CREATE TABLE " + TABLE_PLACES + " ( " +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                    TITLE + " VARCHAR NOT NULL," +
                    LAT + "         VARCHAR, " +
                    LON + "         VARCHAR, " +
                    TYPE + "         VARCHAR, " +
                    DESCRIPTION + " TEXT, " +
                    ICON +" VARCHAR" +
                    " );";

            String CREATE_TABLE_FRIENDS = "CREATE TABLE " + TABLE_FRIENDS + " ( " +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                    NAME + "         VARCHAR, " +
                    NUMBER + "         VARCHAR, " +
                    PHOTO + "         VARCHAR" +
                    " ); ";
            try
            {
                sqLiteDatabase.execSQL(CREATE_TABLE_PLACES);
                sqLiteDatabase.execSQL(CREATE_TABLE_FRIENDS);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
        {

        }
    }

    //LocalZaersHelper
    static class LocalZaerHelper extends SQLiteOpenHelper
    {
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "haj.db";

        /**
         * These constants map Java names to the actual column names, such as FIRST_NAME to name
         * and NATIONAL_NUMBER to pid.
         */
        private static final String TABLE_PERSON = "person";
        private static final String FIRST_NAME = "name";
        private static final String LAST_NAME = "family";
        private static final String NATIONAL_NUMBER = "pid";
        private static final String PASSPORT_NUMBER = "pg";
        private static final String CARAVAN_MANAGER = "manager_id";
        private static final String MECCA_HOTEL = "mecca_id";
        private static final String MEDINA_HOTEL = "medina_id";
        private static final String TYPE = "type";
        private static final String LINE = "line";
        private static final String COLOR = "color";
        private static final String MAKTAB = "maktab_id";

        private LocalZaerHelper(Context context)
        {
            super(context,DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
        {

        }
    }

}
