/*
 * Specialises DataModel for ConsoleNodeModel.Node, passing the given Context to the base
 * constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleNodeModel;

public class DalNodeInfo extends DataModel<ConsoleNodeModel.Node> {

	public DalNodeInfo(Context context) {
		super(context);
	}

}
