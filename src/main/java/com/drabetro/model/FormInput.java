package com.drabetro.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One question of a survey or one field of a sign-up form: answered as a FormField under its
 * name. Type "radio" picks one of the options; any other type is typed in.
 */
public class FormInput {

	private String name;
	private String title;
	private String type;
	private boolean required;
	private ArrayList<String> options = new ArrayList<String>();

	public FormInput(JSONObject json) {
		name = json.optString("name");
		title = json.optString("title");
		type = json.optString("type");
		required = json.optBoolean("required");
		JSONArray list = json.optJSONArray("options");
		for (int i = 0; list != null && i < list.length(); i++) {
			options.add(list.optString(i));
		}
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChoice() {
		return "radio".equals(type);
	}

	public boolean isRequired() {
		return required;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	/** The inputs of a form's JSON array (null gives none). */
	public static ArrayList<FormInput> listOf(JSONArray array) {
		ArrayList<FormInput> inputs = new ArrayList<FormInput>();
		for (int i = 0; array != null && i < array.length(); i++) {
			inputs.add(new FormInput(array.optJSONObject(i)));
		}
		return inputs;
	}
}
