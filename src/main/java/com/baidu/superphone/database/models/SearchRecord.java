/*
 * Plain entity for one past search: a nullable id, the query text, and a primitive time that stays
 * 0 until it is set or passed to the constructor.
 */
package com.baidu.superphone.database.models;

public class SearchRecord {

	private Long id;
	private String query;
	private long time;
	
    public SearchRecord() {
    }

    public SearchRecord(Long id, String query, long time) {
    	this.id = id;
    	this.query = query;
    	this.time = time;
    }

	public Long getId() {
		return id;
	}

	public void  setTime (long time) {
		this.time = time;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
	
	public long getTime() {
		return time;
	}

}
