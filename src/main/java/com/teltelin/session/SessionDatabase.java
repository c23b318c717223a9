/*
 * Opens and versions the app's SQLite session database through SQLiteOpenHelper, and owns an
 * ordered list of Table objects that each supply their own create, drop and alter statements. The
 * framework calls onCreate for a new file and onUpgrade when the stored version is below 22. Both
 * walk the list and run those statements, picking tables by name or by type, and both can refill
 * the two country tables from a raw resource through loadCountries. Failed schema statements are
 * logged rather than thrown, so the later steps still run.
 */
package com.teltelin.session;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.teltelin.AppConstants;
import com.teltelin.TeltelinApplication;
import com.teltelin.db.GroupsTable;
import com.teltelin.event.EventVisitor;
import com.teltelin.logging.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class SessionDatabase extends SQLiteOpenHelper
{
   
    /**
     * The order of this list is the order in which onCreate, loadTables and the upgrade loops
     * visit the tables.
     */
    private Vector<Table> mTables = new Vector<Table>(1);
    
    private static SessionDatabase s_instance = null;
    
    private SessionDatabase(Context context, String dbPath)
    {
        // The framework compares version 22 with the version stored in the file to choose between
        // onCreate and onUpgrade, so raising it needs a matching oldVersion block in onUpgrade.
        super(context, dbPath, null, 22);
        Logger.Logger.debug("SessionDataBase:SessionDataBase Version 22"); 
        // Tables managed by this database
        mTables.add( new StickerPackageTable(this) );
        mTables.add( new StickerItemTable(this) );
        mTables.add( new ContactsTable(this) );
        mTables.add( new SelfTable(this) );
        mTables.add( new MessageSource(this) );
        mTables.add( new InvitationPromptsTable(this) );
        mTables.add( new EventVisitor(this) );
        mTables.add( new CountryTable(this) );
        mTables.add( new PhonesTable(this) );
        mTables.add( new ContactPrefsTable(this) );
        mTables.add( new CountryNamesTable(this) );
        mTables.add( new GroupsTable(this) );
        mTables.add( new FavoritesTable(this));
        mTables.add(new ContactsTable2(this));
        mTables.add(new AlienContactsPhonesTable(this));
        mTables.add( new ContactsTableV1(this) );
        mTables.add( new HintsTable(this) );
    }
    
    /**
     * After the first call the context and path arguments are ignored, so every caller gets the
     * database opened with the first path.
     */
    public static SessionDatabase getInstance(Context context, String dbPath)
    {
        if(s_instance == null)
        {
            s_instance = new SessionDatabase(context,dbPath);
        }
        return s_instance;
    }
    
    /*
     * onCreate, onUpgrade.
     */
    
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        Logger.Logger.info("SessionDataBase: onCreate");
        
        // Creates every table in list order, then fills COUNTRY and COUNTRY_NAMES from the raw
        // resource.
        for (int i=0; i < mTables.size(); i++)
        {
            Logger.Logger.info("SessionDataBase: onCreate " + mTables.get(i));
            createTable(db, mTables.get(i));
        }
        
        Logger.Logger.debug("SessionDataBase: started to load db ");
        loadCountries(db);
        Logger.Logger.debug("SessionDataBase: end to load db ");
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Logger.Logger.info("SessionDataBase: onUpgrade");
        // These oldVersion checks are separate ifs, so one upgrade runs every block whose bound is
        // above the old version. From version 19, the blocks for below 22, 21 and 20 all run,
        // while the chain further down matches nothing.
        if (oldVersion < 22)
        {
            for (int i = 0; i < mTables.size(); i++)
            {
                if (mTables.get(i).getName().equals("Sticker_Package_Table") || mTables.get(i).getName().equals("Sticker_Item_Table"))
                {
                    createTable(db, mTables.get(i));
                }
            }
        }
        
        if (oldVersion < 21)
        {
            for (int i = 0; i < mTables.size(); i++)
            {
            	// GroupsTable is created new, while the EventVisitor table keeps its rows and only
            	// receives its alter statements.
            	if (mTables.get(i) instanceof GroupsTable)
                {
                    createTable(db, mTables.get(i));
                }
            	else if(mTables.get(i) instanceof EventVisitor) {
            		alterTable(db, mTables.get(i));
            	}
            }
        }
        
        if (oldVersion < 20)
        {
            for (int i = 0; i < mTables.size(); i++)
            {
                if (mTables.get(i).getName().equals("Teltelin_Contacts_Table"))
                {
                    alterTable(db, mTables.get(i));
                }
            }
        }
        
        if (oldVersion < 19)
        {
            for (int i = 0; i < mTables.size(); i++)
            {
                if (mTables.get(i).getName().equals("contacts_prefs"))
                {
                    createTable(db, mTables.get(i));
                }
            }
        }
        
        // Versions 13 to 17 rebuild the two country tables and reload them from the resource.
        // Then only the first matching branch of the chain below it runs.
        if(oldVersion >= 13 && oldVersion < 18) {
        	for (int i=0; i < mTables.size(); i++) {
        		if (mTables.get(i).getName().equals("COUNTRY") || mTables.get(i).getName().equals("COUNTRY_NAMES")) {
        			dropTable(db, mTables.get(i));
        			createTable(db, mTables.get(i));
        		}
        	}
        	loadCountries(db);
        }
        // Only this branch or one of the else-if branches after it runs. An old version of 16 or
        // 17 gets Contacts_Table_v1 recreated empty, on top of the country rebuild above.
        if(oldVersion >= 16 && oldVersion < 18) {
        	for (int i=0; i < mTables.size(); i++) {
        		if (mTables.get(i).getName().equals("Contacts_Table_v1")) {
        			dropTable(db, mTables.get(i));
        			createTable(db, mTables.get(i));
        		}
        	}
        }
        else if(oldVersion == 15) {
        	// From version 15, only the preference flags and the alien contacts phones table are
        	// added.
        	upgradeForVersion16Updates(db);
        	
        }
        
        else if(oldVersion == 13) {
        	Logger.Logger.verbose("SessionDataBase: upgradeForNewClients");
        	// Every create and alter failure inside is caught and logged by the helpers, so this
        	// transaction is still marked successful and commits whatever statements did succeed.
        	db.beginTransaction();
        	for (int i=0; i < mTables.size(); i++) {
        		if (mTables.get(i).getName().equals("Teltelin_Contacts_Table")) {
        			createTable(db, mTables.get(i));
        		}
        		alterTable(db, mTables.get(i));
        	}
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	Logger.Logger.verbose("SessionDataBase: upgradeForNewClients finished");
        	upgradeForVersion16Updates(db);
        }
        else if (oldVersion < 13) {	
        	// Versions below 13 end up here. All
        	// tables except Phones_Table, COUNTRY and COUNTRY_NAMES are dropped and recreated, so
        	// their rows are lost.
        	cleanTables(db);
        	
        	// After cleanTables, the country tables are rebuilt too. Below version 13, every table
        	// except Phones_Table therefore ends up freshly created, and the countries are
        	// reloaded.
        	for (int i=0; i < mTables.size(); i++) {
        		if (mTables.get(i).getName().equals("COUNTRY") || mTables.get(i).getName().equals("COUNTRY_NAMES")) {
        			dropTable(db, mTables.get(i));
        			createTable(db, mTables.get(i));
        		}
        	}
        	Logger.Logger.debug("SessionDataBase: started to load db ");
        	loadCountries(db);
        	Logger.Logger.debug("SessionDataBase: end to load db ");
        }
    }
    
    /**
     * Records two flags in the application preferences, each committed on its own, then creates
     * Alien_Contacts_Phones_Table and stops at the first table with that name.
     */
    private void upgradeForVersion16Updates(SQLiteDatabase db) {
    	Logger.Logger.verbose("SessionDataBase: upgradeForVersion16Updates");
    	SharedPreferences.Editor prefsEditor = TeltelinApplication.getInstance().getPreferences().edit();
    	prefsEditor.putBoolean("frings_events_table_needs_update", true );
        prefsEditor.commit();
        
     SharedPreferences.Editor prefsEditorFav = TeltelinApplication.getInstance().getPreferences().edit();
     prefsEditorFav.putBoolean("frings_favorites_table_needs_update", true );
     prefsEditorFav.commit();
    	for(int i=0; i< mTables.size(); i++) { 
        	if (mTables.get(i).getName().equals("Alien_Contacts_Phones_Table")) {
        		createTable(db, mTables.get(i));
        		break;
        	}
    	}	
		 Logger.Logger.verbose("SessionDataBase: upgradeForVersion16Updates done");
       
    }
    
    /**
     * Creates the tables that are missing and fills COUNTRY again when it is empty.
     */
    public final void loadTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < mTables.size(); i++) {
            createTable(db, mTables.get(i));
        }
        // A zero row count, such as after a load that rolled back, triggers a full rebuild of both
        // country tables.
        if (android.database.DatabaseUtils.queryNumEntries(db, "COUNTRY") == 0) {
            reloadCountriesTable();
        }
    }

    public final void reloadCountriesTable() {
    	Logger.Logger.info("SessionDataBase:reloadCountriesTable");
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i < mTables.size(); i++) {
    		// Both country tables are dropped together, so no COUNTRY_NAMES row keeps a
    		// COL_COUNTRY_REF to a COUNTRY row id that no longer exists. Nothing happens if no
    		// table is named COUNTRY.
    		if (mTables.get(i).getName().equals("COUNTRY")) {
    			dropTable(db, mTables.get(i));
    			createTable(db, mTables.get(i));
    			Table countryNames = getTable("COUNTRY_NAMES");
    			if (countryNames != null) {
    				dropTable(db, countryNames);
    				createTable(db, countryNames);
    			}
    			loadCountries(db);
    			break;
    		}
    	}
        
    }
    
    /*
     * Database tables init and change methods.
     */
    
    private static void dropTable(SQLiteDatabase db, Table table)
    {
        try
        {
            db.execSQL( table.getDropQuery() );
        }
        catch (SQLException e)
        {
            Logger.Logger.warning("SessionDataBase:deleteTAble failed " + table.getName() + " " + e.toString());
        }
    }
    
    private static void createTable(SQLiteDatabase db, Table table)
    {
        try
        {
            // An SQLException is logged and swallowed. This lets loadTables and the upgrade steps
            // call this for tables that may already exist.
            db.execSQL(table.getCreateQuery());
        }
        catch (SQLException f)
        {
            Logger.Logger.warning("SessionDataBase:createTable failed " + table.getName() + " " + f.toString() );
        }
    }
    
    private static void alterTable(SQLiteDatabase db, Table table)
    {
        Vector<String> queries = table.getAlterQueries();
        // A null list means the table has no alter statements. Each query runs on its own, so one
        // failing statement does not stop the rest.
        if(queries!=null) {
	        for(String query:queries) {
	        	try
		        {
		            db.execSQL( query );
		        }
		        catch (SQLException e)
		        {
		            Logger.Logger.warning("SessionDataBase:alterTable failed " + table.getName() + " " + e.toString());
		        }
	        }
        }
    }
    
    public final void resetDatabase()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties every table except Phones_Table, COUNTRY and COUNTRY_NAMES by dropping and
        // recreating it.
        cleanTables(db);
        
    }
    
    private void cleanTables(SQLiteDatabase db)
    {
        Logger.Logger.debug("SessionDataBase: Cleanning DB");
        long startMillis = System.currentTimeMillis();
    	for (int i=0; i<mTables.size(); i++)
        {
        	// These three tables keep their rows, so phone data and the loaded country data
        	// survive a reset.
        	if(!mTables.get(i).getName().equals("Phones_Table")
        			&& !mTables.get(i).getName().equals("COUNTRY") && !mTables.get(i).getName().equals("COUNTRY_NAMES")) {
        		dropTable(db, mTables.get(i));
        		createTable(db, mTables.get(i));
        	}
        }
    	
    	long delta = System.currentTimeMillis() - startMillis;
    	 Logger.Logger.debug("Finished Cleanning DB"+"("+delta+" ms.)");
    }
    
    
    public final void recreateTable(SQLiteDatabase db,String tableName)
    {
        Logger.Logger.debug("SessionDataBase: Cleanning DB");
      
    	for (int i=0; i<mTables.size(); i++)
        {
        	if(mTables.get(i).getName().equals(tableName)) {
        		try {
	        		// Tables whose isRecreatable is false are left untouched. The drop and the
	        		// create share one try, so a failed drop skips the create. The loop keeps
	        		// checking the remaining tables after a match.
	        		if(mTables.get(i).isRecreatable()) {
	        			db.execSQL(mTables.get(i).getDropQuery());
	        			db.execSQL(mTables.get(i).getCreateQuery());
	        		}
        		} catch(SQLException sqlEx) {
            		Logger.Logger.warning("Failed to create table mTables.get(i).getName() " + sqlEx);
            	}
        	}
        }
    
    	 Logger.Logger.debug("Finished creating table");
    }
    
    
    public final Table getTable(String tableName)
    {
    	// A linear search by exact name that returns the first match, or null if no table has that
    	// name.
    	for (int i=0; i<mTables.size(); i++)
        {
    		Table table = mTables.get(i);
        	if(table.getName().equals(tableName)) {
        		return table;
        	}
        }
    	return null;
    }

    public final Table getDataTable(String tableName)
    {
    	return getTable(tableName);
    }
    
    private static void loadCountries(SQLiteDatabase db)
    {
    	DataInputStream dataIS = null;
    	InputStreamReader inputStreamReader = null;
    	BufferedReader br = null;
    	// The whole load is one transaction that is marked successful only after the last line.
    	// Any exception, such as a row with fewer name fields than locales, rolls back every
    	// insert of this load and leaves both tables empty.
    	db.beginTransaction();
    	try {
    		String currentLine = null;
    		InputStream is = TeltelinApplication.getInstance().getAppContext().getResources().openRawResource(AppConstants.COUNTRIES_RESOURCE);
    		dataIS = new DataInputStream(is);
    		inputStreamReader = new InputStreamReader(dataIS, "ISO8859_1");
    		br = new BufferedReader(inputStreamReader);
    		// first line lists the locales of the country names
    		
    		currentLine = br.readLine();
    		Vector<String>locales = new Vector<String>();
    		// Empty entries are dropped, so a header of "en,,fr" gives the two locales en and fr
    		// in that order.
    		String []localesList = currentLine.split(",");
    		for(String locale:localesList) {
    			if(!TextUtils.isEmpty(locale)) {
    				locales.add(locale);
    			}
    		}
    		
    		// each following line holds one country
    		currentLine = br.readLine();
    		ContentValues cv = new ContentValues();
    		while(currentLine!=null) {
    			// The fields are the two-letter code, the full code, the phone prefix, then one
    			// name per locale in header order. With locales en and fr, the line
    			// "AA,AAA,1,NameEn,NameFr" yields one COUNTRY row and two COUNTRY_NAMES rows,
    			// whose names come from fields 3 and 4.
    			String [] fields = currentLine.split(",");
    			cv.clear();
    			cv.put("TWO_LETTER_CODE", fields[0]);
    			cv.put("FULL_CODE", fields[1]);
    			cv.put("ITL_PHONE_PREFIX", fields[2]);
    			long countryId = db.insert("COUNTRY", null, cv);
    			cv.clear();
    			int currIndex = 0;
    			for(String locale:locales) {
    				// The same ContentValues is reused for each locale; its three keys are
    				// overwritten on every pass, so no clear is needed inside this loop.
    				cv.put("COL_COUNTRY_REF", countryId);
    				cv.put("COL_LOCALE", locale);
    				cv.put("COL_NAME", fields[3+currIndex]);
    				currIndex ++;
    				db.insert("COUNTRY_NAMES", null, cv);
    			}
    			currentLine = br.readLine();
    		}
    		
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
			Logger.Logger.error("Error while paring countries file" + e.toString());
			e.printStackTrace();
		} finally {
			// Always runs, so the transaction either commits after setTransactionSuccessful or
			// rolls back after an exception.
			db.endTransaction();
			try {
				if(br!=null) {
					br.close();
				}
				if(inputStreamReader!=null) {
					inputStreamReader.close();
				}
				if(dataIS!=null) {
					dataIS.close();
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
    }
    
}
