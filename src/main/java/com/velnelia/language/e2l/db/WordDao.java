/*
 * Saves and loads Word rows through CommonDao. Single inserts copy getMeaning() into the meanings
 * field when that field is empty, so list inserts get the same filling for each element.
 * selectAllByArticle queries the Word table for one article id and builds a fresh Word for each
 * row by reflection. It fills that Word from the cursor and then pushes the stored meanings back
 * through setMeaning, reversing what insert did.
 */
package com.velnelia.language.e2l.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Word;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WordDao {
    public static long insert(DBHelper helper, Word word) {
        // isEmpty is true for both null and "", so either case is filled from getMeaning() before
        // the row is written.
        if (StringUtils.isEmpty(word.meanings)){
            word.meanings = word.getMeaning();
        }
        return CommonDao.insert(helper, word);
    }

    public static List<Long> insert(DBHelper helper, List<Word> words) {
        List<Long> results = new ArrayList<>();
        // A null list yields an empty result list, not null.
        if (words != null) {
            for (Word word : words) {
                // Ids come back in input order, one per word, each being whatever CommonDao.insert
                // returns.
                results.add(insert(helper, word));
            }
        }
        return results;
    }

    public static List<Word> selectAllByArticle(DBHelper helper, String articleId) {
        // Read data 
        SQLiteDatabase db = helper.getReadableDatabase();
        // This Word only supplies the table name, the column list and the class to instantiate; it
        // is never returned.
        Word word = new Word();
        String[] values = {articleId};
        Cursor cs = db.query(
                word.getTableName(),  // The table to query 
                CommonDao.getColumnNameArray(word.getColumns()),  // The columns to return 
                "articleId = ?",  // The columns for the WHERE clause 
                values,  // The values for the WHERE clause 
                null,  // don't group the rows 
                null,  // don't filter by row groups 
                null  // The sort order 
        );
        List<Word> words = new ArrayList<>();
        Logger.debug(word.getTableName() + " - " + cs.getCount());
        if (cs.moveToFirst()) {
            while (!cs.isAfterLast()) {
                try {
                    // A new instance per row keeps list elements distinct; if reflection fails,
                    // that row is skipped after the stack trace, but moveToNext below still runs
                    // so the loop advances.
                    Word instance = (Word) Class.forName(word.getClass().getName()).getConstructor().newInstance();
                    Word loaded = (Word) CommonDao.getAObject(cs, instance);
                    loaded.setMeaning(loaded.meanings);
                    Logger.debug(word.getTableName() + " - " + loaded.meanings);
                    words.add(loaded);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                cs.moveToNext();
            }
        }
        // The cursor is closed here before returning, including when no rows matched.
        if (!cs.isClosed()) {
            cs.close();
        }
        return words;
    }

}
