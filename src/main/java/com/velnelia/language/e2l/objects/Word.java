/*
 * Holds one dictionary word of an article, mapped to the "word" table and keyed by articleId plus
 * id. Meanings are kept both as one string joined by SPLITTER and as a list. setMeaning fills both
 * from a string, and getMeaning rebuilds the string from the list.
 */
package com.velnelia.language.e2l.objects;

import com.velnelia.helper.constants.DataType;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class Word extends AObject {
	
	public static final String SPLITTER = "=====";
	
	public String articleId;
	public String id;
	public String word;
	public String meanings;
	public String createdDt;
	public String updatedDt;
	
	public ArrayList<String> arrMeanings;
	
	public Word() {
		super();
	}

	/**
	 * A null list gives null, an empty list gives "", and ["a","b"] gives "a=====b"; the meanings
	 * field is not consulted.
	 */
	public String getMeaning() {
		String result = null;
		if (arrMeanings == null) return result;
		
		StringBuilder sb = new StringBuilder();
		for (String s : arrMeanings) {
			sb.append(s + SPLITTER);
		}
		String joined = sb.toString();
		if (joined.endsWith(SPLITTER)) {
			joined = joined.substring(0, joined.lastIndexOf(SPLITTER));
		}
		result = joined;

		return result;
	}
	
	/**
	 * The list is always reset, but null or empty input leaves the meanings field unchanged. split
	 * treats SPLITTER as a regex, which here matches literally, and it drops trailing empty parts.
	 */
	public void setMeaning(String meaning) {
		arrMeanings = new ArrayList<String>();
		if (StringUtils.isNotEmpty(meaning)) {
			meanings = meaning;
			String[] mArr = meaning.split(SPLITTER);
			arrMeanings.addAll(Arrays.asList(mArr));
		}
	}

	@Override
	public ArrayList<AColumn> getColumns() {
		ArrayList<AColumn> array = new ArrayList<AColumn>();
		
		array.add(new AColumn("articleId", DataType.STRING, this.articleId));
		array.add(new AColumn("id", DataType.STRING, this.id));
		array.add(new AColumn("word", DataType.STRING, this.word));
		array.add(new AColumn("meanings", DataType.TEXT, this.meanings));
		array.add(new AColumn("createdDt", DataType.STRING, this.createdDt));
		array.add(new AColumn("updatedDt", DataType.STRING, this.updatedDt));
		
		return array;
	}

	@Override
	public ArrayList<AColumn> getIdColumns() {
		ArrayList<AColumn> array = new ArrayList<AColumn>();
		
		array.add(new AColumn("articleId", DataType.STRING, this.articleId));
		array.add(new AColumn("id", DataType.STRING, this.id));
		
		return array;
	}

	@Override
	public String getTableName() {
		return "word";
	}
	
}
