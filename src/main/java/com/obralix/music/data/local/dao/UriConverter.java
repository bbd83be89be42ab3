/*
 * Maps Uri values to strings for storage and back with Uri.parse. The Object overloads cast and
 * forward to the typed ones, so other types throw ClassCastException.
 */
package com.obralix.music.data.local.dao;

import android.net.Uri;

public class UriConverter {

	public Object convertToDatabaseValue(Object entityProperty) {
		return convertToDatabaseValue((Uri) entityProperty);
	}

	public Object convertToEntityProperty(Object databaseValue) {
		return convertToEntityProperty((String) databaseValue);
	}

	public Uri convertToEntityProperty(String databaseValue) {
		return Uri.parse(databaseValue);
	}

	public String convertToDatabaseValue(Uri entityProperty) {
		return entityProperty.toString();
	}
}
