/*
 * Specialises DataModel for ConsoleInstanceModel.InstanceCpu, handing the given Context unchanged
 * to the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleInstanceModel;

public class DalCpuInfo extends DataModel<ConsoleInstanceModel.InstanceCpu>{

	public DalCpuInfo(Context context) {
		super(context);
	}

}
