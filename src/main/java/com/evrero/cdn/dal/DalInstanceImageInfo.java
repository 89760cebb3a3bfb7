/*
 * Specialises DataModel for ConsoleInstanceModel.InstanceImage rows, handing the given Context
 * unchanged to the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleInstanceModel;

public class DalInstanceImageInfo extends DataModel<ConsoleInstanceModel.InstanceImage> {

	public DalInstanceImageInfo(Context context) {
		super(context);
	}
}
