/*
 * Loads and stores two entries of a key/value settings table: the set of enabled languages and a
 * latest-update timestamp. Languages live in one comma-separated value, which load parses into a
 * set and save rewrites whole after each enableLanguage or disableLanguage call. The repair
 * variants catch SQLiteException, call loadSettingsData on the AppDatabase, and retry the query
 * once, so an error on the retry reaches the caller.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.util.AppDatabase;
import app.util.StringUtils;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public class Settings {
    public Set<String> languages;

    public static Set<String> parseLanguages(String languagesString) {
        Set<String> set = new HashSet<>();
	// Tokens are not trimmed and duplicates collapse, so "en,fr,en" gives {"en","fr"} while "en,
	// fr" keeps " fr" with its space; an empty string yields a set holding one empty token.
	if (languagesString == null) return set;
	String[] list = languagesString.split(",");
	for (String token : list) {
	    set.add(token);
	}
	return set;
    }
	
    public static String getLatestUpdate(SQLiteDatabase db) {
    	final Cursor cursor = db.rawQuery("SELECT setting_value FROM settings WHERE setting_key = ?", new String[]{"latest_update"});
    	// A missing latest_update row yields a fixed default timestamp rather than null.
    	if (!cursor.moveToFirst()) {
    		cursor.close();
    		return "2021-02-02 02:02:02";
    	}
    	int index = cursor.getColumnIndex("setting_value");
    	String latest = cursor.getString(index);
    	cursor.close();
    	return latest;
    }
    
    public static Settings load(SQLiteDatabase db, AppDatabase database) {
    	Settings settings = new Settings();
    	settings.languages = loadLanguages(db, database);
    	return settings;
    }

    public static Set<String> loadLanguages(SQLiteDatabase db, AppDatabase database) {
    	try {
    		Cursor cursor = db.rawQuery("SELECT setting_value FROM settings WHERE setting_key = ?", new String[]{"languages"});
	    	if (!cursor.moveToFirst()) {
	    		cursor.close();
	    		// Null here means the row is absent, which differs from an empty set; the instance
	    		// methods treat null as no filter or start a fresh set.
	    		return null;
	    	}
	    	String languages = cursor.getString(cursor.getColumnIndex("setting_value"));
	    	cursor.close();
	    	return parseLanguages(languages);
    	}
        catch (SQLiteException e) {
        	// Runs only when the first query throws; after loadSettingsData the same query is
        	// retried once, with no second catch.
        	database.loadSettingsData(db);
	    	Cursor cursor = db.rawQuery("SELECT setting_value FROM settings WHERE setting_key = ?", new String[]{"languages"});
	    	if (!cursor.moveToFirst()) {
	    		cursor.close();
	    		return null;
	    	}
	    	String languages = cursor.getString(cursor.getColumnIndex("setting_value"));
	    	cursor.close();
	    	return parseLanguages(languages);
	    }
    }

    public static String getLatestUpdateOrRepair(SQLiteDatabase db, AppDatabase database) {
    	try {
    		return getLatestUpdate(db);
    	}
        catch (SQLiteException ignored) {
        	database.loadSettingsData(db);
    	    return getLatestUpdate(db);
	    }
    }
    
    public static void setLatestUpdate(String latest, SQLiteDatabase db) {
    	if (latest == null) return;
    	ContentValues values = new ContentValues(1);
    	values.put("setting_value", latest);
	// Only an existing row is updated; with no latest_update row nothing matches and nothing is
	// stored.
	db.update("settings", values, StringUtils.join("setting_key = '", "latest_update", "'"), null);
    }

    /**
     * A null languages set, left by loadLanguages when the row is absent, starts out empty.
     */
    public void enableLanguage(String language, SQLiteDatabase db) {
    	if (languages == null) languages = new HashSet<>();
    	languages.add(language);
    	this.save(db);
    }
    
    public String getLanguageFilterSql() {
    	if (languages == null) return "";
	// For {"en","fr"} this yields " AND m.language IN ('en','fr') ", in HashSet order; the
	// enclosing query must alias its table as m.
	return StringUtils.join(" AND m.language IN ('", StringUtils.joinWith("','", languages.toArray()), "') ");
    }
    
    public String getLanguagesCsv() {
        if (languages == null) return "";
	return StringUtils.joinWith(",", languages.toArray());
    }

    public Set<String> getLanguages() {
        return languages;
    }

    public void disableLanguage(String language, SQLiteDatabase db) {
        if (languages == null) languages = new HashSet<>();
        // Only a one-element set holding exactly this language is refused; removing an absent
        // language is allowed and still saves.
        if (languages.size() == 1 && languages.contains(language)) throw new InvalidParameterException("Cannot uncheck all languages.");
        languages.remove(language);
        this.save(db);
    }
    
    public long save(SQLiteDatabase db) {
    	ContentValues values = new ContentValues(1);
    	values.put("setting_value", this.getLanguagesCsv());
    	// Returns the number of rows updated, 0 when no languages row exists; a null set is
    	// written as an empty string.
    	return db.update("settings", values, StringUtils.join("setting_key = '", "languages", "'"), null);
    }

    @Override
    public String toString() {
    	return "Settings{enabledLanguages=" + languages + "}";
    }
}
