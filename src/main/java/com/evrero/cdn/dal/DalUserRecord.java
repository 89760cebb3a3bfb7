/*
 * Specialises DataModel for UserInfoModel.UserRecord, passing the given Context to the base
 * constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.UserInfoModel;

public class DalUserRecord extends DataModel<UserInfoModel.UserRecord> {

	public DalUserRecord(Context context) {
		super(context);
	}

}
