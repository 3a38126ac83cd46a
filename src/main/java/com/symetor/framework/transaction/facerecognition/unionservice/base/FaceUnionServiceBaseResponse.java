package com.symetor.framework.transaction.facerecognition.unionservice.base;

import com.google.gson.Gson;
import com.symetor.framework.transaction.securityserver.SecurityServerTxRouteResponse;

/** A union-service answer whose JSON_DATA decodes into the sub-bean class a subclass sets. */
public class FaceUnionServiceBaseResponse extends SecurityServerTxRouteResponse {
	public String JSON_DATA = "";
	private transient Class<? extends BaseEnCodeJsonBean> subJsonBeanClass;

	protected void setSubJsonBeanClass(Class<? extends BaseEnCodeJsonBean> beanClass) {
		this.subJsonBeanClass = beanClass;
	}

	/** The decoded sub-answer, or null when there is none. */
	public BaseEnCodeJsonBean getSubJsonBean() {
		if (subJsonBeanClass == null || JSON_DATA == null || JSON_DATA.equals("")) {
			return null;
		}
		return new Gson().fromJson(JSON_DATA, subJsonBeanClass);
	}
}
