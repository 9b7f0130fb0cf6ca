/*
 * Sprinkles model for rows of the notebooks table, with Gson names matching the column names. It
 * returns its name and description in Brazilian Portuguese or English, depending on the default
 * locale.
 */
package com.evdavia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("notebooks")
public class EvdaviaCategory extends Model {
	@Column("id")
	@Key
	public long id;

	@Column("name_en_us")
	@SerializedName("name_en_us")
	public String nameENUS;

	@Column("name_pt_br")
	@SerializedName("name_pt_br")
	public String namePTBR;

	@Column("description_en_us")
	@SerializedName("description_en_us")
	public String descriptionENUS;

	@Column("description_pt_br")
	@SerializedName("description_pt_br")
	public String descriptionPTBR;

	@Column("resource_uri")
	@SerializedName("resource_uri")
	public String resourceURI;

	public String getLocalizedName() {
		// Portuguese is used only when the locale string is exactly "pt_BR" and the Portuguese
		// text is non-empty. For example, "pt_PT" falls back to the English value, which may
		// itself be null.
		if (namePTBR != null && !namePTBR.isEmpty() && "pt_BR".equals(Locale.getDefault().toString())) {
			return namePTBR;
		}

		return nameENUS;
	}


	public String getLocalizedDescription() {
		if (descriptionPTBR != null && !descriptionPTBR.isEmpty() && "pt_BR".equals(Locale.getDefault().toString())) {
			return descriptionPTBR;
		}

		return descriptionENUS;
	}

	/**
	 * Concrete list type of categories.
	 */
	public static class List extends ArrayList<EvdaviaCategory> {
	}
}
