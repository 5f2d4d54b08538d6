/*
 * Reads and writes rows of the tblClient table through a database opened from TimesheetDbHelper,
 * turning them into display strings, SpinnerItem arrays or SettingsRecord objects. Each method
 * opens its own database handle and closes it before returning, so the methods need no call order
 * and share only the helper. getClientListItems calls countClients first to size its array, using
 * the same Active filter it then queries with. insertClient and updateClient write the same ten
 * columns from a SettingsRecord, and deleteClient and updateClient match rows on idxClient.
 */
package app.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.support.SpinnerItem;

public class ClientDao {

    /**
     * One helper is created per DAO; every method asks it for a fresh readable or writable
     * database and closes that database itself.
     */
    private TimesheetDbHelper dbHelper;

    public ClientDao(Context context) {
        this.dbHelper=new TimesheetDbHelper(context);
    }


    /**
     * Builds one row of seven strings per client: id, name, project, hourly rate text, travel rate
     * text, default flag and active flag. Rates are prefixed with currSymbol; the hourly one ends
     * in " / hr" and the travel one in " / " plus rateSym, so with "$", 45.0 and "km" the hourly
     * text reads "$45.0 / hr". Returns null when the table is empty or any exception is caught.
     */
    public String[][] getClientList(String currSymbol, String rateSym)
    {
        int idxClient;
        String clientName="",project="";
        double clientRate=0.00;
        double clientTravelRate=0.00;
        int clientIsDefault=0;
        int clientActive=1;
        int rowIdx;
        int cntData = 0;
        String[][] arrData = null;
        try {


            // Default clients sort first, then active ones, then by name, so a default client, if
            // there is one, lands at row 0.
            String clientSelectQuery = "SELECT  idxClient,ClientName,Project,HourlyRate,TravelRate,DefaultClient,Active FROM tblClient ORDER BY DefaultClient DESC, Active DESC,ClientName ASC;";

            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery(clientSelectQuery, null);
            // An empty table returns null rather than a zero-length array, so callers must check
            // for null.
            if (c.getCount()==0)
            {
                Log.d("TEST", "HERE cnt=" + c.getCount());
                c.close();
                db.close();
                return arrData; //null

            }
            Log.d("TEST", "HERE cnt=" + c.getCount());


            if (c.moveToFirst()) {

                //create array sized to the rows and columns of the result
                arrData = new String[c.getCount()][c.getColumnCount()];
                cntData = 0;

                do {
                    idxClient =  c.getInt(0);
                    clientName = c.getString(1);
                    project = c.getString(2);
                    clientRate = c.getDouble(3);
                    clientTravelRate = c.getDouble(4);
                    clientIsDefault = c.getInt(5);
                    clientActive = c.getInt(6);

                    rowIdx = 0;
                    // Positions in each row follow the SELECT order; rowIdx restarts at 0 for
                    // every row and ends at 6.
                    arrData[cntData][rowIdx++] = Integer.toString(idxClient);
                    arrData[cntData][rowIdx++] = clientName;
                    arrData[cntData][rowIdx++] = project;
                    // Double.toString keeps at least one decimal place, so a stored 45 shows as
                    // "45.0", not "45.00".
                    arrData[cntData][rowIdx++] = currSymbol + Double.toString(clientRate) + " / "+ "hr";
                    arrData[cntData][rowIdx++] = currSymbol + Double.toString(clientTravelRate) + " / "+ rateSym;
                    arrData[cntData][rowIdx++] = Integer.toString(clientIsDefault);
                    arrData[cntData][rowIdx] =  Integer.toString(clientActive);

                    cntData++;
                } while (c.moveToNext());
            }

            c.close();
            db.close();
            Log.d("TEST","SelectDataForList arrData=" + arrData.length );

        } catch(Exception ex){
            Log.d("TEST","ERROR is  " + ex.getMessage().toString() );
            // Clearing arrData drops any partly filled array, so a failure reaches the caller only
            // as null.
            arrData = null;
        }

        return arrData;
    }


