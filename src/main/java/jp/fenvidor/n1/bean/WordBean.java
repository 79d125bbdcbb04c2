package jp.fenvidor.n1.bean;

import java.io.Serializable;

/**
 * One row of the word table. Serializable because WordListActivity hands the whole list to
 * WordDetailActivity in a Bundle.
 */
public class WordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String word;
	private String example;
	// 1: favorite, 0: not
	private int isFavorite;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
}
