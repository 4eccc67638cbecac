/*
 * A survey reads its title, description and questions from the content data; the questions come
 * from FormInput.listOf, so an absent array gives an empty list, not null.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A survey (survey/content "data"): its questions, answered as FormFields. */
public class SurveyDetail {

	private String title;
	private String description;
	/**
	 * In the array's order, as listOf appends them.
	 */
	private ArrayList<FormInput> questions;

	public SurveyDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		description = data.optString("description");
		questions = FormInput.listOf(data.optJSONArray("questions"));
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<FormInput> getQuestions() {
		return questions;
	}
}
