/*
 * Specialises DataModel for ConsoleVssModel.VssBucketInfo, handing the given Context unchanged to
 * the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleVssModel;

public class DalBucketInfo extends DataModel<ConsoleVssModel.VssBucketInfo>{

	public DalBucketInfo(Context context) {
		super(context);
	}

}
