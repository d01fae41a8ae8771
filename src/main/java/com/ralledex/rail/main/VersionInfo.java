/*
 * Holds one Version object behind a plain getter and setter.
 */
package com.ralledex.rail.main;

public class VersionInfo {
      private  Version  versionInfo;

	public Version getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(Version versionInfo) {
		this.versionInfo = versionInfo;
	} 
      
}
