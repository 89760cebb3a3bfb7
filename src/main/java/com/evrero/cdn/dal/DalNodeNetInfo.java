/*
 * Specialises DataModel for ConsoleInstanceModel.InstanceNet, handing the given Context unchanged
 * to the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleInstanceModel;

public class DalNodeNetInfo extends DataModel<ConsoleInstanceModel.InstanceNet> {

	public DalNodeNetInfo(Context context) {
		super(context);
	}

}
