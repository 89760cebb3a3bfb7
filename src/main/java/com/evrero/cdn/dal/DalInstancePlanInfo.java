/*
 * Specialises DataModel for ConsoleInstanceModel.InstancePlan rows, handing the given Context
 * unchanged to the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleInstanceModel;

public class DalInstancePlanInfo extends DataModel<ConsoleInstanceModel.InstancePlan> {

	public DalInstancePlanInfo(Context context) {
		super(context);
	}

}
