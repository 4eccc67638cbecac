package com.drabetro.android;

import com.drabetro.exception.ApiException;
import com.drabetro.model.ActivityDetail;
import com.drabetro.model.ActivitySignup;
import com.drabetro.model.FormField;
import com.drabetro.model.UploadResult;
import com.drabetro.nstv.R;

import java.util.ArrayList;

/**
 * An event (model 7, extra contentid) with its sign-up form, answered into FormFields and sent
 * with the user's auth. Signed up, the screen closes; a refusal is shown. A logged-out user is
 * sent to log in.
 */
public class DrabeTroActionDetail extends DrabeTroFormDetail {

	@Override
	protected int getTitleId() {
		return R.string.ActionListTitle;
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	/** The event, shown with its sign-up form only. */
	@Override
	protected Form loadForm() throws ApiException {
		ActivityDetail detail = DrabeTro.getDataManager().getActivity(contentId);
		ActivitySignup signup = DrabeTro.getDataManager().getActivitySignup(contentId);
		if (detail == null || signup == null) {
			return null;
		}
		return new Form(detail.getTitle(), detail.getDescription(), signup.getFields());
	}

	@Override
	protected UploadResult send(ArrayList<FormField> fields, String userAuth) throws ApiException {
		return DrabeTro.getDataManager().submitActivity(contentId, userAuth, fields);
	}
}
