package com.zaldatix.listeners;

import org.json.JSONObject;

/**
 * 
 * CallBack interface for the Asynchronous tasks, after it has finished loading data from the Web service
 * 
 * @UseCase Used for this purpose as all the Asynchronous tasks require a CallBack and because of the different functionality
 *          this interface is used
 * 
 */
public interface CallBackListener {
	public void receiveData(JSONObject object);
}
