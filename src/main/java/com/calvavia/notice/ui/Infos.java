/*
 * Shows the logged-in user's profile from the static UserDto fields: business, name, phone, id,
 * car, rid name, group names and which of two call options is in use. setData fills the views. It
 * runs on create, on each resume, on a new intent carrying CODE REFRESH, and on a Finals.LOGIN
 * message to Vars.infoHandler, which this screen installs on create and clears on destroy. The
 * back controls close the screen and the login label calls SendData.login, each after playing
 * click sounds from Vars.sPool.
 */
package com.calvavia.notice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;

public class Infos extends Activity implements View.OnClickListener {
	private TextView backButton = null;
	private TextView backText = null;
	private TextView loginText = null;

	private TextView bizLabel = null;
	private TextView bizText = null;

	private TextView nameLabel = null;
	private TextView nameText = null;

	private TextView phoneLabel = null;
	private TextView phoneText = null;

	private TextView idLabel = null;
	private TextView idText = null;

	private TextView carLabel = null;
	private TextView carText = null;

	private TextView ridLabel = null;
	private TextView ridText = null;

	private TextView gidLabel = null;
	private TextView gidText = null;

	private TextView usecallTitle = null;

	private TextView usecallFirst = null;
	private TextView usecallFirstLabel = null;

	private TextView usecallSecond = null;
	private TextView usecallSecondLabel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Installing the handler lets other code push LOGIN results to this screen. It is valid
		// only between onCreate and onDestroy, so senders have to check it for null.
		Vars.infoHandler = new Handler(new HandlerCallback());

		backButton = findViewById(R.id.infoT11);
		backText = findViewById(R.id.infoT12);
		loginText = findViewById(R.id.infoT13);

		bizLabel = findViewById(R.id.infoT21);
		bizText = findViewById(R.id.infoT22);

		nameLabel = findViewById(R.id.infoT31);
		nameText = findViewById(R.id.infoT32);

		phoneLabel = findViewById(R.id.infoT41);
		phoneText = findViewById(R.id.infoT42);

		idLabel = findViewById(R.id.infoT51);
		idText = findViewById(R.id.infoT52);

		carLabel = findViewById(R.id.infoT61);
		carText = findViewById(R.id.infoT62);

		ridLabel = findViewById(R.id.infoT71);
		ridText = findViewById(R.id.infoT72);

		gidLabel = findViewById(R.id.infoT81);
		gidText = findViewById(R.id.infoT82);

		usecallTitle = findViewById(R.id.infoT91);

		usecallFirst = findViewById(R.id.infoT92);
		usecallFirstLabel = findViewById(R.id.infoT93);

		usecallSecond = findViewById(R.id.infoT94);
		usecallSecondLabel = findViewById(R.id.infoT95);

		backText.setTypeface(Vars.fontBold);
		loginText.setTypeface(Vars.fontBold);

		bizLabel.setTypeface(Vars.fontBold);
		bizText.setTypeface(Vars.fontBold);

		nameLabel.setTypeface(Vars.fontBold);
		nameText.setTypeface(Vars.fontBold);

		phoneLabel.setTypeface(Vars.fontBold);
		phoneText.setTypeface(Vars.fontBold);

		idLabel.setTypeface(Vars.fontBold);
		idText.setTypeface(Vars.fontBold);

		carLabel.setTypeface(Vars.fontBold);
		carText.setTypeface(Vars.fontBold);

		ridLabel.setTypeface(Vars.fontBold);
		ridText.setTypeface(Vars.fontBold);

		gidLabel.setTypeface(Vars.fontBold);
		gidText.setTypeface(Vars.fontBold);

		usecallTitle.setTypeface(Vars.fontBold);

		usecallFirstLabel.setTypeface(Vars.fontBold);
		usecallSecondLabel.setTypeface(Vars.fontBold);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids 6, 6 and then 1 are sounds that LoadSoundTreater loaded into Vars.sPool, so
				// that pool must exist before any of these clicks; the calls use priority 0, no
				// repeat and normal rate.
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(1, 15, 15, 0, 0, 1);
				finish();
			}
		});
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(1, 15, 15, 0, 0, 1);
				finish();
			}
		});
		loginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(1, 15, 15, 0, 0, 1);
				// Login runs without closing the screen, and a Finals.LOGIN message reaching
				// Vars.infoHandler then refreshes the fields.
				SendData.login();
			}
		});
		bizText.setOnClickListener(this);
		nameText.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		idText.setOnClickListener(this);
		idText.setOnClickListener(this);
		ridText.setOnClickListener(this);


		int actionSize = 0;
		try {
			actionSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		} catch (Exception ignored) {
		}

		// Uses the same sizing rule as the consent screen, one eleventh of the height left after a
		// 48dp bar, for the square back icon.
		int cmpSize = (Vars.sHeight - actionSize) / 11;

		backButton.setLayoutParams(new LinearLayout.LayoutParams(cmpSize, cmpSize));

		setData();
	}

	@Override
	public void onClick(View mView) {
		int id = mView.getId();
		if (id != R.id.infoT22 && id != R.id.infoT32
				&& id != R.id.infoT42 && id != R.id.infoT52
				&& id != R.id.infoT62) {
			mView.getId();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.e("MAIN", "NEW INTENT EVENT.");
		// Only CODE REFRESH reloads the data; other codes and none are ignored.
		String code = intent.getStringExtra("CODE");
		if (code == null) return;
		switch (code) {
			case "REFRESH":
				setData();
				break;
		}
	}

	private void setData() {
		String tmp = "";
		// backButton is bound in onCreate, so a null value means the views are not ready and
		// nothing is filled.
		if (backButton == null) return;
		try {
			bizText.setText(UserDto.bizname);
			nameText.setText(UserDto.name);
			// pnum holds the number without its leading zero, so the zero is added back here:
			// 1012345678 shows as 01012345678, and pnum 0 shows as 00.
			phoneText.setText("0" + UserDto.pnum);
			idText.setText("" + UserDto.id);
			carText.setText(UserDto.carnum);
			ridText.setText(UserDto.ridname);
			// Group names are joined one per line and the trailing newline is cut, so groups A and
			// B give A, a newline, then B. An empty map leaves the field blank, and the line order
			// follows the map's key set.
			if (UserDto.gidMap.size() > 0) {
				for (Object gidKey : UserDto.gidMap.keySet()) {
					tmp += UserDto.gidMap.get(gidKey) + "\n";
				}
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			gidText.setText(tmp);
			// usecall 0 selects the first option, and any other value selects the second.
			if (UserDto.usecall == 0) {
				usecallFirst.setSelected(true);
				usecallSecond.setSelected(false);
			} else {
				usecallFirst.setSelected(false);
				usecallSecond.setSelected(true);
			}
		} catch (Exception e) {
			// A null gidMap stops the fill at that point and leaves the later views unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume also refreshes the fields, so changes made while another screen was on top show
		// up.
		setData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the handler keeps LOGIN messages from reaching a destroyed screen.
		Vars.infoHandler = null;
		System.out.println("INFO DESTROYED");
	}


	private class HandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case Finals.LOGIN:
						setData();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every message counts as handled, including unknown codes, and errors from setData
			// are only printed.
			return true;
		}
	}
}
