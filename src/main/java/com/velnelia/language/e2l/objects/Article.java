/*
 * Holds one article's data and maps it to the "article" table through AColumn lists built from its
 * current field values. getColumns also drives parceling: writeToParcel writes each column value
 * in list order, and CREATOR reads the values back in the same order, setting fields by reflection
 * on the column names. getImg resolves the image address. IsOfflineReady checks that the text, the
 * audio file and the dictionary entries are all present.
 */
package com.velnelia.language.e2l.objects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnelia.helper.FileHelper;
import com.velnelia.helper.constants.DataType;
import com.velnelia.language.e2l.logger.Logger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Article extends AObject implements Parcelable {

	public String id;
	public String title;
	public String titleWithoutRuby;
	public String url;
	public String newWebUrl;
	public String mp3Url;
	public String movieUrl;
	public String imgUrl;
	public String date;
	public Bitmap image;
	public String dictUrl;
	public String content;
	public String downloadImgPath;
    public String downloadMp3Path;
	public String imgCacheUrl;
	public String createdDt;
	public String updatedDt;
	public ArrayList<Word> dictData;
	public int view;

	/**
	 * Not stored or parceled, so a parceled copy starts at true again.
	 */
	public boolean isImgExistOnline = true;
	
	@Override
	public String toString() {
		// Plain concatenation with no separator, e.g. date "D" and id "7" give "D7".
		return date + id;
	}
	
	/**
	 * Multi-line dump with CRLF line endings. titleWithoutRuby, image and imgCacheUrl are left
	 * out, and each dictionary word is followed by its meanings, one per line.
	 */
	public String toStringForLog() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("\r\n==========================================================================\r\n");
        
        sb.append(String.format("id        : %s\r\n", id));
        sb.append(String.format("title     : %s\r\n", title));
        sb.append(String.format("url       : %s\r\n", url));
        sb.append(String.format("newWebUrl : %s\r\n", newWebUrl));
        sb.append(String.format("mp3Url    : %s\r\n", mp3Url));
        sb.append(String.format("movieUrl  : %s\r\n", movieUrl));
        sb.append(String.format("imgUrl    : %s\r\n", imgUrl));
        sb.append(String.format("date      : %s\r\n", date));
        sb.append(String.format("dictUrl   : %s\r\n", dictUrl));
        sb.append(String.format("content   : %s\r\n", content));
        sb.append(String.format("downloadImgPath   : %s\r\n", downloadImgPath));
        sb.append(String.format("downloadMp3Path   : %s\r\n", downloadMp3Path));
        sb.append(String.format("view   : %s\r\n", view));
        sb.append(String.format("createdDt   : %s\r\n", createdDt));
        sb.append(String.format("updatedDt   : %s\r\n", updatedDt));
        
        sb.append(String.format("dictData  : \r\n"));
        if (dictData != null) {
            for (Word w : dictData) {
                sb.append(String.format("  +%s(%s-%s)\r\n", w.word, w.articleId, w.id));
                for (String m : w.arrMeanings) {
                    sb.append(String.format("    -%s\r\n", m));
                }
            }            
        }
        
        sb.append("==========================================================================");
        
        return sb.toString();
    }

	@Override
	public ArrayList<AColumn> getColumns() {
		ArrayList<AColumn> array = new ArrayList<AColumn>();
		
		// _ID is BaseColumns' "_id", which matches the inherited _id field; CREATOR relies on this
		// when it looks fields up by column name.
		array.add(new AColumn(_ID, DataType.INT, this._id));
		array.add(new AColumn("id", DataType.STRING, this.id));
		array.add(new AColumn("title", DataType.STRING, this.title));
		array.add(new AColumn("url", DataType.STRING, this.url));
		array.add(new AColumn("newWebUrl", DataType.STRING, this.newWebUrl));
		array.add(new AColumn("mp3Url", DataType.STRING, this.mp3Url));
		array.add(new AColumn("movieUrl", DataType.STRING, this.movieUrl));
		array.add(new AColumn("imgUrl", DataType.STRING, this.imgUrl));
		array.add(new AColumn("date", DataType.STRING, this.date));
		array.add(new AColumn("dictUrl", DataType.STRING, this.dictUrl));
		array.add(new AColumn("content", DataType.TEXT, this.content));
		array.add(new AColumn("downloadImgPath", DataType.STRING, this.downloadImgPath));
		array.add(new AColumn("downloadMp3Path", DataType.STRING, this.downloadMp3Path));
		array.add(new AColumn("view", DataType.INT, this.view));
		array.add(new AColumn("createdDt", DataType.STRING, this.createdDt));
		array.add(new AColumn("updatedDt", DataType.STRING, this.updatedDt));
		
		return array;
	}

	@Override
	public ArrayList<AColumn> getIdColumns() {
		ArrayList<AColumn> array = new ArrayList<AColumn>();
		
		// Rows are matched on the string id alone, not on _id.
		array.add(new AColumn("id", DataType.STRING, this.id));
		
		return array;
	}

	@Override
	public String getTableName() {
		return "article";
	}

	public String getImg() {
		String img;

		if (StringUtils.isEmpty(imgUrl)) {img = "";}

		else {
			// Any slash marks a full path, which is used as is. A bare name is resolved against
			// the article's directory, e.g. url "a/b/p.html" and imgUrl "i.jpg" give "a/b/i.jpg".
			// For that case url must be non-null and contain a slash.
			if (imgUrl.contains("/")) {
				img = imgUrl;
			} else  {
				// relative image name: resolve against the article's directory
				img = url.substring(0, url.lastIndexOf("/"));
				img += "/" + imgUrl;
			}

			Logger.debug(img);
		}

		return img;
	}

	public boolean IsOfflineReady() {
		// All three must hold: non-empty content, a file at downloadMp3Path as FileHelper reports,
		// and at least one dictionary word.
		return StringUtils.isNotEmpty(this.content) &&
				FileHelper.checkFileExistence(this.downloadMp3Path) &&
				this.dictData != null && this.dictData.size() > 0;
	}

	/**
	 * Only the stored columns travel, in getColumns order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		for (AColumn column : getColumns()) {
			// writeValue tags each value with its type, so null entries and the boxed _id and view
			// values round-trip. dictData, image, titleWithoutRuby, imgCacheUrl and
			// isImgExistOnline do not travel.
			dest.writeValue(column.value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Article> CREATOR = new Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel source) {
			Article article = new Article();
			// The columns come from a fresh Article, so only their names and order matter here,
			// and these must match the order writeToParcel used.
			for (AColumn column : article.getColumns()) {
				try {
					// getField is evaluated before readValue, so a column name with no matching
					// public field skips that read and shifts every later value; each name must
					// equal a public field. readValue returns an Integer for view, and Field.set
					// unboxes it into the int field.
					Article.class.getField(column.name).set(article, source.readValue(Article.class.getClassLoader()));
				} catch (NoSuchFieldException | IllegalAccessException e) {
					Logger.error(e.getMessage(), e);
				}
			}
			return article;
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

}
