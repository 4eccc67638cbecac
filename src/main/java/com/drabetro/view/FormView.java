package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabetro.model.FormField;
import com.drabetro.model.FormInput;

import java.util.ArrayList;

/** A survey's questions or an event's sign-up fields, each a label and a choice or a text box. */
public class FormView extends LinearLayout {

	private ArrayList<FormInput> inputs = new ArrayList<FormInput>();
	private ArrayList<View> answers = new ArrayList<View>();

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Shows the inputs; a required one is marked with "*". */
	public void setInputs(ArrayList<FormInput> inputs) {
		removeAllViews();
		answers.clear();
		this.inputs = inputs;
		for (FormInput input : inputs) {
			TextView label = new TextView(getContext());
			label.setText(input.isRequired() ? input.getTitle() + " *" : input.getTitle());
			addView(label);
			View answer;
			if (input.isChoice()) {
				RadioGroup group = new RadioGroup(getContext());
				for (String option : input.getOptions()) {
					RadioButton button = new RadioButton(getContext());
					button.setText(option);
					group.addView(button);
				}
				answer = group;
			} else {
				answer = new EditText(getContext());
			}
			answers.add(answer);
			addView(answer);
		}
	}

	/** One FormField per input: the chosen option or the typed text, "" when left empty. */
	public ArrayList<FormField> getFields() {
		ArrayList<FormField> fields = new ArrayList<FormField>();
		for (int i = 0; i < inputs.size(); i++) {
			View answer = answers.get(i);
			String value = "";
			if (answer instanceof RadioGroup) {
				View chosen = answer.findViewById(((RadioGroup) answer).getCheckedRadioButtonId());
				if (chosen != null) {
					value = ((RadioButton) chosen).getText().toString();
				}
			} else {
				value = ((EditText) answer).getText().toString();
			}
			fields.add(new FormField(inputs.get(i).getName(), value, null, null));
		}
		return fields;
	}
}
