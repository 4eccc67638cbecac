package com.drabetro.android;

import com.drabetro.exception.ApiException;
import com.drabetro.model.FormField;
import com.drabetro.model.SurveyDetail;
import com.drabetro.model.UploadResult;
import com.drabetro.nstv.R;

import java.util.ArrayList;

/**
 * A survey (model 9, extra contentid): its questions answered into FormFields and sent with the
 * user's auth ("" when logged out). Sent, the screen closes; a refusal is shown.
 */
public class DrabeTroSurveyDetail extends DrabeTroFormDetail {

	@Override
	protected int getTitleId() {
		return R.string.SurveyListTitle;
	}

	@Override
	protected boolean needsLogin() {
		return false;
	}

	@Override
	protected Form loadForm() throws ApiException {
		SurveyDetail survey = DrabeTro.getDataManager().getSurvey(contentId);
		return survey == null ? null : new Form(survey.getTitle(), survey.getDescription(), survey.getQuestions());
	}

	@Override
	protected UploadResult send(ArrayList<FormField> answers, String userAuth) throws ApiException {
		return DrabeTro.getDataManager().submitSurvey(contentId, userAuth, answers);
	}
}
