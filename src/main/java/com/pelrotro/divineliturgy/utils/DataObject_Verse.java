package com.pelrotro.divineliturgy.utils;

/*
 * DataObject_Verse
 * This class is used to denote the data items for a verse object instance.
 * The use of this class is to encapsulate the different data items as one to facilitate ease data handling/access
 *
 */

public class DataObject_Verse {
	
	//Variables for storing data items
	private final String idText;
	private final String contentText;
	private final String sourceText;
	private final String tagsText;
	private final String lastShownText;
	private final String isFavouriteText;
	
	/*Constructor
	 * Constructor function to fill in object's data */
	
	public DataObject_Verse(String idText, String contentText, String sourceText,
			String tagsText, String lastShownText, String isFavouriteText){
		
		this.idText = idText;
		this.contentText = contentText;
		this.sourceText = sourceText;
		this.tagsText = tagsText;
		this.lastShownText = lastShownText;
		this.isFavouriteText = isFavouriteText;
	}
	
	
	/*
	 * getText
	 * Method to return the text for a specified data item */
	public String getText(String key){
		// Keys are the phrase column names, not the field names; DataSetup reads "phFavourite" and
		// "phLastShownTime" from the cursor by the same names. An unknown key returns an empty
		// string, and a null key throws NullPointerException.
		switch(key){
		
		case "_id":
			return idText;
			
		case "phText":
			return contentText;
			
		case "phSource":
			return sourceText;
			
		case "phTags":
			return tagsText;
			
		case "phLastShownTime":
			return lastShownText;
			
		case "phFavourite":
			return isFavouriteText;
			
		default:
			return "";
				
	    }
		
	}

}
