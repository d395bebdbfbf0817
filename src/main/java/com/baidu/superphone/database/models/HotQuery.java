/*
 * Plain entity for one hot query row, with a nullable Long id, the query text and its count, which
 * is held as a String rather than a number.
 */
package com.baidu.superphone.database.models;

public class HotQuery {

	private Long id;
	private String query;
	private String count;
	
    public HotQuery() {
    }

    public HotQuery(Long id, String query,String count) {
    	this.id = id;
    	this.query = query;
    	this.count = count;
    }

	public Long getId() {
		return id;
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
	
	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}

}
