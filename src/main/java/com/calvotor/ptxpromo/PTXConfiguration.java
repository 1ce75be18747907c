/*
 * Holds settings as plain fields; GridLaunchButton reads the activity, the button position flags,
 * the button size in dp (64 by 64 by default), and the popup gravity and offset.
 */
package com.calvotor.ptxpromo;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;

public class PTXConfiguration
{
	public boolean DebugOutput;
	public boolean DevelopmentMode;
	public int GridButtonPosition;
	public Point GridButtonSize = new Point(64, 64);
	public String RouterPropertyName;
	public Activity Context;
	public String LanguageId;
	public Version AppVersion;
	public boolean CheckSystem = true;

	public int gravityButton=Gravity.LEFT | Gravity.TOP;
	public Point locationButton=new Point(0,0);
}
