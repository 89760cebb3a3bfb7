/*
 * Specialises DataModel for ConsoleCdnModel.CdnDomainType, handing the given Context unchanged to
 * the base constructor.
 */
package com.evrero.cdn.dal;

import Fast.SQLite.DataModel;

import android.content.Context;

import com.evrero.cdn.model.ConsoleCdnModel;

public class DalDomainInfo extends DataModel<ConsoleCdnModel.CdnDomainType> {

	public DalDomainInfo(Context context) {
		super(context);
	}

}
