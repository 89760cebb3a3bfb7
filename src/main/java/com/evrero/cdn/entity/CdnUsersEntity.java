/*
 * Serializable holder for domains and serviceTypes as untyped Objects, so callers must inspect
 * each value's runtime type, and serialization requires both to be Serializable.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

public class CdnUsersEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Object domains;
	private Object serviceTypes;
	
	public Object getDomains() {
		return domains;
	}
	public void setDomains(Object domains) {
		this.domains = domains;
	}
	public Object getServiceTypes() {
		return serviceTypes;
	}
	public void setServiceTypes(Object serviceTypes) {
		this.serviceTypes = serviceTypes;
	}
	
}
