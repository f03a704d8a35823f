/*
 * Stand-in for the DianJin offer-wall SDK's answer callback (see com.nd.dianjin.DianJinPlatform):
 * responseCode 0 carries a balance, -1 an error.
 */
package com.nd.dianjin.webservice;

public interface WebServiceListener {

	void onResponse(int responseCode, Float balance);
}
