/*
 * Shows the consent screen: three agreement toggles for personal data, location and service use,
 * an agree-all button, two agreement texts read from assets, and a signature pad. Confirm succeeds
 * only when all three toggles are on and the SignView returns a signature. On success the
 * signature is left in Vars.imgArr and Finals.AGREE with arg1 0 is sent to Vars.mainHandler, which
 * must already exist, before the screen closes. Close, its label and the back key all finish
 * without sending anything.
 */
package com.calvavia.notice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.SignView;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;

import java.io.InputStream;

public class Agrees extends Activity implements View.OnClickListener {
	/**
	 * Consent flags, kept equal to the selected state of the matching check views by onClick.
	 */
	boolean isAgreePrivate = false;
	boolean isAgreeLoca = false;
	boolean isAgreeUse = false;

	/**
	 * Signature pad; a null result from getSign is treated as a missing signature.
	 */
	SignView signView = null;

	TextView closeIcon = null;
	TextView closeText = null;
	TextView agreeAllText = null;
	TextView confirmText = null;

	TextView privateTitle = null;
	TextView privateCheck = null;
	TextView privateLabel = null;
	TextView privateBody = null;

	TextView locaTitle = null;
	TextView locaCheck = null;
	TextView locaLabel = null;
	TextView locaBody = null;

	TextView useBody = null;
	TextView useCheck = null;
	TextView useLabel = null;

	TextView resetText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree);

		closeIcon = findViewById(R.id.agT11);
		closeText = findViewById(R.id.agT12);
		agreeAllText = findViewById(R.id.agT13);
		confirmText = findViewById(R.id.agT14);

		privateTitle = findViewById(R.id.agT21);
		privateCheck = findViewById(R.id.agT22);
		privateLabel = findViewById(R.id.agT23);
		privateBody = findViewById(R.id.agT31);

		locaTitle = findViewById(R.id.agT41);
		locaCheck = findViewById(R.id.agT42);
		locaLabel = findViewById(R.id.agT43);
		locaBody = findViewById(R.id.agT51);

		useBody = findViewById(R.id.agT61);
		useCheck = findViewById(R.id.agT62);
		useLabel = findViewById(R.id.agT63);

		resetText = findViewById(R.id.agT71);
		signView = findViewById(R.id.agT72);


		closeIcon.setOnClickListener(this);
		closeText.setOnClickListener(this);
		agreeAllText.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		privateCheck.setOnClickListener(this);
		privateLabel.setOnClickListener(this);
		locaCheck.setOnClickListener(this);
		locaLabel.setOnClickListener(this);
		useCheck.setOnClickListener(this);
		useLabel.setOnClickListener(this);

		closeText.setTypeface(Vars.fontBold);
		agreeAllText.setTypeface(Vars.fontBold);
		confirmText.setTypeface(Vars.fontBold);

		privateTitle.setTypeface(Vars.fontBold);
		privateLabel.setTypeface(Vars.fontBold);
		privateBody.setTypeface(Vars.fontNormal);

		locaTitle.setTypeface(Vars.fontBold);
		locaLabel.setTypeface(Vars.fontBold);
		locaBody.setTypeface(Vars.fontNormal);

		useBody.setTypeface(Vars.fontNormal);
		useLabel.setTypeface(Vars.fontBold);

		resetText.setOnClickListener(this);
		// The SignView is its own click and touch listener, so drawing is handled inside it and
		// not in onClick.
		signView.setOnClickListener(signView);
		signView.setOnTouchListener(signView);


		int actionSize = 0;
		try {
			// Converts 48dp to pixels; if the conversion fails, actionSize stays 0 and the full
			// screen height is divided.
			actionSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		} catch (Exception ignored) {
		}

		// Example: sHeight 1920 with 48dp at density 3 (144px) gives (1920 - 144) / 11 = 161px for
		// each square icon and check box.
		int cmpSize = (Vars.sHeight - actionSize) / 11;

		closeIcon.setLayoutParams(new LinearLayout.LayoutParams(cmpSize, cmpSize));
		privateCheck.setLayoutParams(new LinearLayout.LayoutParams(cmpSize, cmpSize));
		locaCheck.setLayoutParams(new LinearLayout.LayoutParams(cmpSize, cmpSize));
		useCheck.setLayoutParams(new LinearLayout.LayoutParams(cmpSize, cmpSize));

		// UserDto.callname should be set before this screen opens, because a null value appears as
		// the text "null".
		useBody.setText(UserDto.callname + " 이용에 동의합니다.");

		setTextFile();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Both the close icon and its label close the screen.
		if (v.getId() == R.id.agT11 || v.getId() == R.id.agT12) {
			finish();
		} else if ((v.getId()) == R.id.agT13) {
			// Agree-all only turns consent on and never clears it; the signature is left as it
			// was.
			isAgreePrivate = true;
			isAgreeLoca = true;
			isAgreeUse = true;
			privateCheck.setSelected(true);
			locaCheck.setSelected(true);
			useCheck.setSelected(true);
		} else if ((v.getId()) == R.id.agT14) {
			// The checks run in a fixed order, so only the first missing consent is reported.
			if (!isAgreePrivate) {
				Toast.makeText(this, "개인정보이용에 동의해 주세요.", Toast.LENGTH_SHORT).show();
			} else if (!isAgreeLoca) {
				Toast.makeText(this, "위치정보이용에 동의해 주세요.", Toast.LENGTH_SHORT).show();
			} else if (!(isAgreeUse)) {
				Toast.makeText(this, "콜이용에 동의해 주세요.", Toast.LENGTH_SHORT).show();
			} else {
				Vars.imgArr = signView.getSign();
				if(Vars.imgArr == null) {
					Toast.makeText(this, "서명이 누락되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					// arg1 0 marks consent given on this screen, while FcmMessagingService sends
					// the same AGREE with arg1 1 when the server pushes it.
					Vars.mainHandler.obtainMessage(Finals.AGREE, 0, 0).sendToTarget();
					finish();
				}
			}
		} else if ((v.getId()) == R.id.agT22 || (v.getId()) == R.id.agT23) {
			// Each toggle flips its flag and copies the new value to the check view's selected
			// state, so the flag and the view stay in step.
			isAgreePrivate = !isAgreePrivate;
			privateCheck.setSelected(isAgreePrivate);
		} else if ((v.getId()) == R.id.agT42 || (v.getId()) == R.id.agT43) {
			isAgreeLoca = !isAgreeLoca;
			locaCheck.setSelected(isAgreeLoca);
		} else if ((v.getId()) == R.id.agT62 || (v.getId()) == R.id.agT63) {
			isAgreeUse = !isAgreeUse;
			useCheck.setSelected(isAgreeUse);
		} else if ((v.getId()) == R.id.agT71) {
			signView.reset();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back finishes the screen the same way the close button does, with no consent sent.
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads both agreement texts from assets and decodes them as KSC5601, Java's alias for EUC-KR.
	 * A failure on the first file also leaves the second text unloaded.
	 */
	private void setTextFile() {
		InputStream is = null;
		try {
			is = getAssets().open("individual.txt");
			// available() is taken as the whole file size, and a single read fills the buffer.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			privateBody.setText(new String(buffer, "KSC5601"));

			is = getAssets().open("loca.txt");
			size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
			locaBody.setText(new String(buffer, "KSC5601"));

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The finally block closes the last stream a second time; a second close, or a null
			// stream after a failed open, throws, and that exception is ignored.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
