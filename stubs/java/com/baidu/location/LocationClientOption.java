// Stand-in for the Baidu location SDK's LocationClientOption (a device; can't be had here): the options kept;
// the stand-in's fixes carry no address.
package com.baidu.location;

public class LocationClientOption {

	private boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
