/*
 * Reads and writes the tblClient table through SQLiteDatabase handles from a DBHelper created with
 * each repository. Each method opens its own readable or writable database and closes it on its
 * normal path, so no connection stays open between calls. Writes map Client fields onto columns
 * with ContentValues and match rows by idxClient. Reads either fill a Client or build display rows
 * for lists, with the default client first. getClientProjectLabels2 sizes its array from
 * getClientCount before it runs its own query, so both queries must see the same rows.
 */
package com.zallalio.tplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallalio.tplus.misc.User;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientRepo {
    private DBHelper dbHelper;
 

    public ClientRepo(Context context) {
        dbHelper = new DBHelper(context);
    }
 
    
    /**
     * Writes every Client field except idxClient, so the table assigns the key.
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is narrowed
     * to int for callers such as ClientDetail.
     */
    public int insert(Client client) {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put("ClientName", client.ClientName);
        values.put("Project", client.Project);
        values.put("ClientPhone", client.Phone);
        values.put("ManagerName", client.ManagerName);
        
        values.put("EmailAddress", client.Email);
        values.put("HourlyRate", client.HourlyRate);
        values.put("OTRate", client.OTRate);
        values.put("TravelRate", client.TravelRate);
         
        values.put("DefaultClient", client.defaultClient);
        
        values.put("Active", client.Active);
        
        // Inserting Row
        long client_Id = db.insert("tblClient", null, values);
        db.close(); // Closing database connection
        return (int) client_Id;
    }
     
    /**
     * Removes the row whose idxClient equals the bound id argument; an id with no matching row
     * deletes nothing.
     */
    public void delete(int client_Id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tblClient", "idxClient" + "= ?", new String[] { String.valueOf(client_Id) });
        db.close(); // Closing database connection
    }
  
    /**
     * Overwrites every listed column of the row matched by client.idxClient, so each field of
     * client replaces the stored value. An id with no matching row changes nothing.
     */
    public void update(Client client) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ClientName", client.ClientName);
        values.put("Project", client.Project);
        values.put("ClientPhone", client.Phone);
        values.put("ManagerName", client.ManagerName);
        
        values.put("EmailAddress", client.Email);
        values.put("HourlyRate", client.HourlyRate);
        values.put("OTRate", client.OTRate);
        values.put("TravelRate", client.TravelRate);
         
        values.put("DefaultClient", client.defaultClient);
        values.put("Active", client.Active);
        // updating row
        db.update("tblClient", values, "idxClient" + "= ?", new String[] { String.valueOf(client.idxClient) });
        db.close(); // Closing database connection
    }
  
    
    /**
     * Returns one map per client, default client first and then by name, with keys client_Id,
     * client_name, project, hourlyrate and defaultClient. With currency $ and a rate of 40,
     * hourlyrate reads $40.0. defaultClient holds (Default) only when the column is 1 and is an
     * empty string otherwise.
     */
    public ArrayList<HashMap<String, String>> getClientList(String currency) {
        //Open connection to read only
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> clientList = new ArrayList<HashMap<String, String>>();
        
        String selectQuery =  "SELECT  idxClient,ClientName,Project,HourlyRate,TravelRate,DefaultClient,Active FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;";
        
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> customer = new HashMap<String, String>();             

                int s1 = cursor.getColumnIndexOrThrow("idxClient");               
                customer.put("client_Id", cursor.getString(s1));
                
                s1 = cursor.getColumnIndexOrThrow("ClientName");                    
                customer.put("client_name", cursor.getString(s1));  
                
                s1 = cursor.getColumnIndexOrThrow("Project");                
                customer.put("project", cursor.getString(s1));	
                
                String tmp1="";
                s1 = cursor.getColumnIndexOrThrow("DefaultClient");
                int dfval = cursor.getInt(s1);
                 	             
                
                if (dfval==1)
                {
                	tmp1="(Default)" ;
                }
                
              
                s1 = cursor.getColumnIndexOrThrow("HourlyRate");
                double tmpDec;
                tmpDec = cursor.getDouble(s1);
               
                double tmpTravelRate;
                s1 = cursor.getColumnIndexOrThrow("TravelRate");
                tmpTravelRate = cursor.getDouble(s1);
                
                customer.put("hourlyrate", currency + tmpDec);
                 
                customer.put("defaultClient", tmp1);
                 
                clientList.add(customer);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return clientList;
    }
 
  
    /**
     * Looks the id up with a bound argument and copies the columns into a new Client. If no row
     * matches, the Client comes back as its constructor left it; if several rows matched, the last
     * would win.
     */
    public Client getClientById(int clientId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
 
        Client student = new Client();
        
        String selectQuery = "SELECT  idxClient,ClientName,Project,EmailAddress,ManagerName,ClientPhone,HourlyRate,OTRate,TravelRate,DefaultClient,Active FROM " + "tblClient" + " WHERE idxClient=?";
 
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(clientId) });
 
        if (cursor.moveToFirst()) {
            do {
            	student.idxClient = cursor.getInt(cursor.getColumnIndexOrThrow("idxClient"));
            	 student.ClientName = cursor.getString(cursor.getColumnIndexOrThrow("ClientName"));
            	 student.Project = cursor.getString(cursor.getColumnIndexOrThrow("Project"));
            	 student.ManagerName = cursor.getString(cursor.getColumnIndexOrThrow("ManagerName"));
            	 student.Email = cursor.getString(cursor.getColumnIndexOrThrow("EmailAddress"));
            	 student.Phone = cursor.getString(cursor.getColumnIndexOrThrow("ClientPhone"));
            	 student.HourlyRate = cursor.getDouble(cursor.getColumnIndexOrThrow("HourlyRate"));
            	 student.defaultClient = cursor.getInt(cursor.getColumnIndexOrThrow("DefaultClient")); 
            	 student.OTRate = cursor.getDouble(cursor.getColumnIndexOrThrow("OTRate"));
            	 student.TravelRate = cursor.getDouble(cursor.getColumnIndexOrThrow("TravelRate"));
            	 student.Active = cursor.getInt(cursor.getColumnIndexOrThrow("Active")); 
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return student;
    }
 
    /**
     * Counts all clients, or only those with Active=1. count(*) always yields one row, so reading
     * column 0 after moveToFirst is valid even on an empty table and gives 0.
     */
    public int getClientCount(boolean activeOnly)
    {
    	String clientstrQuery="";
    	if (activeOnly)
    	{
    		clientstrQuery = "SELECT count(*) FROM tblClient WHERE Active=1";
    	}
    	else
    	{
    		clientstrQuery = "SELECT count(*) FROM tblClient";
    	}
    	 
        SQLiteDatabase db = dbHelper.getReadableDatabase();   
        Cursor cursor = db.rawQuery(clientstrQuery, null);    
        cursor.moveToFirst();       
        int cnt = cursor.getInt(0);
        cursor.close();
        db.close();
        return cnt;
    }
    
    
    /**
     * Inserts one fixed sample client marked as default, with the rates stored as given (for
     * example overtime 1.5). Active and ClientPhone are left out of the insert.
     */
    public void clienttestdata() {
        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ClientName", "Sample Client"); 
        values.put("Project", "Project");
        values.put("ManagerName", "My Manager");
        values.put("HourlyRate", 50);
        values.put("OTRate", 1.5);
        values.put("TravelRate", 1.55);
        
        values.put("EmailAddress", "email@client.com");     
        values.put("DefaultClient", 1);
        
        // Inserting Row    
 
        db.insert("tblClient", null, values);       

        db.close(); // Closing database connection
    }
    
    
	/**
	 * Builds a string table with one row per client in query order and seven columns: id, name,
	 * project, hourly rate text, travel rate text, default flag and active flag. With currency $,
	 * average km and rates 40 and 1.5, columns 3 and 4 read $40.0 / hr and $1.5 / km. An empty
	 * table returns null rather than an empty array, and any exception also returns null, so
	 * callers must check for null.
	 */
	public String[][] SelectClientDataForList(String currency, String average) {	 
	    	
	    	String[][] arrData =null;
	    	try
	    	{
	    	//Open connection to read only
	        SQLiteDatabase db = dbHelper.getReadableDatabase();
	        String selectQuery =   "SELECT  idxClient,ClientName,Project,HourlyRate,TravelRate,DefaultClient,Active FROM tblClient ORDER BY DefaultClient DESC, Active DESC,ClientName ASC;";
	        Cursor cursor = db.rawQuery(selectQuery, null);
	    	int nidx = 0;
	    	
	    	
    		if (cursor.getCount() == 0) // No clients: return null
    		{
    			Log.d("TEST", "HERE cnt=" + cursor.getCount());
    			cursor.close();
    	    	db.close();
    	    	return null;
    			
    		}
    		   
	    	if (cursor != null)
	    	{
	    		Log.d("TEST", "HERE cnt=" + cursor.getCount());
	    	    // looping through all rows and adding to list
	    	    if (cursor.moveToFirst()) {
	        		// Both dimensions come from the cursor, so the seven selected columns fix the
	        		// inner length at 7.
	        		arrData = new String[cursor.getCount()][cursor.getColumnCount()];
	        		     
	        		
		            do {
		            	int client_Id = cursor.getInt(0);
		            	
		            	String client_name = cursor.getString(1) ;
		            	String project = cursor.getString(2);
		            	
		            	double tmpDec= cursor.getDouble(3);	 	                 
		                String hr =  currency + Double .toString(tmpDec) + " / hr";
		                
		                double tmpTravelRate;
		                tmpTravelRate = cursor.getDouble(4);
		                
		                String trrate =  currency +  Double .toString(tmpTravelRate) + " / " + average;
		                
		            	int defaultClient= cursor.getInt(5);	 	                
		                String hrsstr =  Integer.toString(defaultClient);
		                
		                int Active= cursor.getInt(6);	 	                
		                String activeval =  Integer.toString(Active);
				 		
					    arrData[nidx][0] = Integer.toString(client_Id); 
					    arrData[nidx][1] = client_name;
					    arrData[nidx][2] = project;
					    arrData[nidx][3] = hr;
					    arrData[nidx][4] = trrate;
					    arrData[nidx][5] = hrsstr; 	
					    arrData[nidx][6] = activeval;
					    
					    nidx++;
		            } while (cursor.moveToNext());
	    	    }
	    	    
	    
	    		
	    	}
	    	
	    	 cursor.close();
		        db.close();
		       
		        Log.d("TEST", "SelectDataForList arrData=" + arrData.length);
		        return arrData;
	    	}
	    	catch (Exception e) {				
				 Log.d("TEST", "ERROR is  " + e.getMessage().toString());
				 return null;
			}
	    	
	    }
	  
	/**
	 * A cnt of 1 selects only active clients; any other value selects all. cnt is then reused to
	 * hold the matching count that sizes the array, and rows fill it by index nidx in query order.
	 * Each User receives the id, a name built as client~project (Shop and Roof give Shop~Roof),
	 * the project and the hourly rate.
	 */
	public User[] getClientProjectLabels2(int cnt, String sData) {

		String selectQuery = "";
		int nidx = 0;
		User[] listClients = null;
		int filter = cnt;

		// filter 1: active clients only
		if (filter == 1) {
			cnt = getClientCount(true);

			selectQuery =

			" SELECT idxClient,ClientName,Project,HourlyRate  FROM tblClient"
					+ " WHERE Active = 1 "
					+ " ORDER BY DefaultClient DESC, Active DESC,ClientName ASC, Project ASC;";
		} else {
			cnt = getClientCount(false);
			selectQuery =

			" SELECT idxClient,ClientName,Project,HourlyRate  FROM tblClient"
					+ " ORDER BY DefaultClient DESC, Active DESC,ClientName ASC, Project ASC;";
		}

		listClients = new User[cnt];

		// Connection to read data
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int client_Id = cursor.getInt(0);
				String client_name = cursor.getString(1);
				String project = cursor.getString(2);
				// Reading the rate with getString passes SQLite's text form of the stored value to
				// setRate.
				String tmpDec = cursor.getString(3);

				String nick_name = client_name + "~" + project;

				listClients[nidx] = new User();
				listClients[nidx].setId(client_Id);
				listClients[nidx].setName(nick_name);
				listClients[nidx].setPrj(project);
				listClients[nidx].setRate(tmpDec);

				nidx++;

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return listClients;
	}

}
