/*
 * Holds note text given at construction in a public field.
 */
package com.evdavia.app.model;

public class Note {
	public String notes;

	public Note(String text) {
		this.notes = text;
	}
}
