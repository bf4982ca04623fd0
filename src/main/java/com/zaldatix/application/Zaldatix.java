/*
 * Application subclass for the app that adds nothing to Android's base class.
 */
package com.zaldatix.application;

import android.app.Application;

public class Zaldatix extends Application {
	
}
