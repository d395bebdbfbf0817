/*
 * Plain entity for a mark on a phone number, holding a name, label and note. The boxed id may be
 * null, while the timestamp is a primitive long.
 */
package com.baidu.superphone.database.models;

public class MarkRecord {

	private Long id;
    private String number;
	private String name;
	private String label;
	private String note;
	/**
	 * Because it is primitive, a record built with the empty constructor reads 0 here until
	 * setTimestamp is called.
	 */
	private long timestamp;
	
    public MarkRecord() {
    }

    public MarkRecord(Long id, String number, String name, String label, String note, long timestamp) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.label = label;
        this.note = note;
        this.timestamp = timestamp;
    }

	public Long getId() {
		return id;
	}

	public void  setTimestamp (long timestamp) {
		this.timestamp = timestamp;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

}
