/*
 * Lets the user pick an integer tape value with a seek bar or a text field, keeping the two in
 * step, and returns it to the caller. The starting value comes from the int extra "tape", and the
 * screen closes at once when that extra is missing or 0. The right title button returns the
 * field's text as a String extra "tape" with result code 107. The left button returns RESULT_OK
 * with no data.
 */
package com.evrero.cdn.view.console.instance;

import java.math.BigInteger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;

/**
 * Keeps the seek bar and the text field for the "tape" value in sync and
 * returns the entered value to the caller.
 */
@SuppressLint("InflateParams")
public class InstanceTapeSetActivity extends BaseActivity implements View.OnClickListener {

	private SeekBar tapeSb;
	private EditText tapeEd;

	/**
	 * Placeholder only; _OnInit overwrites it from the intent before anything reads it.
	 */
	private int tape = 1;

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_instance_tape_set, null);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_instance_tape_set, null);
		tapeSb = (SeekBar) __.get(view, R.id.sb_tape);
		tapeEd = (EditText) __.get(view, R.id.ed_tape);

		tapeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Setting the text re-enters afterTextChanged, which sets the bar back to this
				// same progress value.
				tapeEd.setText(String.valueOf(progress));
			}
		});

		tapeEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String tapeStr = tapeEd.getText().toString().trim();
				// Empty text moves the bar to 0. Values above the bar's max are replaced by the
				// max; with max 100, typing "250" becomes "100", and that setText re-enters this
				// watcher to move the bar. BigInteger does the comparison so that digit strings
				// too long for an int are clamped instead of overflowing.
				if (TextUtils.isEmpty(tapeStr))
					tapeSb.setProgress(0);
				else if (new BigInteger(tapeStr).compareTo(BigInteger.valueOf(tapeSb.getMax())) > 0)
					tapeEd.setText(String.valueOf(tapeSb.getMax()));
				else
					tapeSb.setProgress(Integer.parseInt(tapeStr));
				// Every setText above resets the cursor, so it is moved back to the end to let
				// typing continue.
				tapeEd.setSelection(tapeEd.getText().length());
			}
		});
		return view;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// An absent extra reads as 0, the same as an explicit 0, and both end the activity.
		tape = getIntent().getIntExtra("tape", 0);
		if (tape == 0)
			finish();
		else {
			tapeEd.setText(String.valueOf(tape));
			tapeSb.setProgress(tape);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			// The value is sent as trimmed text, not an int, and it can be empty.
			intent.putExtra("tape", tapeEd.getText().toString().trim());
			setResult(107, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
