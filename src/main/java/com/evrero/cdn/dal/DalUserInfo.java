/*
 * Specialises DataModel for UserInfoModel.UserProfile, passing the given Context to the base
 * constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.UserInfoModel;

public class DalUserInfo extends DataModel<UserInfoModel.UserProfile> {

	public DalUserInfo(Context context) {
		super(context);
	}

}
