/*
 * Shows the details of a CDN channel, taken from the DomainEntity held by the host activity.
 * onCreateView inflates the layout into mView, and onActivityCreated then calls init, which copies
 * each domain property into its TextView. The origin type code is swapped for its display text
 * from the DalUtil list, and the ip map becomes key:number lines. A null domain leaves every view
 * as laid out.
 */
package com.evrero.cdn.view.console.cdn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.utils.DalUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.List;

public class FraChannelDetail extends Fragment {
	/**
	 * Set in onCreateView; init reads it, so init only works after the view has been inflated.
	 */
	View mView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_channel_detail, container, false);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	public void init() {
		// The cast requires the host to be a CdnChannelInfoActivity, or a ClassCastException is
		// thrown.
		if (((CdnChannelInfoActivity) getActivity()).domain != null) {
			DomainEntity domain = ((CdnChannelInfoActivity) getActivity()).domain;
			((TextView) mView.findViewById(R.id.tv_channel)).setText(domain
					.getName());
			((TextView) mView.findViewById(R.id.tv_icp)).setText(domain.getIcp());
			((TextView) mView.findViewById(R.id.tv_cname)).setText(domain
					.getCname());
			((TextView) mView.findViewById(R.id.tv_domain_type)).setText(domain.getType_zh());

			// With an empty code or no matching entry, tv_origin_type keeps its layout text.
			if (domain.getOrigintype() != null
					&& !TextUtils.isEmpty(domain.getOrigintype())) {
				List<ConsoleCdnModel.CdnOriginType> originList = DalUtil.getOriginTypeList(getActivity());
				if (originList != null && originList.size() > 0) {
					for (ConsoleCdnModel.CdnOriginType item : originList) {
						if (item.type.equals(domain.getOrigintype())) {
							((TextView) mView.findViewById(R.id.tv_origin_type))
									.setText(item.type_zh);
							// The first matching entry wins.
							break;
						}
					}
				}
			}

			StringBuffer value = new StringBuffer();
			// If ip is null or not a Map, the origin IP field is set to an empty string.
			if (domain.getIp() != null && domain.getIp() instanceof Map) {
				
					Map ipObject = (Map) domain.getIp();					
					Iterator iter = ipObject.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
						value.append(key).append(":");
						if(ipObject.get(key) != null && !TextUtils.isEmpty(ipObject.get(key).toString())) {
							// Values are parsed as double and cut to int, e.g. "8080.0" becomes
							// 8080; text that is not a number throws NumberFormatException.
							value.append(String.valueOf((int)Double.parseDouble(ipObject.get(key)
									.toString())));
						} else {
							value.append("80");
						}
						// Newlines go only between entries, e.g. {a:8080.0, b:null} gives
						// "a:8080\nb:80", in the map's key order.
						if (iter.hasNext()) {
							value.append("\n");
						}
					}
				}
			
			((TextView) mView.findViewById(R.id.tv_origin_ip)).setText(value
					.toString());

			((TextView) mView.findViewById(R.id.tv_network)).setText(domain
					.getSiteinfo());
			((TextView) mView.findViewById(R.id.tv_update_time))
					.setText(domain.getUpdatetime());
			((TextView) mView.findViewById(R.id.tv_status)).setText(domain
					.getStatus_zh());
			((TextView) mView.findViewById(R.id.tv_remark)).setText(domain
					.getNote());
		}
	}
}
