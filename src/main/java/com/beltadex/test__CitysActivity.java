/*
 * Demo screen whose 省市区 view opens a CityDialog. When the user picks a location, the dialog's
 * callback replaces that same view's text with the combined address string; the province, city and
 * area arguments are delivered but not used.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Dialog.CityDialog;

import android.content.Intent;
import android.view.View;

public class test__CitysActivity extends BaseActivity {

	@Override
	protected void _OnInit() {

		setContentView(R.layout.test__citysactivity);

		__.get("省市区").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CityDialog cityDialog = new CityDialog(CurrContext);
				cityDialog.setOnCityListener(new CityDialog.OnCityListener() {

					@Override
					public void onSelected(String provice, String city, String area, String address) {

						__.setText("省市区", address);
					}
				});
				cityDialog.show();

			}
		});
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
