/*
 * Specialises DataModel for ConsoleNodeModel.NodeDiskType, handing the given Context unchanged to
 * the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleNodeModel;

public class DalNodeDiskTypeInfo extends DataModel<ConsoleNodeModel.NodeDiskType> {

	public DalNodeDiskTypeInfo(Context context) {
		super(context);
	}

}
