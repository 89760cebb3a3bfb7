/*
 * Specialises DataModel for ConsoleDnsModel.DnsPlan, passing the given Context to the base
 * constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleDnsModel;

public class DalPlanInfo extends DataModel<ConsoleDnsModel.DnsPlan>{

	public DalPlanInfo(Context context) {
		super(context);
	}

}
