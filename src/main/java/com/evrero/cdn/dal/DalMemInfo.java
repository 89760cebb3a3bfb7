/*
 * Specialises DataModel for ConsoleInstanceModel.InstanceMem, handing the given Context unchanged
 * to the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleInstanceModel;

public class DalMemInfo extends DataModel<ConsoleInstanceModel.InstanceMem> {

	public DalMemInfo(Context context) {
		super(context);
	}

}
