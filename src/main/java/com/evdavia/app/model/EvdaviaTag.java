package com.evdavia.app.model;

import java.util.ArrayList;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Model used in the framework Sprinkles for tags
 */
@Table("tags")
public class EvdaviaTag extends Model {

	/**
	 * String key stored in the "tags" table.
	 */
	@Column("id")
	@Key
	public String id;

	/**
	 * Field tagURI maps to the tag_uri column.
	 */
	@Column("tag_uri")
	public String tagURI;

	@Column("title")
	public String title;

	public static class List extends ArrayList<EvdaviaTag> {
	}
}