    public void deleteClient(int idxClient)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // delete the supplied client
        db.delete("tblClient", "idxClient= ?", new String[]{String.valueOf(idxClient)});
        db.close();
    }

    /**
     * Loads every column for one client id into a new SettingsRecord. If no row matches, the
     * record is still returned, never null, with its fields as the constructor left them. Columns
     * are looked up by name, so getColumnIndexOrThrow throws if one of them is dropped from the
     * SELECT list.
     */
    public SettingsRecord getClient(int fClientId)
    {
        SettingsRecord settingRecord = null;

        String clientSelectQuery = "SELECT  idxClient,ClientName,Project,EmailAddress,ManagerName,ClientPhone,HourlyRate,OTRate,TravelRate,DefaultClient,Active FROM tblClient WHERE idxClient=?";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        settingRecord = new SettingsRecord();
        Cursor cursor = db.rawQuery(clientSelectQuery, new String[]{String.valueOf(fClientId)});
        if (cursor.moveToFirst()) {
            // If several rows matched, each later row would overwrite the fields set from the
            // earlier one.
            do {
                settingRecord.clientId = cursor.getInt(cursor.getColumnIndexOrThrow("idxClient"));
                settingRecord.clientName = cursor.getString(cursor.getColumnIndexOrThrow("ClientName"));
                settingRecord.project = cursor.getString(cursor.getColumnIndexOrThrow("Project"));
                settingRecord.managerName = cursor.getString(cursor.getColumnIndexOrThrow("ManagerName"));
                settingRecord.emailAddress = cursor.getString(cursor.getColumnIndexOrThrow("EmailAddress"));
                settingRecord.phone = cursor.getString(cursor.getColumnIndexOrThrow("ClientPhone"));
                settingRecord.hourlyRate = cursor.getDouble(cursor.getColumnIndexOrThrow("HourlyRate"));
                settingRecord.defaultClient = cursor.getInt(cursor.getColumnIndexOrThrow("DefaultClient"));
                settingRecord.otRate = cursor.getDouble(cursor.getColumnIndexOrThrow("OTRate"));
                settingRecord.travelRate = cursor.getDouble(cursor.getColumnIndexOrThrow("TravelRate"));
                settingRecord.active = cursor.getInt(cursor.getColumnIndexOrThrow("Active"));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return settingRecord;
    }

    /**
     * Counts rows with Active=1 when prop is true, otherwise all rows. count(*) always yields one
     * row, so reading column 0 after moveToFirst works even on an empty table and gives 0.
     */
    public int countClients(boolean prop) {

        String strProp = "";

        if (prop)
            strProp = "SELECT count(*) FROM tblClient WHERE Active=1"; //all active
        else
            strProp = "SELECT count(*) FROM tblClient";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strProp, null);
        int count=0;
        cursor.moveToFirst();
        count= cursor.getInt(0);
        cursor.close();
        db.close();

        return count;
    }

    /**
     * Builds spinner entries for active clients only when clientFlag is 1; any other value
     * includes every client. Each title joins name and project with "~", for example
     * "North~Audit", and the detail holds the hourly rate as the cursor's string form. defaultRate
     * is not read.
     */
    public  SpinnerItem []
    getClientListItems(int clientFlag, String defaultRate)
    {
        SpinnerItem[] listItems = null;

        int idxClient;
        String clientName="";
        String clientProject="";
        String clientRate="";
        String strList="";
        SQLiteDatabase db =null;
        int ctr = 0;
        String whereCndn = "";
        int size = 0;


        // The array size comes from a count using the same filter as the WHERE clause appended
        // below, so both queries must keep the same condition.
        if (clientFlag==1) { size = countClients(true); whereCndn=" WHERE Active = 1 "; } else {size = countClients(false);}

        listItems = new SpinnerItem[size];

        String clientSelectQuery = " SELECT idxClient,ClientName,Project,HourlyRate " +
                " FROM tblClient" + whereCndn +
                " ORDER BY DefaultClient DESC, Active DESC,ClientName ASC, Project ASC;";

        db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(clientSelectQuery, null);
        if (cursor.moveToFirst()) {

            do {
                idxClient = cursor.getInt(0);
                clientName = cursor.getString(1);
                clientProject = cursor.getString(2);
                // HourlyRate is read as a string, so the detail holds the stored value's text
                // rather than a currency-formatted amount.
                clientRate = cursor.getString(3);
                strList = clientName + "~"  + clientProject;

                listItems[ctr] = new SpinnerItem();
                listItems[ctr].setCode(idxClient);
                listItems[ctr].setTitle(strList);
                listItems[ctr].setSubtitle(clientProject);
                listItems[ctr].setDetail(clientRate);

                ctr++;

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return listItems;
    }
	
    /**
     * Inserts a new client from every SettingsRecord field except clientId, which the database
     * assigns. Returns the new row id cast to int; SQLiteDatabase.insert returns -1 on failure, so
     * -1 means no row was added.
     */
    public int insertClient(SettingsRecord settingsRecord)
    {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("ClientName", settingsRecord.clientName);
        values.put("Project", settingsRecord.project);
        values.put("ClientPhone", settingsRecord.phone);
        values.put("ManagerName", settingsRecord.managerName);
        values.put("EmailAddress", settingsRecord.emailAddress);
        values.put("HourlyRate", settingsRecord.hourlyRate);
        values.put("OTRate", settingsRecord.otRate);
        values.put("TravelRate", settingsRecord.travelRate);
        values.put("DefaultClient", settingsRecord.defaultClient);
        values.put("Active", settingsRecord.active);

        int newRowId = (int) db.insert("tblClient",null,values);
        db.close();
        return newRowId;
    }

    /**
     * Overwrites the same ten columns for the row whose idxClient equals settingRecord.clientId;
     * an id that matches no row changes nothing.
     */
    public void updateClient(SettingsRecord settingRecord)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("ClientName", settingRecord.clientName);
        values.put("Project", settingRecord.project);
        values.put("ClientPhone", settingRecord.phone);
        values.put("ManagerName", settingRecord.managerName);
        values.put("EmailAddress", settingRecord.emailAddress);
        values.put("HourlyRate", settingRecord.hourlyRate);
        values.put("OTRate", settingRecord.otRate);
        values.put("TravelRate", settingRecord.travelRate);
        values.put("DefaultClient", settingRecord.defaultClient);
        values.put("Active", settingRecord.active);

        db.update("tblClient", values, "idxClient= ?", new String[]{String.valueOf(settingRecord.clientId)});
        db.close();
    }
}
