/*
 * Specialises DataModel for ConsoleCdnModel.CdnOriginType, handing the given Context unchanged to
 * the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleCdnModel;

public class DalOriginInfo extends DataModel<ConsoleCdnModel.CdnOriginType> {

	public DalOriginInfo(Context context) {
		super(context);
	}

}
