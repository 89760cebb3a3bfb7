/*
 * Specialises DataModel for UserTokenModel.TokenInfo, passing the given Context to the base
 * constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.UserTokenModel;

public class DalTokenInfo extends DataModel<UserTokenModel.TokenInfo> {

	public DalTokenInfo(Context context) {
		super(context);
	}

}
