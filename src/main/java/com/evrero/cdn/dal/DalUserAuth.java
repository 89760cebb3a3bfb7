/*
 * Specialises DataModel for UserSubAuthModel.UserSubAuth, handing the given Context unchanged to
 * the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.UserSubAuthModel;

public class DalUserAuth extends DataModel<UserSubAuthModel.UserSubAuth>{

	public DalUserAuth(Context context) {
		super(context);
	}
}
