/*
 * Stores articles through CommonDao and keeps each article's word list (dictData) in WordDao next
 * to it. Writes store the words first, then the article row. Reads attach the words again by
 * article id. Listing methods either return offline-ready Article objects or hand back a raw
 * cursor.
 */
package com.velnelia.language.e2l.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.AObject;
import com.velnelia.language.e2l.objects.Article;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ArticleDao {
    /**
     * Words are written even when the article row already exists. In that case CommonDao.insert
     * returns the stored _id and does not change the row.
     */
    public static long insert(DBHelper dbHelper, Article article) {
        WordDao.insert(dbHelper, article.dictData);
        return CommonDao.insert(dbHelper, article);
    }

    /**
     * Returns true whatever CommonDao.update does, even when no row matches.
     */
    public static boolean update(DBHelper dbHelper, Article article) {
        WordDao.insert(dbHelper, article.dictData);
        return CommonDao.update(dbHelper, article);
    }

    /**
     * The increment happens inside SQL, so no read-modify-write is needed. An unknown id changes
     * no rows.
     */
    public static void increaseView(DBHelper dbHelper, String articleId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE article SET view = view + 1 WHERE id = ?", new Object[]{articleId});
    }

    /**
     * Returns null when no row has this article's id columns. Otherwise the loaded row gets its
     * words attached.
     */
    public static Article selectSingleById(DBHelper dbHelper, Article article) {
        article = (Article) CommonDao.selectById(dbHelper, article);
        if (article != null) {
            article.dictData = new ArrayList<>(WordDao.selectAllByArticle(dbHelper, article.id));
        }
        return article;
    }

    /**
     * Builds an Article that carries only the id and looks it up through the overload above. The
     * words are then loaded again and replace the list that overload set.
     */
    public static Article selectSingleById(DBHelper dbHelper, String id) {
        Article article = new Article();
        article.id = id;
        article = ArticleDao.selectSingleById(dbHelper, article);
        if (article != null) {
            article.dictData = new ArrayList<>(WordDao.selectAllByArticle(dbHelper, article.id));
        }
        return article;
    }

    public static List<Article> selectAll(DBHelper dbHelper) {
        ArrayList<Article> results = new ArrayList<Article>();

        List<AObject> selectedData = CommonDao.selectAll(dbHelper, new Article());
        for (AObject aObject : selectedData) {
            results.add((Article) aObject);
        }

        Logger.debug("Selected " + results.size());
        return results;
    }

    /**
     * Only rows with non-null content are read. One word query runs per row, and only
     * offline-ready articles are returned.
     */
    public static List<Article> selectAllForListView(DBHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM article WHERE content IS NOT NULL", null);

        ArrayList<Article> results = new ArrayList<Article>();
        Logger.debug("Select article - " + c.getCount());
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Article article;
                try {
                    article = (Article) Class.forName(Article.class.getName()).getConstructor().newInstance();
                    article = (Article) CommonDao.getAObject(c, article);

                    article.dictData = new ArrayList<>(WordDao.selectAllByArticle(dbHelper, article.id));

                    if (article.IsOfflineReady()) {
                        results.add(article);
                    }
                    c.moveToNext();
                } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
                    Logger.error(e.getMessage(), e);
                }
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        Logger.debug("Selected article - " + results.size());
        return results;
    }

    /**
     * Sorts by id descending. The caller owns the returned cursor and must close it.
     */
    public static Cursor selectAllCursor(DBHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery(String.format("SELECT * FROM %s ORDER BY id DESC", new Article().getTableName()), null);

        Logger.debug("Selected " + c.getCount());
        return c;
    }
}
