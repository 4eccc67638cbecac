// Stand-in for ShareSDK's Platform (not served by any registry): one share platform as registered
// through a ShareSDK.setXxxDevInfo call, with its name and id.
package cn.sharesdk.framework;

public class Platform {

	private final String name;
	private final int id;

	Platform(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
