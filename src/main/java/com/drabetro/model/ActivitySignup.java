package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The sign-up form of an activity (activity/signup "data"): its fields, sent as FormFields. */
public class ActivitySignup {

	private ArrayList<FormInput> fields;

	public ActivitySignup(JSONObject data) throws JSONException, ServerException {
		fields = FormInput.listOf(data.optJSONArray("fields"));
	}

	public ArrayList<FormInput> getFields() {
		return fields;
	}
}
