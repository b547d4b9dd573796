package com.pelrotro.divineliturgy.utils;

/*
 * DataObj_Reading 
 * This class is used to denote the data items for a readings object instance. 
 * The use of this class is to encapsulate the different data items as one and thus facilitate ease of data handling
 * **/

public class DataObject_Reading {
	
	
	//Variables for storing data items
	private String idText;
	private String dateText;
	private String themeText;
	private String categoryText;
	private String versesText;
	private String contentText;
	private String colorText;
	
	
	/*Constructor
	 * Constructor function to fill in object's data */
	
	public DataObject_Reading(String idText, String dateText, String themeText,
			String categoryText, String versesText, String contentText, String colorText){
		
		// The fields are not final but have no setters, so these values can only be changed from
		// inside this class.
		this.idText = idText;
		this.dateText = dateText;
		this.themeText = themeText;
		this.categoryText = categoryText;
		this.versesText = versesText;
		this.contentText = contentText;
		this.colorText = colorText;
	}
	
	
	/*
	 * getValue
	 * Function to return the value for a particular data type using reference key */
	public String getValue(String key){
		// Keys match exactly and are case-sensitive. An unknown key returns an empty string rather
		// than null. A null key throws NullPointerException, because a String switch calls
		// hashCode on it.
		switch(key){
		
		case "id":
			return idText;
			
		case "date":
			return dateText;
			
		case "theme":
			return themeText;
			
		case "category":
			return categoryText;
			
		case "verses":
			return versesText;
			
		case "content":
			return contentText;
			
		case "color":
			return colorText;
				
		default:
			return "";
		} 
	}

}
